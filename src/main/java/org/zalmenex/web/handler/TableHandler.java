/*
 * Manages crawl tasks that read either a database table or a custom SELECT query. It adds, edits,
 * resets, starts, stops and removes TableTask records. add rejects a task name already used on the
 * same database, resolves the DatabaseTask, and has updateMeta build the column list before
 * handing off to TaskHandler.add. Running state comes from the JobDetail entries; editdo and reset
 * refuse to change a task whose job's crawl task is running. getTables lists a database's tables
 * so one can be chosen.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.tool.hbm2ddl.RivuColumnMetadata;
import org.hibernate.tool.hbm2ddl.RivuTableMetaData;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.DatabaseMetaDataHandler;
import org.zalmenex.web.model.DataType;
import org.zalmenex.web.model.DatabaseTask;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.TableProperties;
import org.zalmenex.web.model.TableTask;

public class TableHandler extends TaskHandler {

	private static final long serialVersionUID = 1L;

	private List<TableTask> dataList;

	private TableTask data;

	/**
	 * Filled by getTables with the table metadata of the selected database.
	 */
	private List<RivuTableMetaData> tableMetadataList;

	public String list() {
		// Lists the tasks of one database and, when there is at least one, makes the first the
		// current task.
		if (this.data != null && this.data.getDatabase() != null
				&& this.data.getDatabase().getId() != null) {

			this.dataList = service.findAllByCriteria(DetachedCriteria
					.forClass(TableTask.class).add(
							Restrictions.eq("database.id", this.data
									.getDatabase().getId())));
			if (this.dataList.size() > 0) {
				this.data = this.dataList.get(0);
			}
		}
		return "success";
	}

	public String add() throws IOException {
		if (this.data != null && this.data.getDatabase() != null) {
			// An empty id means the form chose no database.
			if ("".equals(this.data.getDatabase().getId())) {
				return super.sendError("No configuration database");
			}
			// Duplicate check within one database. Example: task name "orders" on database 5 is
			// refused if database 5 already has an "orders" task, but allowed on database 6.
			this.dataList = service.findAllByCriteria(DetachedCriteria.forClass(TableTask.class).add(
							Restrictions.and(Restrictions.eq("taskname",data.getTaskname())
									,Restrictions.eq("database.id", this.data.getDatabase().getId()))
									));
			if(this.dataList.size()!=0){
				return super.sendError("This table has been added, please choose another one");
			}
			
			this.data.setDatabase((DatabaseTask) service.getIObjectByPK(DatabaseTask.class,
					this.data.getDatabase().getId()));
			boolean suc=updateMeta();
			if(!suc){
				// updateMeta has already sent the error response, so null is returned and no
				// outcome view follows.
				return null;
			}
			super.add(this.data, this.data.getTablename());
		}
		return "rv1";
	}

	private boolean updateMeta() throws IOException {
		RivuTableMetaData tableMetaData=null;
		try {
			// Type "1" reads a named table and type "2" reads a query. Any other value leaves the
			// metadata null and ends in the "Add Table Failed" branch.
			if(this.data.getTabletype().equals("1")){
				tableMetaData = DatabaseMetaDataHandler.getTable(this.data
						.getDatabase(), this.data.getTablename());
			}else if(this.data.getTabletype().equals("2")){
				// The query is refused unless its lowercased text contains "select ", or if it
				// contains "update ", "delete " or "alter ". Example: "select * from t where
				// x='delete me'" is refused because "delete " appears. "select * from t for
				// update" passes the lowercase checks and is refused only by the endsWith("
				// update") test.
				if(this.data.getDatasql().toLowerCase().indexOf("select ")<0||
						this.data.getDatasql().toLowerCase().indexOf("update ")>=0||
						this.data.getDatasql().startsWith("update ")||
						this.data.getDatasql().endsWith(" update")||
						this.data.getDatasql().toLowerCase().indexOf("delete ")>=0||
						this.data.getDatasql().toLowerCase().indexOf("alter ")>=0){
					super.sendError("This Connection is readOnly can't use 'update' 'delete' 'alter'.");
					return false;
				}
				// read as the crawl reads it, a derived table, which holds one query and nothing else
				tableMetaData = DatabaseMetaDataHandler.getSQL(this.data.getTaskname(), this.data
						.getDatabase(), "SELECT * FROM (" + this.data.getDatasql() + ") T");
				// Query tasks have no real table, so the name "sql" is stored and later passed to
				// TaskHandler.add.
				this.data.setTablename("sql");
			}
			TableProperties tableProperty = null;
			// A fresh set replaces any earlier columns, so the task ends up with exactly the
			// columns read now.
			this.data.setTableproperty(new HashSet<TableProperties>());
			if (tableMetaData != null) {
				for (RivuColumnMetadata column :tableMetaData.getColumnMetadatas()) {
					tableProperty = new TableProperties(column.getName(),
							column.getTypeName(),column.getTypeCode());
					// use the first index data type whose database type names contain this column's type
					for(DataType dataType:super.getDataTypeList()){
						// Matching is a case-insensitive substring test. Column type "INT" matches
						// any entry whose list contains "bigint", so the order of getDataTypeList
						// decides the result. Columns with no match keep no index data type.
						if(dataType.getDatabasedatatype()!=null&&!dataType.getDatabasedatatype().equals("")&&
								dataType.getDatabasedatatype().toLowerCase().indexOf(tableProperty.getDatatypename().toLowerCase())>=0){
							tableProperty.setIndexdatatype(dataType.getClazz());
							break;
						}
					}
					this.data.getTableproperty().add(tableProperty);
				}
			}else{
				super.sendError("Add Table Failed, table name is:"+this.data.getTablename());
				return false;
			}
		} catch (Exception e) {
			// Any failure while reading metadata becomes an error response and a false result, so
			// add stops without saving.
			e.printStackTrace();
			super.sendError("Add Table Failed Message:"+e.getMessage());
			return false;
		}
		return true;
	}

	public String edit() {
		if (this.data != null && this.data.getDatabase() != null
				&& !"".equals(this.data.getDatabase().getId())) {
			this.data = (TableTask) service.getIObjectByPK(TableTask.class, this.data.getId());
		}
		return "rv4";
	}
	
	public String rmAll() throws Exception{
		return super.rmAll(data);
	}
	public String editdo() throws IOException {
		JobDetail jobDetail = null;
		// Finds the job whose crawl task id equals this task's id; editing is refused while that
		// job's task is running.
		for (JobDetail job:super.getJobDetail()) {
			if (this.data.getId().equals(
					job.getCrawltaskid())) {
				jobDetail = job;
				break;
			}
		}
		if (jobDetail != null && jobDetail.getCrawltask().isRun()) {
			return super.sendError("This table is running,can't be edit .");
		} else if (this.data != null
				&& this.data.getDatabase() != null) {
			// Unlike add, this checks the name across all databases and excludes the task's own
			// id, so re-saving under an unchanged name passes.
			this.dataList = service.findAllByCriteria(DetachedCriteria.forClass(TableTask.class).add(
					Restrictions.and(Restrictions.eq("taskname",data.getTaskname())
							,Restrictions.not(Restrictions.eq("id", this.data.getId()))
							)));
			if(this.dataList.size()!=0){
				return super.sendError("This table has been added, please choose another one");
			}
			this.data.setDatabase((DatabaseTask) service.getIObjectByPK(DatabaseTask.class,
					this.data.getDatabase().getId()));
			// Crawl progress and the column list are copied from the stored row, so submitting the
			// edit form does not reset them.
			TableTask task =(TableTask)service.getIObjectByPK(TableTask.class, this.data.getId());
			this.data.setStartindex(task.getStartindex());
			this.data.setUpdatetime(task.getUpdatetime());
			this.data.setUpdatetimenumber(task.getUpdatetimenumber());
			this.data.setTableproperty(task.getTableproperty());
			super.editdo(this.data, this.data.getTablename());
			
		}
		return "rv1";
	}

	@Override
	public String start() {

		if (this.data != null && this.data.getId() != null) {
			this.data = (TableTask) service.getIObjectByPK(TableTask.class, this.data.getId());
			// Registers the job, then stores task status "1".
			saveJobDetail(this.data, true, this.data.getTablename());
			this.data.setTaskstatus("1");
			service.updateIObject(this.data);
		}
		return "rv1";
	}

	public String stop() {
		if (this.data != null && this.data.getId() != null) {
			
			for (JobDetail job : super.getJobDetail()) {
				if (job.getCrawltask().getId().equals(this.data.getId())) {
					// Only clears the fetcher flag on the in-memory job; the stored task row is
					// not changed here.
					job.setFetcher(false);
					break;
				}
			}
		}
		return "rv1";
	}

	@Override
	public String reset() throws IOException {
		JobDetail jobDetail = null;
		for (JobDetail job:RivuDataContext.jobDetailList) {
			if (this.data.getId().equals(
					job.getCrawltaskid())) {
				jobDetail = job;
				break;
			}
		}
		if (jobDetail != null && jobDetail.getCrawltask().isRun()) {
			return super.sendError("This table is running,can't be edit .");
		} else if (this.data != null && this.data.getId() != null) {
			this.data = (TableTask) service.getIObjectByPK(TableTask.class, this.data.getId());
			// Clears the start index and both update markers, then saves the cleared row.
			this.data.setStartindex(0);
			this.data.setLastupdate(null);
			this.data.setUpdatetime(null);
			service.updateIObject(this.data);
			if (jobDetail != null) {
				// The in-memory job gets the reset task object, so it does not keep the old
				// progress values.
				jobDetail.setCrawltask(this.data);
			}
		}
		return "rv1";
	}

	public String rm() throws IOException {
		if (this.data != null && this.data.getId() != null) {
			this.data = (TableTask) service.getIObjectByPK(TableTask.class, this.data.getId());
			// The second argument is "" when the reload found a row and null when it did not.
			return super.rm(this.data, this.data != null ? "" : null);
		}
		return "rv1";
	}

	public String getTables() throws IOException {
		try {
			// A saved task is looked up by its own id; a task not yet saved uses the database id
			// from the form. With neither, the method returns "success" and leaves the list unset.
			if (this.data != null && this.data.getId() != null) {
				this.data = (TableTask) service.getIObjectByPK(TableTask.class, this.data.getId());
				this.tableMetadataList = DatabaseMetaDataHandler.getTables(this.data.getDatabase());
				if (this.tableMetadataList != null) {
					return "success";
				}
				return super.sendError("Database Connection Error!");
			} else if (this.data != null && this.data.getDatabase() != null
					&& this.data.getDatabase().getId() != null) {
				this.data.setDatabase((DatabaseTask) service.getIObjectByPK(DatabaseTask.class,
						this.data.getDatabase().getId()));
				// A null metadata list here is reported as a connection error.
				this.tableMetadataList = DatabaseMetaDataHandler.getTables(this.data.getDatabase());
				if (this.tableMetadataList != null) {
					return "success";
				}
				return super.sendError("Database Connection Error!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return super.sendError(e.getMessage());
		}

		return "success";
	}

	public RivuTableMetaData getTable(String tablename) throws IOException {
		RivuTableMetaData tableMetadata = null;
		try {
			// Returns null when no database is set, when lookup fails, or after an exception; the
			// error has already been sent to the response.
			if (this.data != null && this.data.getDatabase() != null
					&& this.data.getDatabase().getId() != null) {
				this.data.setDatabase((DatabaseTask) service.getIObjectByPK(DatabaseTask.class,
						this.data.getDatabase().getId()));
				tableMetadata = DatabaseMetaDataHandler.getTable(this.data.getDatabase(), this.data
						.getTablename());
				if (tableMetadata == null) {
					super.sendError("Database Connection Error!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.sendError(e.getMessage());
		}

		return tableMetadata;
	}

	public List<TableTask> getDataList() {
		return dataList;
	}

	public void setDataList(List<TableTask> dataList) {
		this.dataList = dataList;
	}

	public TableTask getData() {
		return data;
	}

	public void setData(TableTask data) {
		this.data = data;
	}

	public List<RivuTableMetaData> getTableMetadataList() {
		return tableMetadataList;
	}

	public void setTableMetadataList(List<RivuTableMetaData> tableMetadataList) {
		this.tableMetadataList = tableMetadataList;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
