/*
 * Manages schedule settings: list and edit fill 0–59 minute and 0–23 hour choices, and add, editdo
 * and rm change a TaskPlanConfigure in the database. Each change is mirrored in the shared list
 * from getTaskPlanList, so the in-memory plans match what is stored. The cron string is derived
 * from the form fields with RivuTools.convertCrond before each save.
 */
package org.zalmenex.web.handler;

import java.util.ArrayList;
import java.util.List;

import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.TaskPlanConfigure;

public class TaskPlanConfigureHandler extends Handler {
	private List<TaskPlanConfigure> dataList;
	private TaskPlanConfigure data = new TaskPlanConfigure();
	private List hourList = new ArrayList();
	private List minList = new ArrayList();

	/**
	 * Appends 60 minutes and 24 hours in one loop; each call adds to the existing lists, so it
	 * runs once per page that needs the choices.
	 */
	private void init(){
		int i = 0;
		while (i < 60) {
			minList.add(i);
			if (i < 24) {
				hourList.add(i);
			}
			i++;
		}
	}
	public String list() {
		init();
		return "success";
	}

	public String add() {
		if (data != null) {
			// The cron string is rebuilt from the submitted fields, so it never lags behind them.
			data.setCrondstr(RivuTools.convertCrond(data));
			service.saveIObject(data);
			getTaskPlanList().add(data);
		}
		return "rv5";
	}

	public String edit() {
		init();
		if (data != null && data.getId() != null) {
			data = (TaskPlanConfigure) service.getIObjectByPK(TaskPlanConfigure.class, data.getId());
		}
		return "rv4";
	}

	public String editdo() {
		if (data != null && data.getId() != null) {
			data.setCrondstr(RivuTools.convertCrond(data));
			service.updateIObject(data);
			// Swaps the cached entry with the same id for the edited one; break stops iteration
			// right after the list changes.
			for (TaskPlanConfigure task : getTaskPlanList()) {
				if (data.getId().equals(task.getId())) {
					getTaskPlanList().remove(task);
					getTaskPlanList().add(data);
					break;
				}
			}
		}
		return "rv5";
	}

	public String rm() {
		if (data != null && data.getId() != null) {
			service.deleteIObject(data);
			// Removes the cached copy too, so a deleted plan no longer appears in the shared list.
			for (TaskPlanConfigure task : getTaskPlanList()) {
				if (data.getId().equals(task.getId())) {
					getTaskPlanList().remove(task);
					break;
				}
			}
		}
		return "rv5";
	}

	public List<TaskPlanConfigure> getDataList() {
		return dataList;
	}

	public void setDataList(List<TaskPlanConfigure> dataList) {
		this.dataList = dataList;
	}

	public TaskPlanConfigure getData() {
		return data;
	}

	public void setData(TaskPlanConfigure data) {
		this.data = data;
	}

	public List getHourList() {
		return hourList;
	}

	public void setHourList(List hourList) {
		this.hourList = hourList;
	}

	public List getMinList() {
		return minList;
	}

	public void setMinList(List minList) {
		this.minList = minList;
	}

}
