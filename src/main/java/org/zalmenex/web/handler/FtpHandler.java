/*
 * Web actions for FTP crawl tasks. Create, edit and delete are passed on to TaskHandler together
 * with the task's file path. start() reloads the task, registers a job detail for it and stores
 * status "1". stop() clears the fetcher flag on the matching job and leaves the stored status
 * unchanged.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.List;

import org.zalmenex.web.model.FtpTask;
import org.zalmenex.web.model.JobDetail;

/**
 * FTP抓取Task
 */
public class FtpHandler extends TaskHandler {

	private List<FtpTask> dataList;

	private FtpTask data;

	public String list() {
		// A p that is not all digits falls back to page 1.
		dataList = service.findByIObjectCType(FtpTask.class, p
				.matches("[\\d]+") ? Integer.parseInt(p) : 1, PAGE_SIZE_TE);// 每页10条记录
		return "success";
	}

	public String add() {
		// A null data passes a null path along.
		return super.add(data, data != null ? data.getFilepath() : null);
	}

	public String edit() {
		if (data != null && data.getId() != null) {
			data = (FtpTask) service.getIObjectByPK(FtpTask.class, data.getId());
		}
		return "rv4";
	}

	public String editdo() throws IOException {
		return super.editdo(data, data != null ? data.getFilepath() : null);
	}

	public String rm() throws IOException {
		return super.rm(data, data != null ? data.getFilepath() : null);
	}

	@Override
	public String start() {
		if (data != null && data.getId() != null) {
			data = (FtpTask) service.getIObjectByPK(FtpTask.class, data.getId());
			// The job detail is registered with the reloaded task, before the status change is
			// saved.
			saveJobDetail(data, true, data.getFilepath());
			data.setTaskstatus("1");
			service.updateIObject(data);
		}
		return "rv1";
	}

	public String stop() {
		if (data != null && data.getId() != null) {
			for (JobDetail job : super.getJobDetail()) {
				// Only the first job with this task id is changed.
				if (job.getCrawltask().getId().equals(data.getId())) {
					job.setFetcher(false);
					break;
				}
			}
		}
		return "rv1";
	}

	public List<FtpTask> getDataList() {
		return dataList;
	}

	public void setDataList(List<FtpTask> dataList) {
		this.dataList = dataList;
	}

	public FtpTask getData() {
		return data;
	}

	public void setData(FtpTask data) {
		this.data = data;
	}
	public String rmAll() throws Exception {
		return super.rmAll(this.data);
	}

}
