/*
 * Base for task pages: it saves, edits and deletes a Task, and keeps the shared
 * RivuDataContext.jobDetailList of scheduled jobs in step with it. A running job blocks edit and
 * delete. After a save, a start flag of "true" runs the task once through the subclass's start;
 * otherwise a non-empty taskplan registers a schedule. reset clears a crawl task's last crawl
 * state.
 */
package org.zalmenex.web.handler;

import java.io.IOException;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.CrawlTask;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Task;

public abstract class TaskHandler extends Handler {
	/**
	 * Used only by reset and by subclasses; the other methods take the task as an argument.
	 */
	protected CrawlTask data;

	public String add(Task data, String resource) {
		if (data != null) {
			service.saveIObject(data);
			if ("true".equals(getStart())) {
				start();
			} else if (data.getTaskplan() != null && data.getTaskplan().length() > 0) {
				saveJobDetail(data, false, resource);
			}
		}
		return "rv1";
	}

	public String editdo(Task data, String resource) throws IOException {
		if (data != null && data.getId() != null) {
			for (JobDetail jobDetail : RivuDataContext.jobDetailList) {
				if (data.getId().equals(jobDetail.getCrawltaskid())) {
					if (jobDetail.getCrawltask() != null && jobDetail.getCrawltask().isRun()) {
						return super.sendError("Task is Running , Can't be Edit .");
					}
				}
			}
			service.updateIObject(data);
			// Drops the old job before a new one may be saved, so an edited plan replaces the
			// schedule instead of adding a second one.
			rmJobDetail(data.getId());
			if ("true".equals(getStart())) {
				start();
			} else if (data.getTaskplan() != null && data.getTaskplan().length() > 0) {
				saveJobDetail(data, false, resource);
			}
		}
		return "rv1";
	}

	public String rm(Task data, String resource) throws IOException {
		if (data != null && data.getId() != null) {
			for (JobDetail jobDetail : RivuDataContext.jobDetailList) {
				if (data.getId().equals(jobDetail.getCrawltaskid())) {
					if (jobDetail.getCrawltask() != null && jobDetail.getCrawltask().isRun()) {
						return super.sendError("Task is Running , Can't be delete .");
					}
					service.deleteIObject(jobDetail);
					// Removing from the shared list while iterating is followed at once by break,
					// so the loop never resumes over the changed list.
					RivuDataContext.jobDetailList.remove(jobDetail);
					break;
				}
			}
			service.deleteIObject(data);
			rmJobDetail(data.getId());
		}
		return "rv1";
	}

	/**
	 * Removes the tasks; as rm does, their jobs go too, or the scheduler keeps tasks that no longer
	 * exist.
	 */
	@Override
	public String rmAll(Object data) throws Exception {
		// data.id holds comma-separated task ids from the request, e.g. "4,9".
		String ids = request.getParameter("data.id");
		if (ids != null) {
			for (String id : ids.split(",")) {
				rmJobDetail(id);
			}
		}
		return super.rmAll(data);
	}

	/**
	 * 强制重置抓取状态
	 * 
	 * @return
	 * @throws IOException
	 */
	public String reset() throws IOException {
		if (data != null && data.getId() != null) {
			// Reloads the stored row so only the two crawl state fields change.
			data = (CrawlTask) service.getIObjectByPK(data.getClass(), data.getId());
			data.setLastcrawl(null);
			data.setNativexml(null);
			service.updateIObject(data);
		}
		return "rv1";
	}

	/**
	 * 手动启动一次抓取任务
	 * 
	 * @return
	 */
	public abstract String start();
}
