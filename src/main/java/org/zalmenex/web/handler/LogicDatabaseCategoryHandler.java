/*
 * Lists the logic databases of one category, page by page. With no data bound and a non-empty
 * RivuDataContext.categoryList, the first cached category is chosen. The listing then filters
 * LogicDatabase rows by categoryid, with PAGE_SIZE_TE rows per page.
 */
package org.zalmenex.web.handler;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.Category;
import org.zalmenex.web.model.LogicDatabase;

/**
 * 逻辑库
 */
public class LogicDatabaseCategoryHandler extends Handler {

	private static final long serialVersionUID = 1L;
	private List<LogicDatabase> dataList;

	private List<Category> categoryList;

	private LogicDatabase data;

 
	public String list() {
		categoryList = RivuDataContext.categoryList;
		// categoryList comes from the shared cache and must be non-null here, since its size is
		// read at once.
		if (data == null && categoryList.size() > 0) {
			data = new LogicDatabase();
			data.setCategoryid(categoryList.get(0).getId());
		}
		// getP must return digits, because Integer.parseInt throws otherwise; the listing is
		// skipped when no category id is known.
		if (data != null && data.getCategoryid() != null)
			dataList = service.findPageByCriteria(
					DetachedCriteria.forClass(LogicDatabase.class).add(
							Restrictions.eq("categoryid", data.getCategoryid())),
					PAGE_SIZE_TE, Integer.parseInt(super.getP()));
		return "success";
	}

	public List<LogicDatabase> getDataList() {
		return dataList;
	}

	public void setDataList(List<LogicDatabase> dataList) {
		this.dataList = dataList;
	}

	@Override
	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public LogicDatabase getData() {
		return data;
	}

	public void setData(LogicDatabase data) {
		this.data = data;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
