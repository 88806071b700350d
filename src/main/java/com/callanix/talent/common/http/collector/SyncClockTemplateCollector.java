/*
 * Holds a template sync response: a list of template trees plus an updated_time string.
 * getAllClocksTemplates flattens each tree with getClockTemplateList and concatenates the results
 * in list order. It returns an empty list when clocks is null or empty.
 */
package com.callanix.talent.common.http.collector;

import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.http.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class SyncClockTemplateCollector {
	@JSONSerializer.JSONSerializeAnnotation(actualClass=ClockTemplateCollector.class)
	private List<ClockTemplateCollector> clocks;
	private String updated_time;

	public List<ClockTemplateCollector> getClocks() {
		return clocks;
	}

	public void setClocks(List<ClockTemplateCollector> clocks) {
		this.clocks = clocks;
	}
	
	public List<ClockTemplate> getAllClocksTemplates() {
		List<ClockTemplate> clockTemplates = new ArrayList<>();
		if (clocks != null && clocks.size() > 0) {
			for (ClockTemplateCollector ctCollector : clocks) {
				List<ClockTemplate> clockList = ctCollector.getClockTemplateList();
				// Trees that flatten to nothing, such as unnamed roots, add no entries.
				if (clockList != null && !clockList.isEmpty()) {
					clockTemplates.addAll(clockList);
				}
			}
		}
		return clockTemplates;
	}

	public String getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}
	
}
