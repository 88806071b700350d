/*
 * Holds one clock template as parsed from a JSON response, with optional nested sub-templates in
 * clocks, and flattens that tree into ClockTemplate entities. getClockTemplateList first copies
 * this node's own fields through copyTo. It then recurses into each child, links each child's own
 * entry to this node's id and adds the child counts into this node's count. The nested Alert and
 * Cycle classes are read only by copyTo.
 */
package com.callanix.talent.common.http.collector;

import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.http.JSONSerializer;
import com.callanix.talent.common.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class ClockTemplateCollector {
	
	public static class Alert {
		private boolean crescendo;
		private boolean shake;
		/**
		 * Volume is kept as text, default "0.67"; copyTo parses it and falls back to 0.67 when
		 * parsing fails.
		 */
		private String volume = Float.toString(0.67F);
		private String ring;
	}

	public static class Cycle {
		private String trigger_day_of_week;
		private String type;
		private String trigger_ahead_time;
		private String trigger_date;
		private String trigger_time;
		private String trigger_day_of_month;
	}
	
	private String name;
	private String title;
	private String id;
	private boolean clock;
	private boolean is_lunar_calendar = false;
	private String note;
	private String picture;
	private String thumbnail;
	private String action;
	private Cycle cycle;
	private Alert alert;
	private boolean clock_group;	
	private String group_var;
	private String clock_var;
	private int clock_count;
	private boolean select_all;
	private String app_supported_high;
	private String app_supported_lower;
	private String recommend;
	private int ver;
	private String readonly_items; 
	private String duration;
	private boolean group_switch;
	private String linkage_items;
	private String recommend_image;
	private String group_tip;
	private String clock_tip;
	private String notification_mode;
	
	
	@JSONSerializer.JSONSerializeAnnotation(actualClass=ClockTemplateCollector.class)
	private List<ClockTemplateCollector> clocks; 
	
	/**
	 * Returns this template followed by the first template of each sub clock.
	 */
	public List<ClockTemplate> getClockTemplateList() {
		List<ClockTemplate> clockTemplates = new ArrayList<>();
		// A template without a name yields an empty list, and its children are never visited.
		if (StrUtils.isEmpty(name)) {
			return clockTemplates;
		}
		ClockTemplate clockTemplate = new ClockTemplate();
		copyTo(clockTemplate);
		
		//set name-pinyin
		if (!StrUtils.isEmpty(clockTemplate.getIndexId())) {
			// The pinyin name is the index id with underscores removed, e.g. "morning_call"
			// becomes "morningcall".
			clockTemplate.setNamePinYin(clockTemplate.getIndexId().replaceAll("_", ""));
		}
		clockTemplates.add(clockTemplate);
		
		if (clocks != null && clocks.size() > 0) {
			int clockCount = 0;
			String parentId = clockTemplate.getIndexId();
			boolean haveClock = false;
			for (ClockTemplateCollector clock : clocks) {
				// Recursive call: the child's list starts with the child's own template, followed
				// by its descendants.
				List<ClockTemplate> clockList = clock.getClockTemplateList();
				if (clockList != null && clockList.size() >0) {
					haveClock = true;
					// Only the child's own entry is re-parented and counted; deeper entries keep
					// the parent link set in the deeper call.
					ClockTemplate ct = clockList.get(0);
					// The child's count already includes its own sub-clocks, because the deeper
					// call set it at the count update below.
					clockCount += ct.getClockCount();
					ct.setParentIndexId(parentId);
					//set name-pinyin
					if (!StrUtils.isEmpty(ct.getIndexId())) {
						if (!StrUtils.isEmpty(parentId)) {
							// Removes the parent id from the child id before dropping underscores,
							// e.g. parent "work" and child "work_meeting" give "meeting".
							ct.setNamePinYin(ct.getIndexId().replaceAll(parentId, "").replaceAll("_", ""));
						}else {
							ct.setNamePinYin(ct.getIndexId().replaceAll("_", ""));
						}
						
					}
					clockTemplates.addAll(clockList);
				}
			}
			// When clocks is non-empty but no child produced an entry, this template is dropped as
			// well. A node with null or empty clocks keeps its own entry.
			if (!haveClock) {
				clockTemplates = new ArrayList<>();
			}else {
				// Total is the children's counts plus this node's own clock_count, e.g. children 2
				// and 3 with own 1 give 6.
				clockTemplate.setClockCount(clockCount + clock_count);
			}
		}
		return clockTemplates;
	}
	
	public void copyTo(ClockTemplate clockTemplate) {
		clockTemplate.setIndexId(id);
		clockTemplate.setHasClock(clock);
		clockTemplate.setName(name);
		clockTemplate.setTitle(title);
		clockTemplate.setAlertNote(note);
		clockTemplate.setThumbnail(thumbnail);
		clockTemplate.setPicture(picture);
		clockTemplate.setLunarCalendar(is_lunar_calendar);
		
		// Cycle and alert fields are written only when those objects are present; otherwise the
		// target keeps whatever values it already had.
		if (cycle != null) {
			clockTemplate.setCycleType(cycle.type);
			clockTemplate.setTriggerDate(cycle.trigger_date);
			clockTemplate.setTriggerTime(cycle.trigger_time);
			clockTemplate.setTriggerDayOfWeek(cycle.trigger_day_of_week);
			clockTemplate.setTriggerDayOfMonth(cycle.trigger_day_of_month);
			clockTemplate.setAheadTime(cycle.trigger_ahead_time);
		}
		
		clockTemplate.setAlertAction(action);
		if (alert != null) {
			clockTemplate.setAlertRing(alert.ring);
			clockTemplate.setAlertVibrator(alert.shake);
			clockTemplate.setAlertCrescendo(alert.crescendo);
			try {
				clockTemplate.setAlertVolume(Float.valueOf(alert.volume));
			} catch (Exception e) {
				clockTemplate.setAlertVolume(0.67F);
			}
		}
		
		clockTemplate.setIsGroup(clock_group);
		clockTemplate.setGroupVar(group_var);		
		clockTemplate.setClockVar(clock_var);
		clockTemplate.setClockCount(clock_count);
		clockTemplate.setRecommend(recommend);
		clockTemplate.setIsSelectedAll(select_all);
		
		clockTemplate.setReadOnlyItems(readonly_items);
		clockTemplate.setAlertDuration(duration);
		clockTemplate.setGroupSwitch(group_switch);
		clockTemplate.setRecommendImage(recommend_image);
		
		clockTemplate.setLinkageItems(linkage_items);
		clockTemplate.setGroupTip(group_tip);
		clockTemplate.setClockTip(clock_tip);
		clockTemplate.setNotificationMode(notification_mode);
	}
	
}
