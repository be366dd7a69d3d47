/*
 * Creates, edits, deletes and tests logic databases, keeping the database table and the cached
 * RivuDataContext.logicDatabaseList in step. Names and codes must be unique within a category,
 * compared without case, and are checked against the cache before a save or update. An entry whose
 * memo holds another entry's id counts as that entry's child. A parent with children cannot be
 * deleted, and cannot be edited unless the submitted memo is default. test counts the documents
 * the expression matches within the category's data sources and reports the count through
 * sendError.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.solr.RivuParams;
import org.zalmenex.web.model.Category;
import org.zalmenex.web.model.LogicDatabase;

/**
 * 逻辑库
 */
public class LogicDatabaseHandler extends Handler {

	private static final long serialVersionUID = 1L;
	private List<LogicDatabase> dataList;

	private List<Category> categoryList;

	private LogicDatabase data;

	/**
	 * navMap refers to the shared perNumMap instance itself, so changes through either are seen by
	 * both.
	 */
	private Map<String, String> navMap = RivuDataContext.perNumMap;

	public String list() {
		categoryList = RivuDataContext.categoryList;
		// Uses the same default as the category listing: with no data bound, the first cached
		// category is picked.
		if (data == null && categoryList.size() > 0) {
			data = new LogicDatabase();
			data.setCategoryid(categoryList.get(0).getId());
		}
		if (data != null && data.getCategoryid() != null)
			dataList = service.findPageByCriteria(
					DetachedCriteria.forClass(LogicDatabase.class).add(
							Restrictions.eq("categoryid", data.getCategoryid())),
					PAGE_SIZE_TE, Integer.parseInt(super.getP()));
		return "success";
	}

	public String add() throws Exception {
		if (data != null && data.getCategoryid() != null) {
			/** 验证逻辑库有效性 **/
			for (LogicDatabase ld : RivuDataContext.logicDatabaseList) {
				// Cached entries without a category are skipped; the others must have a non-null
				// name and code.
				if (ld.getCategoryid() != null) {
					if (ld.getName().equalsIgnoreCase(data.getName())
							&& ld.getCategoryid().equals(data.getCategoryid())) {
						return super.sendError("逻辑库名称重复");
					}
					if (ld.getCode().equalsIgnoreCase(data.getCode())
							&& ld.getCategoryid().equals(data.getCategoryid())) {
						return super.sendError("逻辑库代码重复");
					}
				}
			}
			// The cache is updated only after saveIObject returns, so a save that throws leaves
			// the cache unchanged.
			service.saveIObject(data);
			RivuDataContext.logicDatabaseList.add(data);// 添加到缓存
			return "rv1";
		}
		// Without a category, nothing is saved, yet the same result name is returned.
		return "rv1";
	}

	public String edit() {
		if (data != null && data.getId() != null)
			data = (LogicDatabase) service.getIObjectByPK(LogicDatabase.class,
					data.getId());
		categoryList = RivuDataContext.categoryList;
		return "rv4";
	}

	public String editdo() throws Exception {
		if (data != null && data.getId() != null) {
			for (LogicDatabase ld : RivuDataContext.logicDatabaseList) {
				// A cached entry whose memo equals this id is a child of the entry being edited.
				if (data.getId().equals(ld.getMemo())
						&& !"default".equals(data.getMemo()))
					return super
							.sendError("逻辑库修改错误,该逻辑库有下级逻辑库，请先修改或删除下级");
			}

			for (LogicDatabase ld : RivuDataContext.logicDatabaseList) {
				if (ld.getCategoryid() != null) {
					// The id comparison lets an entry keep its own name and code when edited.
					if (ld.getName().equalsIgnoreCase(data.getName())
							&& ld.getCategoryid().equals(data.getCategoryid())
							&& !ld.getId().equals(data.getId())) {
						return super.sendError("逻辑库名称重复");
					}
					if (ld.getCode().equalsIgnoreCase(data.getCode())
							&& ld.getCategoryid().equals(data.getCategoryid())
							&& !ld.getId().equals(data.getId())) {
						return super.sendError("逻辑库代码重复");
					}
				}
			}

			int i = 0;
			// The counter i tracks the matching position so that set replaces the cached entry in
			// place. When no cached entry has this id, the database is not updated either.
			for (LogicDatabase logicDatabase : RivuDataContext.logicDatabaseList) {
				if (logicDatabase.getId().equals(data.getId())) {
					service.updateIObject(data);
					RivuDataContext.logicDatabaseList.set(i, data);// 更新缓存
					break;
				}
				i++;
			}

		}
		return "rv1";
	}

	public String test() {
		Map<String, String> paramMap = new HashMap<String, String>();
		if (data != null && data.getCategoryid() != null
				&& data.getExpress() != null && data.getExpress().trim().length() > 0) {
			Category category = null;
			// When several categories share the id, the last match wins; with no match, no query
			// runs.
			for (Category cate : RivuDataContext.categoryList) {
				if (cate.getId().equals(data.getCategoryid()))
					category = cate;
			}
			try{
				// Mapping type 2 requires property names, split on commas or spaces, and each must
				// appear as {name} in the expression. For example, properties a,b need both {a}
				// and {b}.
				if("2".equals(this.data.getMappingtype())){
					if(this.data.getPropertyname()==null||this.data.getPropertyname().replaceAll(" ", "").length()==0){
						return super.sendError("逻辑库映射类型是动态映射，必须填写映射属性，映射属性可以是用户权限字段。");
					}else{
						String[] properties = this.data.getPropertyname().split("[, ]");
						for(String property:properties){
							if(!(this.data.getExpress().indexOf("{"+property+"}")>=0)){
								return super.sendError("逻辑库映射属性 \""+property+"\" 未使用，引用格式为：{"+property+"}。");
							}
						}
					}
				}
			}catch(Exception ex){}
			if (category != null) {
				RivuParams params = new RivuParams(paramMap);
				StringBuffer strb = new StringBuffer();
				// With datasource a,b and expression x, the query becomes (x) AND ( datatype:a OR
				// datatype:b), with spaces inside each source name removed.
				String datatypes[] = category.getDatasource().split(",");
				int i = 0;
				// (express) AND ( datatype:backpack OR  datatype:ccc)
				strb.append("(").append(this.data.getExpress()).append(") AND (");
				for (String datatype : datatypes) {
					if (i != 0)
						strb.append(" OR ");
					strb.append(" datatype:").append(datatype.replaceAll(" ", ""));
					i++;
				}
				strb.append(")");
				paramMap.put("q", strb.toString());
				SolrQuery query = new SolrQuery();
				query.add(params);
				try {
					QueryResponse rsp = RivuContext.getServer().query(query);
					long docNum = rsp.getResults().getNumFound();
					// Both outcomes, a count of zero and a non-zero count, are reported through
					// sendError, and the method then returns null.
					if (docNum == 0) {
						super.sendError("表达式的检索结果为0，请尝试改变表达式或检索分类。");
					} else {
						super.sendError(new StringBuilder("表达式的检索记录数：")
								.append(docNum).append("条").toString());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}

	public String nav() {
		return "success";
	}

	public String rmAll() throws Exception {
		return super.rmAll(data);
	}

	public String rm() throws IOException {
		if (data != null && data.getId() != null) {
			for (LogicDatabase ld : RivuDataContext.logicDatabaseList) {
				// Deletion is refused while any cached entry names this id in its memo.
				if (data.getId().equals(ld.getMemo()))
					return super.sendError("逻辑库删除错误,该逻辑库有下级逻辑库，请先删除下级");
			}
			service.deleteIObject(data);
			for (LogicDatabase logicDatabase : RivuDataContext.logicDatabaseList) {
				if (logicDatabase.getId().equals(data.getId())) {
					// Removing from the list inside the for-each is followed at once by break,
					// which keeps the iterator from failing on the changed list.
					RivuDataContext.logicDatabaseList.remove(logicDatabase);
					break;
				}
			}
		}

		return "rv1";
	}

	public List<LogicDatabase> getDataList() {
		return dataList;
	}

	public void setDataList(List<LogicDatabase> dataList) {
		this.dataList = dataList;
	}

	public LogicDatabase getData() {
		return data;
	}

	public void setData(LogicDatabase data) {
		this.data = data;
	}

	@Override
	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public Map<String, String> getNavMap() {
		return navMap;
	}

	public void setNavMap(Map<String, String> navMap) {
		this.navMap = navMap;
	}

}
