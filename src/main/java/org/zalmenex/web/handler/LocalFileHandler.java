/*
 * Manages local-file crawl tasks, handing add, edit, delete and bulk delete to TaskHandler along
 * with the task's file path. start reloads the task, records a job detail and sets its status to
 * 1. stop searches the shared job-detail list for the task's running job and clears its fetcher
 * flag.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.LocalFileTask;

/**
 * 本地文件
 */
public class LocalFileHandler extends TaskHandler {

	private List<LocalFileTask> dataList = new ArrayList<LocalFileTask>();

	private LocalFileTask data;

	public String list() {
		// Pages are 1-based; a p that is not all digits falls back to page 1.
		dataList = service.findByIObjectCType(LocalFileTask.class, p
				.matches("[\\d]+") ? Integer.parseInt(p) : 1, PAGE_SIZE_TE);
		return "success";
	}

	public String add() {
		return super.add(data, data != null ? data.getFilepath() : null);
	}

	public String edit() {
		// Replaces the bound data, which may carry only an id, with the stored task.
		if (data != null && data.getId() != null)
			data = (LocalFileTask) service.getIObjectByPK(LocalFileTask.class,
					data.getId());
		return "rv4";
	}

	public String editdo() throws IOException {
		return super.editdo(data, data != null ? data.getFilepath() : null);
	}

	public String rm() throws IOException {
		return super.rm(data, data != null ? data.getFilepath() : null);
	}

	public String rmAll() throws Exception {
		return super.rmAll(data);
	}

	@Override
	public String start() {
		if (data != null && data.getId() != null) {
			// The stored task is reloaded so the job detail and the status update work on the
			// persisted task, not the request-bound copy.
			data = (LocalFileTask) service.getIObjectByPK(LocalFileTask.class,
					data.getId());
			// 设置任务初始
			this.saveJobDetail(data, true, data.getFilepath());
			data.setTaskstatus("1");
			service.updateIObject(data);
		}
		return "rv1";
	}


	public String stop() {
		if (data != null && data.getId() != null) {
			// Only the first job whose crawl task id matches is stopped; when none matches,
			// nothing changes.
			for (JobDetail job : super.getJobDetail()) {
				if (job.getCrawltask().getId().equals(data.getId())) {
					job.setFetcher(false);
					break;
				}
			}
		}
		return "rv1";
	}

	public List<LocalFileTask> getDataList() {
		return dataList;
	}

	public void setDataList(List<LocalFileTask> dataList) {
		this.dataList = dataList;
	}

	public LocalFileTask getData() {
		return data;
	}

	public void setData(LocalFileTask data) {
		this.data = data;
	}
}
