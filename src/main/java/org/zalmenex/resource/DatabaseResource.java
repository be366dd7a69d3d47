/*
 * Reads rows for a table crawl task over JDBC and turns each row into an OutputTextFormat record
 * for indexing. The constructor opens the connection with the driver plugin's settings. It then
 * builds and binds the SQL and moves the result set to the task's resume index. Each call to
 * next() advances to one accepted row and builds its record through createOutputTextFormat and
 * process. Rows are dropped as duplicates unless the SQL tracks a modification column, whose
 * newest value is kept in updateDate; close() and updateTask() write that time back to the task
 * and save it through the DAO.
 */
package org.zalmenex.resource;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.DataProcess;
import org.zalmenex.plugin.TextProcess;
import org.zalmenex.tools.DatabaseMetaDataHandler;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.tools.RivuData;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.PluginParam;
import org.zalmenex.web.model.TableProperties;
import org.zalmenex.web.model.TableTask;
import org.springframework.beans.BeanUtils;

/**
 * <p>
 * Description:根据Job的配置连接数据库，读取相关SQL的数据集进行格式化处理，造OutputTextFormat的For循环集转换格式
 * </p>
 */
public class DatabaseResource extends Resource {
	/**
	 * The connection, statement and result set live for the whole crawl: they are opened in the
	 * constructor, read by next() and released by close().
	 */
	private Connection conn = null;
	private ResultSet resultSet = null;
	private PreparedStatement statment = null;
	private JobDetail job;
	/**
	 * Counts every row converted by createOutputTextFormat, including rows that are later dropped
	 * as duplicates.
	 */
	private int recnum = 0;
	/**
	 * The generated SQL and its flags (parameter binding, update-time column, modification
	 * column), which decide how parameters are bound and whether duplicates are filtered.
	 */
	private TabelSql tableSQL = null;
	/**
	 * Newest modification time read so far; it stays null until a row carries a date in the
	 * modification column.
	 */
	private java.util.Date updateDate = null;
	/**
	 * Driver parameters from the database plugin; the num and idtype keys steer result-set
	 * positioning and record ids.
	 */
	private Properties properties = null;
	private boolean catchData = true;
	private boolean end = false;
	/**
	 * Last value handed out by getNanotime, shared by all instances so that generated ids differ
	 * across resources.
	 */
	private static long nanotime;

	/**
	 * Closes any earlier statement and connection before opening new ones, so a repeated call does
	 * not leave them open; the driver class is loaded by name before DriverManager is asked for a
	 * connection.
	 */
	private void resetConnection(TableTask task) throws Exception {
		if (statment != null)
			statment.close();
		if (conn != null && !conn.isClosed())
			conn.close();
		if (resultSet != null)
			resultSet.close();

		ExtensionPoints plugin = DatabaseMetaDataHandler
				.getPlugin(task.getDatabase().getDriverclazz());
		Class.forName(plugin.getClazz());// 通过DriverClass的配置，获得class类的配置加载到JVM内部
		properties = ParamTools.getProperties(plugin.getParameters());// 获得DriverParameter的配置用于连接配置
		conn = DriverManager.getConnection(task.getDatabase().getDatabaseurl(),
				task.getDatabase().getAccount(), task.getDatabase()
						.getPassword());// 通过DatabaseURL，DatabaseAccount,DatabasePassword三个属性连接数据库
	}

	private void getResultSet(TableTask task) throws Exception {
		// The SQL depends on both the driver properties and the task, so resetConnection must
		// already have loaded properties.
		tableSQL = DatabaseMetaDataHandler.getSQL(properties, task);
		System.out.println("SQL:" + tableSQL.getSql());
		statment = conn.prepareStatement(tableSQL.getSql());// 通过生成的SQL创建JDBC的PreparedStatement对象
		//增量抓取中的时间参数
		if (tableSQL.isParame()) {
			// Parameter positions shift with the resume point: with startindex 200 and a cache
			// size of 500, parameters 1 and 2 get 200 and 500 and the update time goes in 3; at
			// startindex 0 only the cache size is bound, at 1, and the time moves to 2.
			if (task.getStartindex() > 0) {
				statment.setInt(1, task.getStartindex());
				statment.setInt(2, RivuDataContext
						.getDefaultCacheRec(task.getConfigure()));
                //增量抓取中设置任务的更新时间作为抓取更新时间起点
				if (tableSQL.getUpdatetime() != null)
                    statment.setDate(3, new java.sql.Date(task.getUpdatetime().getTime()));
			} else {
				statment.setInt(1, RivuDataContext
						.getDefaultCacheRec(task.getConfigure()));
                //增量抓取中设置任务的更新时间作为抓取更新时间起点
				if (tableSQL.getUpdatetime() != null)
                    statment.setDate(2, new java.sql.Date(task.getUpdatetime().getTime()));
			}
		} else {
			// With no previous update time, epoch zero is bound so the first incremental crawl
			// takes every row; a timestamp keeps the time of day that a date would drop.
			if (tableSQL.getModitp() != null)
                statment.setTimestamp(1, new java.sql.Timestamp((task.getUpdatetime() != null ? task.getUpdatetime() : new java.util.Date(0)).getTime()));
		}
		// 通过ResultSet结果集从JDBC（即java.sql.*包）获取的对象
		resultSet = DatabaseMetaDataHandler.getTableData(conn, statment,
				properties, task);
		//定位到断点抓取的起点
		if (properties.getProperty("num") == null && tableSQL.getModitp() == null
				&& task.getStartindex() > 0) {
			// The resume row is skipped to only when the SQL does not page by itself (no num
			// property) and is not incremental; if absolute() fails, as on forward-only result
			// sets, next() is called startindex times instead, e.g. 200 calls to resume at row
			// 200.
			try {
				resultSet.absolute(task.getStartindex());
			} catch (Exception ex) {
				for (int i = 0; i < task.getStartindex(); i++) {
					resultSet.next();
				}
			}
		}
	}

	/**
	 * Only table crawl tasks open a connection; for any other task type the JDBC fields stay null.
	 */
	public DatabaseResource(JobDetail job) throws Exception {
		this.job = job;
		if (job.getCrawltask() != null
				&& job.getCrawltask() instanceof TableTask) {
			TableTask task = (TableTask) job.getCrawltask();
			resetConnection(task);
			getResultSet(task);
		}

	}

	@Override
	public void close() throws Exception {
		// lastupdate is overwritten only when some row supplied a modification time, but the task
		// is saved either way before the JDBC objects are closed.
		if (updateDate != null) {
			job.getCrawltask().setLastupdate(updateDate);
		}
		RivuContext.getDao().updateIObject(job.getCrawltask());// 更新Task属性的lastupdate时间
		if (resultSet != null)
			resultSet.close();
		if (statment != null)
			statment.close();
		if (conn != null)
			conn.close();
	}

	@Override
	public long getBytes(OutputTextFormat object) throws Exception {
		return object.getBytes();
	}

	@Override
	public String getId(OutputTextFormat object) {
		return object.getId();
	}

	@Override
	public JobDetail getJob() {
		return this.job;
	}

	@Override
	public OutputTextFormat getText(OutputTextFormat object) throws Exception {
		return object;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * 遍历resultset创建OutputTextFormat对象，作索引分析时提供数据接口
	 */
	@Override
	public synchronized OutputTextFormat next() throws Exception {
		// Stays null when the job is missing or the result set is exhausted; otherwise it holds
		// the one accepted row of this call.
		OutputTextFormat meta = null;
		if (job == null)
			return meta;
		TableTask task = (TableTask) job.getCrawltask();// 获得JobDetail的配置CrawlTask
		synchronized (this) {
			while (resultSet != null && resultSet.next()) {
				createOutputTextFormat(task, (meta = new OutputTextFormat(
						this.job)));// 通过OutputTextFormat构造中的配置信息生成最后要输出的OutputTextFormat对象
				// 去除重复数据处理; an incremental task takes its changed rows again
				if (tableSQL.getModitp() == null && !RivuData.isAva(meta.getId())) {
					// A row whose id RivuData.isAva rejects is dropped and the loop reads on, so
					// one call may consume several rows.
					meta = null;
					continue;
				}
				if (updateDate != null)
                    task.setUpdatetime(updateDate);// 更新TableTask的updatetime属性，用来增量抓取判断
				// startindex grows by one per accepted row, and getResultSet uses it as the resume
				// offset on a later run.
				task.setStartindex(task.getStartindex() + 1);// 更新TableTask的startindex用来判断断点抓取的起点
				break;
			}
		}
		return meta;
	}

	/**
	 * 通过JDBC的ResultSet当前行，产生OutputTextFormat对象，
	 * 从数据源上获取数据作为OutputTextFormat的对象属性
	 * 
	 * @param task
	 * @param meta
	 * @throws SQLException
	 */
	private void createOutputTextFormat(TableTask task, OutputTextFormat meta)
			throws SQLException {
		meta.setJob(this.job);
		meta.setTitle(task.getTablename());// 将TableTask的tablename配置作为OutputTextFormat的Title
		meta.setParent(task.getDatabase().getTaskname());// 将TableTask的DatabaseConfig的taskName配置作为OutputTextFormat的Parent
		recnum++;
		// strb collects primary-key values for the id, and all collects each indexed field's
		// stored value as the fallback hash input.
		StringBuffer strb = new StringBuffer();
		StringBuffer all = new StringBuffer();
		if (tableSQL.getModitp() != null) {
			// updateDate keeps the latest modification time read (a date or a timestamp).
			Object date = resultSet.getObject(tableSQL.getModitp()
					.getFieldname());
			// Only java.util.Date values (Timestamp included) that are newer than the kept one
			// replace updateDate, and a new Date is stored rather than the driver's object.
			if (date instanceof java.util.Date && (updateDate == null
					|| ((java.util.Date) date).getTime() > updateDate.getTime())) {
                updateDate = new java.util.Date(
						((java.util.Date) date).getTime());
			}
		}
		for (TableProperties tp : task.getTableproperty()) {// 通过TableProperties属性配置项，获得建立索引的表字段属性列表
			// A failure on one column is printed, and the remaining columns are still processed.
			try {
				if (tp.getPk()) {
					strb.append(resultSet.getObject(tp.getFieldname()));// 如果是主键，则添加主键值给ID定义
				}
				if (tp != null && tp.getFieldname() != null
						&& tp.getIndexfield() != null) {
					// 通过对TableProperties表字段属性的配置进行解析，将TableProperties的IndexField属性用作Lucene的索引字段,通过ResultSet获得字段对应的数据对象
					process(meta, tp,
							resultSet.getObject(tp.getFieldname()), resultSet);
					// The appended value is the field as it stands after process ran, so it may
					// already include text joined from earlier columns mapped to the same index
					// field.
					if (tp.getIndexfield() != null)
						all.append(meta.getMetadata().get(
								tp.getIndexfield().getName()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// With an idtype driver property the id is a unique nanosecond value. Otherwise it is the
		// table name plus the joined primary keys when these hold only letters, digits and
		// underscores, e.g. table orders with key 42 gives orders42. In any other case it is an
		// MD5 of all indexed values, so a key like A-7 falls through to the hash.
		if (properties != null && properties.getProperty("idtype") != null) {
			meta.setId(String.valueOf(getNanotime()));
		} else if (strb.length() > 0
				&& strb.toString().matches("[a-zA-Z0-9_]{1,}")){
			
			meta.setId(strb.insert(0, task.getTablename()).toString());
		}
		else
			meta.setId(RivuTools.md5(all.toString()));
	}

	/**
	 * Spins until System.nanoTime differs from the last value returned; because the method is
	 * static and synchronized, it never returns the same value twice in a row.
	 */
	private static synchronized long getNanotime() {
		long time = 0;
		while ((time = System.nanoTime()) == nanotime) {
		}
		nanotime = time;
		return time;
	}
	/**
	 * 定义解析RivuData的日期获取时的日期格式配置
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			RivuDataContext.getSearch().getDateformat());

	/**
	 * 对索引属性定义不为空时进行生成OutputTextFormat的工作进行处理
	 * 
	 * @param meta
	 * @param tp
	 * @param rsObject
	 * @param rs
	 * @throws Exception
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	private void process(OutputTextFormat meta, TableProperties tp,
			Object rsObject, ResultSet rs) throws Exception,
			IllegalAccessException, ClassNotFoundException {
		// A column is indexed only when it has an index field and its value is not SQL NULL.
		if (tp.getIndexfield() != null && rsObject != null) {// 只有对存在配置的索引字段进行处理
			if (tp.getPlugin() != null && tp.getPlugin().getClazz() != null) {
				// A new plugin instance is created for each field of each row; a DataProcess gets
				// the column value, a TextProcess its text (a CLOB read once, as drivers allow).
				Object processor = Class.forName(tp.getPlugin().getClazz()).newInstance();
				OutputTextFormat outputText = processor instanceof TextProcess
						? ((TextProcess) processor).getData(rsObject instanceof Clob ? ((Clob) rsObject).getSubString(1,
								(int) ((Clob) rsObject).length()) : String.valueOf(rsObject), tp.getPlugin())
						: ((DataProcess) processor).getData(getPluginParam(tp), rsObject, rs, tp.getPlugin());
				// The plugin's text is added to the index field, or joined to the existing value
				// with CRLF; removing and then adding keeps one value per field.
				if (meta.getMetadata().get(tp.getIndexfield().getName()) == null) {
					meta.getMetadata().add(tp.getIndexfield().getName(),
							outputText.getText());
				} else {
					StringBuffer strb = new StringBuffer();
					strb.append(
							meta.getMetadata()
									.get(tp.getIndexfield().getName()))
							.append("\r\n").append(outputText.getText());
					meta.getMetadata().remove(tp.getIndexfield().getName());
					meta.getMetadata().add(tp.getIndexfield().getName(), strb.toString());
				}
				// Extra metadata from the plugin is copied only for keys that name a known index
				// field, merged by the same CRLF rule.
				for (String key : outputText.getMetadata().names()) {

					for (IndexField index : RivuDataContext.indexFieldList) {
						if (key.equals(index.getName())) {
							if (meta.getMetadata().get(key) != null) {
								StringBuffer strb = new StringBuffer();
								strb.append(meta.getMetadata().get(key))
										.append("\r\n")
										.append(outputText.getMetadata()
												.get(key));
								meta.getMetadata().remove(key);
								meta.getMetadata().add(key, strb.toString());
							} else {
								meta.getMetadata().add(key,
										outputText.getMetadata().get(key));
							}
							break;
						}
					}
				}

			} else {
				if (meta.getMetadata().get(tp.getIndexfield().getName()) == null) {
					// Date-typed values are rendered with the configured search date format, and
					// anything else through String.valueOf.
					if (BeanUtils.isAssignable(java.util.Date.class, rsObject)) {
						meta.getMetadata().add(
								tp.getIndexfield().getName(),
								dateFormat
										.format(new Date(((java.util.Date) rsObject).getTime())));
					} else
						meta.getMetadata().add(tp.getIndexfield().getName(),
								String.valueOf(rsObject));
				} else {
					// A second column mapped to the same index field is appended after CRLF, e.g.
					// a then b gives a\r\nb.
					StringBuffer strb = new StringBuffer();
					strb.append(meta.getMetadata().get(tp.getIndexfield().getName()));
					strb.append("\r\n").append(String.valueOf(rsObject));
					meta.getMetadata().remove(tp.getIndexfield().getName());
					meta.getMetadata().add(tp.getIndexfield().getName(),strb.toString());
				}
			}
		}
	}

	/**
	 * 获得表字段抓取时的参数
	 * 
	 * @param tp
	 * @return
	 */
	private Properties getPluginParam(TableProperties tp) {
		// Collects name/value pairs and skips entries whose name or value is null; an empty
		// Properties is returned when there are none.
		Properties properties = new Properties();
		if (tp != null && tp.getPluginparam() != null) {
			for (PluginParam pluginParam : tp.getPluginparam()) {
				if (pluginParam != null && pluginParam.getName() != null
						&& pluginParam.getValue() != null) {
					properties.put(pluginParam.getName(),
							pluginParam.getValue());
				}
			}
			return properties;
		}
		return properties;
	}

	@Override
	public void updateTask() {
		TableTask task = (TableTask) job.getCrawltask();// 获得JobDetail的配置CrawlTask
		// Unlike close(), this sets lastupdate even when updateDate is still null.
		task.setLastupdate(updateDate);//更新任务最后抓取时间
		RivuContext.getDao().updateIObject(task);
	}

}
