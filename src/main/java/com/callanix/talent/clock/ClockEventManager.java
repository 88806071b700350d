/*
 * Records analytics events, and runs a points-and-levels scheme for clock activity, through one
 * lazily created instance. Most methods pass a fixed event id, sometimes with a small string map,
 * to MobclickAgent.onEvent using the application context from ZalveDorApp. addClockEvent is the
 * path for points. It chooses a point value for each event type by asking ClockEventDbUtils about
 * earlier events of that type today, yesterday or ever. It then stores a ClockEvent and, only when
 * storing succeeds, hands the points to processLevel. processLevel adds them to the logged-in
 * user's total, recomputes the level from the clock_level_integral resource array and saves the
 * user through LoginSession; when the level rises it shows a toast and reports the new level.
 */
package com.callanix.talent.clock;

import android.util.Log;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockEvent;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.ClockEventDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.UIHandler;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The class has no instance fields. The state its methods change lives in the clock event database
 * and in the user record held by LoginSession, so separate calls affect each other only through
 * those two stores.
 */
public class ClockEventManager {
	public static final String LOG_TAG = ClockEventManager.class.getSimpleName();

	/**
	 * Private, so getInstatnce is the only way to obtain an instance.
	 */
	private ClockEventManager() {
	}

	private static ClockEventManager mInstance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * Because the class holds no per-instance state, callers behave the same whichever instance
	 * they reach.
	 */
	public static ClockEventManager getInstatnce() {
		if (mInstance == null) {
			mInstance = new ClockEventManager();
		}

		return mInstance;
	}

	/**
	 * Event ids for the analytics calls below. The string value, not the constant name, is what
	 * gets passed to MobclickAgent.onEvent, so renaming a constant changes nothing that is
	 * reported, while editing a value does.
	 */
	public static final String UMENG_EVENT_ID_ADDED_CLOCK_NAME_AND_COUNT = "added_clock_name_and_count";
	public static final String UMENG_EVENT_ID_DELETED_CLOCK_NAME_AND_COUNT = "deleted_clock_name_and_count";

	public static final String UMENG_EVENT_ID_ADDED_CLOCK_GROUP_NAME_AND_COUNT = "added_clock_group_name_and_count";
	public static final String UMENG_EVENT_ID_DELETED_CLOCK_GROUP_NAME_AND_COUNT = "deleted_clock_group_name_and_count";

	public static final String EVENT_ID_GET_CLOCK_DB_EXCE = "get_clock_db_exception";
	public static final String UMENG_EVENT_ID_USER_LEVEL = "user_level";

	public static final String UMENG_EVENT_ID_USER_LOCATION = "user_location";

	/**
	 * 
	 * 设置按钮点击计数、我的闹钟按钮点击计数
	 * 
	 */
	public static final String UMENG_EVENT_ID_ClICK_SETTING_BUTTON_COUNT = "click_setting_button_count";
	public static final String UMENG_EVENT_ID_ClICK_MY_CLOCK_BUTTON_COUNT = "click_my_clock_button_count";

	/**
	 * 
	 * 闹钟提醒后 回到app点击回看、跳过、稍后提醒按钮计数
	 * 
	 */
	public static final String UMENG_EVENT_ID_CLOCK_REMINDED_AND_VIEW_DETAIL = "clock_reminded_and_view_detail";
	public static final String UMENG_EVENT_ID_SINGLE_CLOCK_REMINDED_AND_VIEW_DETAIL = "single_clock_reminded_and_view_detail";
	public static final String UMENG_EVENT_ID_CLOCK_REMINDED_AND_REMIND_LATER = "clock_reminded_and_remind_later";
	public static final String UMENG_EVENT_ID_SINGLE_CLOCK_REMINDED_AND_REMIND_LATER = "single_clock_reminded_and_remind_later";
	public static final String UMENG_EVENT_ID_CLOCK_REMINDED_AND_CONFIRM = "clock_reminded_and_confirm";
	public static final String UMENG_EVENT_ID_SINGLE_CLOCK_REMINDED_AND_CONFIRM = "single_clock_reminded_and_confirm";
	public static final String UMENG_EVENT_ID_CANCEL_ADD_NEED_DOWNLOAD_RING_CLOCK = "cancel_add_need_download_ring_clock";

	public static final String UMENG_EVENT_ID_CUSTOM_CLOCK_NAME = "custom_clock_name";
	public static final String UMENG_EVENT_ID_ADD_CLOCK_SOUND = "add_clock_sound_effect_name";
	
	public static final String UMENG_EVENT_ID_GET_LOCATION = "single_clock_get_location";
	

	


	/**
	 * The given value goes as the event's single label argument rather than as a map, so each
	 * distinct value is reported as its own label under this one id.
	 */
	public void UMengEventGetLocation(String value) {
		MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_GET_LOCATION, value);
	}
	
	public void UMengEventAddClock(Clock clock) {
		if (null != clock) {
			if("zidingyinaozhong".equals(clock.getClockIconKey()))
			{
				Map<String,String> values = new HashMap<String,String>();
				values.put("自定义闹钟名称", clock.getClockName());
				
			}
			Map<String,String> values = new HashMap<String,String>();
			values.put("被添加闹钟名称", clock.getClockName());
			

		}
	}

	/**
	 * Only clocks whose isPassed() is false are reported, with the clock name as the sole
	 * attribute. Deleting a clock that has already passed sends nothing, and a null clock is
	 * ignored.
	 */
	public void UMengEventDeleteClock(Clock clock) {
		if (null != clock) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("被删除闹钟名称", clock.getClockName());
			if (!clock.isPassed()) {
				MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_DELETED_CLOCK_NAME_AND_COUNT, map);
			}
		}
	}

	public void UMengEventAddClockGroup(ClockGroup clockGroup) {
		if (null != clockGroup) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("被添加闹钟组名称", clockGroup.getGroupName());
		}
	}

	public void UMengEventDeleteClockGroup(ClockGroup clockGroup) {
		if (null != clockGroup) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("被删除闹钟组名称", clockGroup.getGroupName());
		}
	}

	/**
	 * Plain count event with no attributes, for recording that reading clocks from the database
	 * failed.
	 */
	public void UMengEventGetClockDbException() {
		MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_GET_CLOCK_DB_EXCE);
	}

	/**
	 * The level is sent as its decimal string, so level 7 is reported as the attribute value "7".
	 */
	public void UMengEventUserLevel(int level) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("用户级别", String.valueOf(level));
		MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_USER_LEVEL, map);
	}

	/**
	 * cityInfo is dereferenced with no null check. Province, city and area names are joined with
	 * single spaces into one attribute, and isAuto is sent as "true" or "false" under a second
	 * key.
	 */
	public void UMengEventUserLocation(boolean isAuto,CityInfo cityInfo)
	{
		
		HashMap<String, String> map = new HashMap<String, String>();
		String location = new StringBuilder().append(cityInfo.getProvinceName()).append(" ")
		.append(cityInfo.getCityName()).append(" ")
		.append(cityInfo.getCityAreaName()).toString();
		
		map.put("用户位置", location);
		map.put("是否自动获取", String.valueOf(isAuto));
		MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_USER_LOCATION, map);
	}
	
	public void UMengEventClickMyClockButton()
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_ClICK_MY_CLOCK_BUTTON_COUNT);
	}
	
	public void UMengEventClickSettingButton()
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_ClICK_SETTING_BUTTON_COUNT);
	}
	
	/**
	 * Reports any id with no attributes. It is useful for ids that have no dedicated helper here.
	 */
	public void UMengEventByEventId(String event_id)
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), event_id);
	}
	

	/**
	 * Sends two events per call. The first is a plain count. The second carries one attribute: a
	 * fixed custom marker when the clock has an empty template id, or otherwise the template id
	 * itself. A null clock sends neither event.
	 */
	public void UMengEventClockRemindedAndViewDetail(Clock clock)
	{
		if(null != clock)
		{
			MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_CLOCK_REMINDED_AND_VIEW_DETAIL);
			HashMap<String,String> map = new HashMap<String,String>();
			if( StrUtils.isEmpty(clock.getClockTemplateId()))
			{
				map.put("自定义闹钟","custom");
			} else 
			{
				map.put("模板闹钟",clock.getClockTemplateId());
			}
			MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_SINGLE_CLOCK_REMINDED_AND_VIEW_DETAIL,map);
		}
	}
	
	/**
	 * Same two-event pattern as the view-detail helper above: a plain count, then a detail event
	 * keyed either by the custom marker or by the template id.
	 */
	public void UMengEventClockRemindedAndRemindedAfter(Clock clock)
	{
		if(null != clock)
		{
			MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_CLOCK_REMINDED_AND_REMIND_LATER);
			HashMap<String,String> map = new HashMap<String,String>();
			if( StrUtils.isEmpty(clock.getClockTemplateId()))
			{
				map.put("自定义闹钟","custom");
			} else 
			{
				map.put("模板闹钟",clock.getClockTemplateId());
			}
			MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_SINGLE_CLOCK_REMINDED_AND_REMIND_LATER,map);
		}
	}
	
	/**
	 * Same two-event pattern again, for the confirm button. The template-or-custom choice again
	 * rests on StrUtils.isEmpty of the template id.
	 */
	public void UMengEventClockRemindedAndConfirm(Clock clock)
	{
		if(null != clock)
		{
			MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_CLOCK_REMINDED_AND_CONFIRM);
			HashMap<String,String> map = new HashMap<String,String>();
			if( StrUtils.isEmpty(clock.getClockTemplateId()))
			{
				map.put("自定义闹钟","custom");
			} else 
			{
				map.put("模板闹钟",clock.getClockTemplateId());
			}
			
			MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_SINGLE_CLOCK_REMINDED_AND_CONFIRM,map);
		}
		
	}

	public void UMengEventCancelAddClockNeedDownloadRing()
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_CANCEL_ADD_NEED_DOWNLOAD_RING_CLOCK);
	}
	
	/**
	 * Ids for the steps of the add-clock flow, from the start buttons through template selection
	 * to completion. The value strings do not always repeat the constant names, so match on the
	 * value when tracing a report.
	 */
	public static final  String EVENT_ID_ADD_CLOCK_START = "add_clock_start";
	public static final  String EVENT_ID_ADD_CLOCK_START_CUSTOM = "add_clock_custom_clock_btn";
	public static final  String EVENT_ID_ADD_CLOCK_START_TEMPLATE = "add_clock_template_clock_btn";
	public static final  String EVENT_ID_ADD_CLOCK_START_COUNTDOWN = "add_clock_countdown_clock_btn";
	public static final  String EVENT_ID_ADD_CLOCK_START_WAKEUP = "add_clock_wakeup_clock_btn";
	
	public static final  String EVENT_ID_ADD_CLOCK_TIMER_CLOCK = "add_clock_timer_clock";
	public static final  String EVENT_ID_ADD_CLOCK_ADD_CLICK_CLOCK = "Click_Add_Timer";
	
	public static final  String EVENT_ID_ADD_CLOCK_ANALOG_CLOCK = "add_clock_analog_clock_btn";
	public static final  String EVENT_ID_ADD_CLOCK_RECOMMEND_CLOCK = "add_clock_recommend_clock_btn";
	public static final  String EVENT_ID_ADD_CLOCK_TEMPLATE_1 = "add_clock_select_template";
	public static final  String EVENT_ID_ADD_CLOCK_TEMPLATE_2 = "add_clock_select_template_level_two";
	public static final  String EVENT_ID_ADD_CLOCK_TEMPLATE_LEVEL_FINAL = "add_clock_select_template_level_final";
	public static final  String EVENT_ID_ADD_CLOCK_TEMPLATE_WAKEUP_GROUP_NAME = "add_clock_click_wakeup_group_name"; 
	public static final  String EVENT_ID_ADD_CLOCK_TEMPLATE_TEMPLATE_GROUP_NAME = "add_clock_click_template_group_name"; 
	
	
	public static final  String EVENT_ID_ADD_CLOCK_DONE = "add_clock_done";
	public static final  String EVENT_ID_ADD_CLOCK_DONE_FROM_ANALOG_CLOCK_VIEW = "add_clock_done_from_analog_clock_view";
	public static final  String EVENT_ID_ADD_CLOCK_DONE_USER_DEFINED = "add_clock_done_user_defined_clock";
	public static final  String EVENT_ID_ADD_CLOCK_DONE_WAKEUP_CLOCK = "add_clock_done_wakeup_clock";
	public static final  String EVENT_ID_ADD_CLOCK_DONE_TEMPLATE_CLOCK = "add_clock_done_template_clock";
	public static final  String EVENT_ID_ADD_RECOMMEND_CLOCK_DONE = "add_clock_done_recommend_clock";
	public static final  String EVENT_ID_ADD_CLOCK_CUSTOM_EDIT_DOEN = "add_clock_custom_edit_end";
	public static final  String EVENT_ID_ADD_CLOCK_TEMPLATE_EDIT_DONE = "add_clock_template_edit_end";
	public static final  String EVENT_ID_ADD_A_NEW_CLOCK_GROUP = "add_clock_to_a_new_group";
	
	public static final  String EVENT_ID_ADD_CLOCK_TO_EXIST_GROUP = "add_clock_to_a_exist_group";
	public static final  String EVENT_ID_ADD_CLOCK_TO_DEFAULT_GROUP = "add_clock_to_default_group";
	public static final  String EVENT_ID_ADD_CLOCK_TO_GROUP_STATISTIC = "add_clock_to_group_statistic";
	
	public static final  String EVENT_EDIT_CLOCKS_ALERT_SOUND = "edit_clock_alert_sound";
	public static final  String EVENT_EDIT_CLOCKS_ALERT_SOUND_CLICK_RECORD_TALENT_INSTALLED = "edit_clock_alert_sound_with_record_talent";
	public static final  String EVENT_EDIT_CLOCKS_ALERT_SOUND_CLICK_RECORD_TALENT_NOT_INSTALLED = "edit_clock_alert_sound_no_record_talent";
	
	public static final  String EVENT_MY_CLOCKS_CLICK_EDIT_GROUP_BUTTON = "my_clocks_click_edit_button";
	public static final  String EVENT_MY_CLOCKS_CLICK_ONE_GROUP = "my_clocks_click_one_group";
	public static final  String EVENT_MY_CLOCKS_SETTINGS_ACCOUNT_BINDING = "my_clocks_settings_account_binding";
	public static final  String EVENT_MY_CLOCKS_SETTINGS_SELECT_CITY = "my_clocks_settings_select_city";
	public static final  String EVENT_MY_CLOCKS_SETTINGS_ENABLE_TITLE_BAR = "my_clocks_settings_enable_title_bar";
	public static final  String EVENT_MY_CLOCKS_SETTINGS_MUST_KNOW = "my_clocks_settings_must_know";
	public static final  String EVENT_MY_CLOCKS_SETTINGS_HELPER = "my_clocks_settings_helper";
	public static final  String EVENT_MY_CLOCKS_SETTINGS_SUGGESTION = "my_clocks_settings_suggestion";
	public static final  String EVENT_MY_CLOCKS_SETTINGS_ABOUT_US = "my_clocks_settings_about_us";
	public static final  String EVENT_ID_OPEN_LEFT_SLIDING_MENU = "open_left_sliding_menu";
	public static final  String EVENT_ID_ENABLE_CLOCK = "enable_clock";
	public static final  String EVENT_ID_DISABLE_CLOCK = "disable_clock";
	
	
	public void EventOpenLeftSlidingMenu()
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_OPEN_LEFT_SLIDING_MENU);
	}
	
     /**
      * Each of these helpers reports one fixed id from the block above, with no attributes.
      */
     public void EventMyClocksClickEditGroupButton()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_CLICK_EDIT_GROUP_BUTTON);
    }
    
    public void EventMyClocksClickOneGroup()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_CLICK_ONE_GROUP);
    }
    
    public void EventMyClocksSettingsAccountBinding()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_SETTINGS_ACCOUNT_BINDING);
    }
    
    public void EventMyClocksSettingsSelectCity()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_SETTINGS_SELECT_CITY);
    }
    
    public void EventMyClocksSettingsEnableTitleBar()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_SETTINGS_ENABLE_TITLE_BAR);
    }
    
    public void EventMyClocksSettingsMustKnow()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_SETTINGS_MUST_KNOW);
    }
    
    public void EventMyClocksSettingsHelper()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_SETTINGS_HELPER);
    }
    
    public void EventMyClocksSettingsSuggestion()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_SETTINGS_SUGGESTION);
    }
    
    public void EventMyClocksSettingsAboutUS()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_MY_CLOCKS_SETTINGS_ABOUT_US);
    }
    
    public void EventEditAlertSound()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_EDIT_CLOCKS_ALERT_SOUND);
    }
    
    public void EventEditClockSoundWithRecordTalentInstalled()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_EDIT_CLOCKS_ALERT_SOUND_CLICK_RECORD_TALENT_INSTALLED);
    }
    
    public void EventEditClockSoundWithoutRecordTalentInstalled()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_EDIT_CLOCKS_ALERT_SOUND_CLICK_RECORD_TALENT_NOT_INSTALLED);
    }
    
    public static final String EVENT_ID_USER_ADD_NEW_CLOCK_FINISH = "user_add_new_clock_finish";
    
    public void EventAddClockStart()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_START);
    }
	
    public void EventAddClockStartCustom()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_START_CUSTOM);
    }
    
    public void EventAddClockStartTemplate()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_START_TEMPLATE);
    }
    
    public void EventAddClockStartCountdown()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_START_COUNTDOWN);
    }
    
    public void EventAddClockStartWakeup()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_START_WAKEUP);
    }
    
    /**
     * The reminder name is the only attribute. EventAddClockClick below sends its function name
     * under a different key and a different id, so the two are reported separately.
     */
    public void EventAddTimerClock(String remind_name)
    {
    	HashMap<String,String> data = new HashMap<String,String>();
    	data.put("提醒名称", remind_name);
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TIMER_CLOCK, data);
    }
    
    public void EventAddClockClick(String remind_name)
    {
    	HashMap<String,String> data = new HashMap<String,String>();
    	data.put("功能名", remind_name);
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_ADD_CLICK_CLOCK, data);
    }
    
    
    public void EventAddClockAnalogClock()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_ANALOG_CLOCK);
    }
    
    /**
     * This helper and EventAddRecommendClockDone put the recommended clock's name under the same
     * key, so the start and done counts for one recommendation can be matched by name.
     */
    public void EventAddClockRecommendClock(String name)
    {
    	HashMap<String,String> data = new HashMap<String,String>();
    	data.put("推荐闹钟名称", name);
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_RECOMMEND_CLOCK, data);
    }
    
    public void EventAddRecommendClockDone(String name)
    {
    	HashMap<String,String> data = new HashMap<String,String>();
    	data.put("推荐闹钟名称", name);
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_RECOMMEND_CLOCK_DONE, data);
    }
    
    public void EventAddClockSelectT1()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TEMPLATE_1);
    }
    
    public void EventAddClockSelectT2()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TEMPLATE_2);
    }
    
    public void EventAddClockSelectTmeplateFinal()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TEMPLATE_LEVEL_FINAL);
    }
    
    /**
     * Sends the clicked wake-up group name as the single attribute of its event.
     */
    public void EventAddClockClickWakeupGroupName(String wakeupGroupName)
    {
    	HashMap<String, String> map = new HashMap<String, String>();
		map.put("起床闹钟组组名：", wakeupGroupName);
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TEMPLATE_WAKEUP_GROUP_NAME, map);
    }
    
    public void EventAddClockClickTemplateGroupName(String templateName)
    {
    	HashMap<String, String> map = new HashMap<String, String>();
		map.put("精品闹钟组名：", templateName);
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TEMPLATE_TEMPLATE_GROUP_NAME, map);
    }
    
    
    public void EventAddClockDone()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_DONE);
    }
    
    public void EventAddClockDoneFromAnalog_view()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_DONE_FROM_ANALOG_CLOCK_VIEW);
    }
    
    public void EventAddClockDoneUserDefinedClock()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_DONE_USER_DEFINED);
    }
    
    public void EventAddClockDoneWakeupClock()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_DONE_WAKEUP_CLOCK);
    }
    
    public void EventAddClockDoneTemplateClock()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_DONE_TEMPLATE_CLOCK);
    }
    
    /**
     * Logs the sound name at verbose level before reporting it, so the name can be checked in
     * logcat while the event is sent.
     */
    public void UMengEventAddClockSound(String name)
    {
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("铃声名称", name);
    	Log.v(LOG_TAG,"添加铃声名称统计："+name);
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), UMENG_EVENT_ID_ADD_CLOCK_SOUND, map);
    }
    
    public void EventUserAddnNewClockFinish()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_USER_ADD_NEW_CLOCK_FINISH);
    }
    
    
    public void EventAddClockStartCustomEditDone()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_CUSTOM_EDIT_DOEN);
    }
    
    public void EventAddClockStartTemplateEditDone()
    {
    	MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TEMPLATE_EDIT_DONE);
    }
    
	/**
	 * Reports the group name that a clock was added to, one attribute per event.
	 */
	public void EventAddAClockToGroupStatistic(String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("组名：", name);
		MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TO_GROUP_STATISTIC, map);
	}
	
	public void EventAddAClockGroup()
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_A_NEW_CLOCK_GROUP);
	}
	
	public void EventAddClockToExistGroup()
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TO_EXIST_GROUP);
	}
	
	public void EventAddClockToDefaultGroup()
	{
		MobclickAgent.onEvent(ZalveDorApp.getContext(), EVENT_ID_ADD_CLOCK_TO_DEFAULT_GROUP);
	}
	
	/**
	 * Ids with no dedicated helper in this class. UmEvent and UMengEventByEventId accept any id,
	 * so these can be reported through them.
	 */
	public static final String EVENT_ID_USER_NO_ALTERT_WHEN_BOOT = "user_no_alert_detect_boot";
	public static final String EVENT_ID_USER_NO_ALTERT_WHEN_DETECT_APP_UPDATE_INSTALL = "user_no_alert_detect_appstart";
	public static final String EVENT_ID_USER_NO_ALTERT_WHEN_DETECT_TIME = "user_no_alert_detect_appupdate_install";
	public static final String EVENT_ID_USER_NO_ALTERT_WHEN_APP_STARTUP = "user_no_alert_detect_time";
	
	public static final String EVENT_ID_NO_ALTERT_WHEN_BOOT = "no_alert_detect_boot";
	public static final String EVENT_ID_NO_ALTERT_WHEN_DETECT_APP_UPDATE_INSTALL = "no_alert_detect_appupdate_install";
	public static final String EVENT_ID_NO_ALTERT_WHEN_DETECT_TIME = "no_alert_detect_time";
	public static final String EVENT_ID_NO_ALTERT_WHEN_APP_STARTUP = "no_alert_detect_appstart";
	
	public static final String EVENT_ID_RECEIVE_ALARM_FAILED = "receive_system_alarm_failed_clock";
	public static final String EVENT_ID_RECEIVE_SYS_CLOCK = "receive_system_clock";
	public static final String EVENT_ID_RECEIVE_SYS_EX_TIME =  "receive_system_clock_ex_time";
	public static final String EVNET_ID_RECEIVE_SYS_CLOCK_AT_ALERT = "receive_system_clock_at_alert";
	public static final String EVNET_ID_RECEIVE_SYS_CLOCK_ALERT_EX_TIME = "receive_system_clock_ex_time_diff";
	
	public static final String EVENT_ID_SCHEDULE_CLOCK_TO_SYS = "schedule_clock_to_system";
	public static final String EVENT_ID_RECEIVE_INCORRECT_CLOCK = "receive_system_incorrect_clock";
	public static final String EVENT_ID_RECEIVE_INCORRECT_CLOCK_2 = "receive_system_incorrect_clock_2";
	
	public static final String EVENT_ID_RECEIVE_ALERT_ISSUE_CLOCK = "receive_system_alert_issue_clock";
	public static final String EVENT_ID_WIDGET1_ADDED_TO_DESKTOP = "widget1_added_to_desktop_success";
	
	public static final String EVENT_ID_WIDGET1_CLICK_ADD_CLOCK_BUTTON = "widget1_click_add_clock_button";
	public static final String EVENT_ID_WIDGET1_CLICK_ADD_RECOMMEND_CLOCK_BUTTON = "widget1_click_add_recommend_button";
	public static final String EVENT_ID_WIDGET1_CLICK_DATETIME_LAYOUT = "widget1_click_datetime_layout";
	public static final String EVENT_ID_WIDGET1_CLICK_CLOCK_TITLE_LAYOUT = "widget1_click_clock_title_layout";

	public static final String EVENT_ID_FLOAT_VIEW_ADD_CLOCK = "float_view_add_clock";
	public static final String EVENT_ID_FLOAT_VIEW_TO_MY_CLOCKS_SCREEN_CLICK_SETTINGS = "float_view_to_my_clocks_view_clock_settings_btn";
	public static final String EVENT_ID_FLOAT_VIEW_OPEN_BIG_FLOAT_VIEW = "float_view_open_big_view";
	public static final String EVENT_ID_FLOAT_VIEW_CLICK_SETTINGS = "float_view_clock_settings_btn";
	public static final String EVENT_ID_FLOAT_VIEW_ADD_CLOCK_START_COUNTDOWN = "float_view_add_clock_countdown_clock_btn";
	public static final String EVENT_ID_FLOAT_VIEW_ADD_CLOCK_START_CUSTOM = "float_view_add_clock_custom_clock_btn";
	
	/**
	 * Type codes stored on each ClockEvent and used by addClockEvent to choose its point rule. Any
	 * value not handled there is dropped without being stored.
	 */
	public static final int CLOCK_EVENT_TYPE_ADD_CLOCK_FIRST_TIME = 0;
	public static final int CLOCK_EVENT_TYPE_BINDING = 1;
	public static final int CLOCK_EVENT_TYPE_ADD_CLOCK_GROUP_FIRST_TIME = 2;
	public static final int CLOCK_EVENT_TYPE_ADD_CLOCK = 3;
	public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND = 4;
	/**
	 * The 2-to-5-day codes are never passed as a type. addClockEvent stores them as the desc of a
	 * CLOCK_EVENT_TYPE_CLOCK_REMIND event, to record how long the daily reminder streak has run.
	 */
	public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_2_DAY_CONTINUOUSLY = 5;
	public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_3_DAY_CONTINUOUSLY = 6;
	public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_4_DAY_CONTINUOUSLY = 7;
	public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_5_DAY_CONTINUOUSLY = 8;
	
	
	/**
	 * Sharing earns points up to a daily limit; see getClockShareIntegral.
	 */
	public static final int CLOCK_EVENT_TYPE_CLOCK_SHARE = 9;
	
	
	
	
	/**
	 * A null or empty map sends the id alone, so callers can pass an empty map safely. Any
	 * non-empty map is sent as the event's attributes.
	 */
	public void UmEvent(String event_id,HashMap<String, String> map)
	{
		if(null != map && map.size() > 0)
		{
			MobclickAgent.onEvent(ZalveDorApp.getContext(), event_id,map);
		} else 
		{
			MobclickAgent.onEvent(ZalveDorApp.getContext(), event_id);
		}
	}
	
	/**
	 * Always builds a one-entry map, so this overload always reaches the attribute form of
	 * onEvent, even when key or value is null.
	 */
	public void UmEvent(String event_id,String key,String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		UmEvent(event_id, map);
	}
	
	/**
	 * Passes a null map, which the two-argument overload turns into a plain count event.
	 */
	public void UmEvent(String event_id)
	{
		UmEvent(event_id, null);
	}
	
	/**
	 * dif is in milliseconds. Integer division turns it into whole minutes, truncating toward
	 * zero, and the result is clamped to the range -60 to 60. For example, 5,430,000 ms becomes 90
	 * minutes and is sent as 60, while -125,000 ms becomes -2.
	 */
	public void EventReceiveSysClockAlertExTime(long dif)
	{
		long add_dif = dif / (1000 * 60);
		Log.v(LOG_TAG, "相差时间 " + add_dif + " 分钟");
		if (add_dif > 60) {
			add_dif = 60;
		} else if (add_dif < -60) {
			add_dif = -60;
		}
		onEventCalaulateType(EVNET_ID_RECEIVE_SYS_CLOCK_ALERT_EX_TIME,
				add_dif);
		
	}
	
	/**
	 * Puts the label, as a decimal string, under the fixed key __ct__ as the only attribute, and
	 * logs the id and label first.
	 */
	public void onEventCalaulateType(String eventId, long label) {
		
		Log.v(LOG_TAG, "onEventCalaulateType " + eventId+ "--" +label);
	    HashMap<String,String> m = new HashMap<String,String>();
	    m.put("__ct__",String.valueOf(label));
	    MobclickAgent.onEvent(ZalveDorApp.getContext(), eventId, m);
	}
	
	
	/**
	 * 按类型记录闹钟事件，并累计对应积分
	 */
	public void addClockEvent(int type,String desc){
		// remind becomes the stored event's desc. It starts as the caller's desc, and only the
		// reminder case replaces it with a streak code.
		String remind = desc;
		// Points to award. Some cases keep going with 0 points, and the event is still stored;
		// processLevel then skips 0.
		int integral = 0;
		switch (type) {
		// Awards 10 points only if no first-time event has ever been stored. Otherwise it returns
		// early, so at most one such event is stored by this path.
		case CLOCK_EVENT_TYPE_ADD_CLOCK_FIRST_TIME:
			integral = getAddClockFirstTimeIntegeral();
			if(integral <= 0)
			{
				return; 
			}
			break;
		// desc names what is being bound. Each distinct desc earns 10 points once; repeating a
		// desc that has already been stored returns without storing anything.
		case CLOCK_EVENT_TYPE_BINDING:
			integral = getBindingIntegral(desc);
			if(integral <= 0)
			{
				return; 
			}
			break;
		// Same once-ever rule as the first-clock bonus, for the first clock group: 10 points, then
		// early returns afterwards.
		case CLOCK_EVENT_TYPE_ADD_CLOCK_GROUP_FIRST_TIME:
			integral = getAddClockGroupFirstTimeIntegeral();
			if(integral <= 0)
			{
				return; 
			}
			break;
		// Recursively records the first-clock bonus before the regular add. The bonus call returns
		// early once that bonus exists, so only the first add ever earns the extra 10 points.
		case CLOCK_EVENT_TYPE_ADD_CLOCK:	
			//先插入新用户奖励积分
			addClockEvent(CLOCK_EVENT_TYPE_ADD_CLOCK_FIRST_TIME, "");
			// No early return here. After ten adds in a day, for example on the eleventh add when
			// today's count is 10, the event is still stored with 0 points and no level change.
			integral = getAddClockIntegral();
			break;
		case CLOCK_EVENT_TYPE_CLOCK_REMIND:
			// Counts reminder events already stored today. Only the first reminder of a day earns
			// points, and any later one returns at the else branch below.
			int count = ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).getClockEventCountByDay(CLOCK_EVENT_TYPE_CLOCK_REMIND, new ClockDateTime());
			
			if(count == 0)
			{
				// Builds yesterday's date by moving the current ClockDateTime back one day, to
				// look up the previous day's reminder event.
				ClockDateTime yesortday = new ClockDateTime();
				yesortday.addDay(-1);
				List<ClockEvent> list_yes = ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).getClockEventByDay(CLOCK_EVENT_TYPE_CLOCK_REMIND, yesortday);
				// With no reminder yesterday, the streak restarts at the one-day code with 2
				// points.
				if(null == list_yes || list_yes.isEmpty())
				{
					remind = String.valueOf(CLOCK_EVENT_TYPE_CLOCK_REMIND);
					integral = 2;
				} else 
				{
					ClockEvent event_yes = list_yes.get(0);
					// Yesterday's desc holds a streak code. A desc that does not parse becomes -1
					// and falls to the default branch, which restarts the streak.
					int yes_remind = StrUtils.toInt(event_yes.getDesc(), -1);
					// Each consecutive day moves one code up and earns 2 points per day of the
					// streak. For example, a desc of 6 yesterday (3 days) gives code 7 and 8
					// points today.
					switch(yes_remind)
					{
					case CLOCK_EVENT_TYPE_CLOCK_REMIND:
						remind = String.valueOf(CLOCK_EVENT_TYPE_CLOCK_REMIND_2_DAY_CONTINUOUSLY);
						integral = 2+2;
						break;
					case CLOCK_EVENT_TYPE_CLOCK_REMIND_2_DAY_CONTINUOUSLY:
						remind = String.valueOf(CLOCK_EVENT_TYPE_CLOCK_REMIND_3_DAY_CONTINUOUSLY);
						integral = 2+2+2;
						break;
					case CLOCK_EVENT_TYPE_CLOCK_REMIND_3_DAY_CONTINUOUSLY:
						remind = String.valueOf(CLOCK_EVENT_TYPE_CLOCK_REMIND_4_DAY_CONTINUOUSLY);
						integral = 2+2+2+2;
						break;
					case CLOCK_EVENT_TYPE_CLOCK_REMIND_4_DAY_CONTINUOUSLY:
						remind = String.valueOf(CLOCK_EVENT_TYPE_CLOCK_REMIND_5_DAY_CONTINUOUSLY);
						integral = 2+2+2+2+2;
						break;
					// A streak of five days or more stays at code 8 and keeps earning the 10-point
					// maximum each day.
					case CLOCK_EVENT_TYPE_CLOCK_REMIND_5_DAY_CONTINUOUSLY:
						remind = String.valueOf(CLOCK_EVENT_TYPE_CLOCK_REMIND_5_DAY_CONTINUOUSLY);
						integral = 2+2+2+2+2;
						break;
					// Any other code, including a plain desc from some other writer, starts the
					// streak over at 2 points.
					default:
						remind = String.valueOf(CLOCK_EVENT_TYPE_CLOCK_REMIND);
						integral = 2;
						break;
					}
				}
			} else {
				// A reminder event already exists today, so nothing is stored and no points are
				// given.
				return;
			}
			break;
		case CLOCK_EVENT_TYPE_CLOCK_SHARE:
			// Like adding a clock, this is stored even when the daily limit makes the points 0.
			integral = getClockShareIntegral();
			break;
		// Unknown types are ignored, with nothing written and no points given.
		default:
			return;
		}
			
		// The event takes the switch's type and its remind desc, the current time and the computed
		// points. For reminders, the desc holds the streak code instead of the caller's text.
		ClockEvent clockEvent = new ClockEvent();
		clockEvl(type, remind, clockEvent);
		clockEvent.setCreatedTime(new ClockDateTime());
		clockEvent.setIntegral(integral);
		// Points reach the user only when the database insert reports success, so a failed insert
		// leaves the user's total and level unchanged.
		if (ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).addClockEvent(clockEvent)) {
			processLevel(integral);
		}
	}

	/**
	 * Copies the type and desc onto the event; addClockEvent sets the other fields.
	 */
	private void clockEvl(int type, String remind, ClockEvent clockEvent) {
		clockEvent.setType(type);
		clockEvent.setDesc(remind);
	}
	
	
	/**
	 * Returns the next level's threshold minus the user's current points. With thresholds {0, 10,
	 * 30} at level 1 and 18 points, the result is 30 - 18 = 12. It returns 0 for a null user, a
	 * level outside the array, or the top level.
	 */
	public int getUserLevelUpLackIntegral(User user)
	{
		int lack = 0;
		if(null != user)
		{
			int[] clock_integral = ZalveDorApp.getContext().getResources().getIntArray(R.array.clock_level_integral);
			
			int level = user.getLevel();
			int integral = user.getClockIntegral();
			// Also excludes the last index, because there is no next threshold to compare against.
			if(level >= 0 && level < clock_integral.length && level != clock_integral.length -1)
			{
				lack = clock_integral[level+1] - integral;
			} 
		}
		return lack;
	}
	
	/**
	 * Returns the number of entries in the level-threshold array, which is a count of levels: the
	 * highest level index is one less. The 50 is used only if the array is null.
	 */
	public int getMaxLevel()
	{
		int max = 50;
		int[] clock_integral = ZalveDorApp.getContext().getResources().getIntArray(R.array.clock_level_integral);
		if(null != clock_integral)
		{
			max = clock_integral.length;
		}
		return max;
	}
	
	/**
	 * Only positive additions change anything, so events stored with 0 points leave the user as
	 * they were.
	 */
	private void processLevel(int addInt)
	{
		if(addInt > 0)
		{
			// Adds the points to the session user's total before the level is recomputed from that
			// new total.
			User user = LoginSession.getInstance().getUserInfo();
			user.setClockIntegral(user.getClockIntegral()+addInt);
			
			int level = user.getLevel();
			int[] clock_integral = ZalveDorApp.getContext().getResources().getIntArray(R.array.clock_level_integral);
			
			int newLevel = 0;
			
			// A stored level outside the array skips the scan, leaving newLevel at 0 and treating
			// the old level as 0, so no level-up is announced.
			if(level >= 0 && level < clock_integral.length)
			{
				newLevel = clock_integral.length;
				// Scans the thresholds from the current level upward. An exact match selects that
				// index; the first higher threshold selects the index before it. With thresholds
				// {0,10,30,60}, level 1 and a new total of 35, the scan stops at 60 and picks
				// level 2.
				for(int i = level;i < clock_integral.length;i++)
				{
					if(clock_integral[i] == user.getClockIntegral())
					{
						newLevel = i;
						break;
					} else if(clock_integral[i] > user.getClockIntegral())
					{
						newLevel = i -1;
						break;
					}
				}
				// No threshold reached or passed the total, so the user is set to the top level,
				// which is the last index.
				if(newLevel == clock_integral.length)
				{
					newLevel =  clock_integral.length -1;
				}
			} else {
				// Resets the old level so the comparison below cannot announce a rise from an
				// invalid value.
				level = 0;
			}
			
			user.setLevel(newLevel);
			LoginSession.getInstance().updateUserInfo(user);
			
			// The updated user is saved before the toast and the level event, so both refer to a
			// level that has already been stored.
			if(level < newLevel)
			{
				//升级了
				showLevelUp(newLevel);
				HashMap<String, String> levelMap = new HashMap<String, String>();
				levelMap.put("新的等级", "" + newLevel);
				UmEvent(UMENG_EVENT_ID_USER_LEVEL_UPDATE, levelMap);
			}
		}
	}
	
	public static final String UMENG_EVENT_ID_USER_LEVEL_UPDATE = "user_level_update";
	
	/**
	 * Some levels have their own messages. Any other level gets a random quote from
	 * clock_level_up_quote, formatted into the generic level-up string, and the result is shown
	 * through UIHandler.
	 */
	private void showLevelUp(int level)
	{
		String content = "";
		switch(level)
		{
		case 1:
			content = ZalveDorApp.getStringByResId(R.string.my_clocks_activity_level_up_1);
			break;
		case 10:
			content = ZalveDorApp.getStringByResId(R.string.my_clocks_activity_level_up_10);
			break;
		case 20:
			content = ZalveDorApp.getStringByResId(R.string.my_clocks_activity_level_up_20);
			break;
		case 30:
			break;
		case 40:
			content = ZalveDorApp.getStringByResId(R.string.my_clocks_activity_level_up_30);
			break;
		case 50:
			content = ZalveDorApp.getStringByResId(R.string.my_clocks_activity_level_up_40);
			break;
		default:
			String[] quote = ZalveDorApp.getContext().getResources().getStringArray(R.array.clock_level_up_quote);
			
			// Picks a random index within the quote array using the absolute value of a random int
			// modulo the array length.
			int index = Math.abs(new Random().nextInt())%quote.length;
			String str = quote[index];
			content = ZalveDorApp.getStringByResId(R.string.my_clocks_activity_level_up_other,str);
			break;
		}
		UIHandler.getInstance().showToastMessage(content);
	}
	
	
	/**
	 * Shows a long toast directly with the application context, unlike showLevelUp, which goes
	 * through UIHandler.
	 */
	protected void showToast(String content) {
		Toast.makeText(ZalveDorApp.getContext(), content, Toast.LENGTH_LONG)
				.show();
	}
	
	/**
	 * 10 points if no first-clock event has ever been stored, otherwise 0. addClockEvent treats 0
	 * as a reason to return early.
	 */
	private int getAddClockFirstTimeIntegeral()
	{
		int integral = 0;
		if(!ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).isExistClockEvent(CLOCK_EVENT_TYPE_ADD_CLOCK_FIRST_TIME))
		{
			integral += 10;
		}
		return integral;
	}
	
	/**
	 * The same once-ever check, for the first clock group.
	 */
	private int getAddClockGroupFirstTimeIntegeral()
	{
		int integral = 0;
		if(!ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).isExistClockEvent(CLOCK_EVENT_TYPE_ADD_CLOCK_GROUP_FIRST_TIME))
		{
			integral += 10;
		}
		return integral;
	}
	
	private int getClockShareIntegral()
	{
		int integral = 0;
		int count = ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).getClockEventCountByDay(CLOCK_EVENT_TYPE_CLOCK_SHARE, new ClockDateTime());
		// Today's count of stored shares decides the points. Counts 0 through 9 give 2 points, so
		// the first ten shares of a day score and later ones score 0.
		if(count >=0 && count <= 9 )
		{
			integral += 2;
		}
		return integral;
		
	}
	
	private int getAddClockIntegral()
	{
		int integral = 0;
		// Counts clocks added today: counts 0 through 9 earn 1 point each, and from the eleventh
		// add of the day onward the event earns 0.
		int count = ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).getClockEventCountByDay(CLOCK_EVENT_TYPE_ADD_CLOCK, new ClockDateTime());
		if(count >=0 && count <= 9 )
		{
			integral += 1;
		}
		return integral;
		
	}
	
	/**
	 * The check uses both the binding type and the desc text. Each distinct text is therefore
	 * rewarded once with 10 points, and repeats earn 0.
	 */
	private int getBindingIntegral(String type)
	{
		int integral = 0;
		if(!ClockEventDbUtils.getInstance(ZalveDorApp.getContext()).isExistClockEvent(CLOCK_EVENT_TYPE_BINDING,type))
		{
			integral += 10;
		}
		return integral;
	}
	
}
