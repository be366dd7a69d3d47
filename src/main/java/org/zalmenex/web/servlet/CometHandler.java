/*
 * Answers a polling client with a short plain-text state for one crawl job. The id from parameter
 * "t" is matched against the shared RivuDataContext.jobDetailList, and the body becomes "-1:" plus
 * the report's error message, the crawl task's status string, or "0". POST is handled exactly like
 * GET.
 */
package org.zalmenex.web.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.JobDetail;

public class CometHandler extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		String taskid = request.getParameter("t");
		JobDetail jobDetail = null;
		// A missing or empty "t" skips everything, so the response body stays empty.
		if (taskid != null && taskid.length() > 0) {
			for (JobDetail job : RivuDataContext.jobDetailList) {
				// The match uses the crawl task's own id when the task object is present and the
				// stored crawltaskid otherwise, and the first matching job wins.
				if (taskid
						.equals(job.getCrawltask() != null ? job
								.getCrawltask().getId() : job.getCrawltaskid())) {
					jobDetail = job;
					break;
				}
			}
			// An error message takes priority over status: a job that has both returns "-1:"
			// followed by the message. Bytes use the platform default charset.
			if (jobDetail != null
					&& jobDetail.getReport() != null
					&& jobDetail.getReport().getErrormsg() != null
					&& jobDetail.getReport().getErrormsg().length() > 0) {
				try {
					response.getOutputStream().write(
							("-1:" + jobDetail.getReport().getErrormsg())
									.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (jobDetail != null && jobDetail.getCrawltask() != null
					&& jobDetail.getCrawltask().getTaskstatus() != null) {
				try {
					response.getOutputStream().write(
							jobDetail.getCrawltask().getTaskstatus().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					response.getOutputStream().write("0".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGet(request, response);
	}
}
