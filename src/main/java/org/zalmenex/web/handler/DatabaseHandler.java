/*
 * Web actions for database connection tasks: paged listing with an optional driver class filter,
 * saving, editing, connection testing and deletion. Each action works on the request-bound data
 * field and returns a result name. When the request parameter test is "1", add and editdo only run
 * test() and save nothing. Deletion first checks jobs for running table tasks that use this
 * database, then removes the database and its table tasks.
 */
package org.zalmenex.web.handler;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.tools.DatabaseMetaDataHandler;
import org.zalmenex.web.model.DatabaseTask;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.TableTask;

/**
 * 数据库Task
 */
public class DatabaseHandler extends Handler {

	private List<DatabaseTask> dataList;

	private DatabaseTask data;

	public String list() {
		if (data != null && data.getDriverclazz() != null) {
			// The page number falls back to 1 when p is not all digits, e.g. "3" gives page 3 and
			// "x" gives 1.
			dataList = service
					.findPageByCriteria(DetachedCriteria.forClass(
							DatabaseTask.class).add(
							Restrictions.eq("driverclazz", data
									.getDriverclazz())), PAGE_SIZE_TE, p
							.matches("[\\d]+") ? Integer.parseInt(p) : 1);
		} else {
			// Without a filter, getP() is parsed directly, so it must hold digits here or parseInt
			// throws.
			dataList = service.findByIObjectCType(DatabaseTask.class, Integer
					.parseInt(super.getP()), PAGE_SIZE_TE);// 每页10条记录
		}
		return "success";
	}

	public String add() {
		if (data != null) {
			if ("1".equals(request.getParameter("test"))) {
				test();
			} else {
				service.saveIObject(data);
			}
		}
		return "rv1";
	}

	public String edit() {
		if (data != null && data.getId() != null) {
			data = (DatabaseTask) service.getIObjectByPK(DatabaseTask.class,
					data.getId());
		}
		return "rv4";
	}

	public String editdo() {
		if (data != null && data.getId() != null) {
			if ("1".equals(request.getParameter("test"))) {
				test();
			} else {
				service.updateIObject(data);
			}
		}
		return "rv1";
	}

	/***
	 * 数据库连接测试
	 */
	public void test() {
		try {
			DatabaseMetaDataHandler.testConnection(this.data);
			// Success and failure both reach the client through sendError, and a failure while
			// reporting the error is swallowed.
			super.sendError("Database Connection Test successfull");
		} catch (Exception ex) {
			try {
				super.sendError(ex.getMessage());
			} catch (Exception e) {
			}
		}

	}

	public String start() {
		return null;
	}

	public String rm() throws Exception {
		boolean isRun = false;
		// The first running job whose crawl task is a TableTask bound to this database id ends the
		// action with an error.
		for (JobDetail job : super.getJobDetail()) {
			if(job.getCrawltask() instanceof TableTask){
				if(this.data!=null&&((TableTask)job.getCrawltask()).getDatabase()!=null&&((TableTask)job.getCrawltask()).getDatabase().getId().equals(this.data.getId())){
					if (job.getCrawltask().isRun()) {
						return super.sendError("Can't Delete This Database , Table Task is Running");
					}
				}
			}
		}
		if (!isRun && data != null && data.getId() != null) {
			service.deleteIObject(data);
			// Table tasks that refer to this database through database.id are deleted after the
			// database row.
			List<TableTask> tableList = service.findPageByCriteria(DetachedCriteria.forClass(TableTask.class).add(Restrictions.eq("database.id", data.getId())));
			for(TableTask tableTask :tableList){
				service.deleteIObject(tableTask);
			}
			return "rv1";
		}
		return "rv1";
	}

	public String rmAll() throws Exception {
		return super.rmAll(this.data);
	}

	public List<DatabaseTask> getDataList() {
		return dataList;
	}

	public void setDataList(List<DatabaseTask> dataList) {
		this.dataList = dataList;
	}

	public DatabaseTask getData() {
		return data;
	}

	public void setData(DatabaseTask data) {
		this.data = data;
	}

}
