/*
 * Manages DataType records and their two filter sets. It keeps the shared list from
 * getDataTypeList in step and sets RivuDataContext.needreloadschema after each change. Filters
 * arrive as comma-separated strings: anyfilter for FieldQueryFilter and idxfilter for
 * FieldTypeFilter, with optional name=order strings giving each entry's order. prepareFilters
 * rebuilds both sets on data. add and editdo reject a name that another data type already uses,
 * and editdo and rmAll then delete filters left with no fieldtypeid. list pages the in-memory list
 * instead of querying.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.handler.DCriteriaPageSupport;
import org.zalmenex.web.model.DataType;
import org.zalmenex.web.model.FieldQueryFilter;
import org.zalmenex.web.model.FieldTypeFilter;

public class DataTypeHandler extends Handler
{

	private static final long serialVersionUID = 1L;

	private List<DataType> dataList;

	private DataType data;

	private String anyfilter;

	private String idxfilter;

	private String anyfilterindex;

	private String idxfilterindex;

	public DataTypeHandler()
	{

	}

	public String list()
	{
		data = new DataType();
		int pagesize = PAGE_SIZE_TE;
		// Turns the 1-based page into a start index: page 3 with a page size of 10 gives offset
		// 20, and a page that is not all digits counts as page 1.
		int offset = ((p.matches("[\\d]+") ? Integer.parseInt(p) : 1) - 1)
				* pagesize;
		// The end index is capped at the list size, so with 25 types the third page of 10 covers
		// 20 to 25 and holds 5. Page 0 gives offset -10, which the start clamps to 0 while the end
		// becomes 0, so that slice is empty.
		dataList = new DCriteriaPageSupport<>(super.getDataTypeList().subList(
				offset > 0 ? offset : 0,
				offset + pagesize < super.getDataTypeList().size() ? offset
						+ pagesize : super.getDataTypeList().size()), super
				.getDataTypeList().size(), pagesize, offset);
		return "success";
	}

	public String add() throws IOException
	{
		if (data != null)
		{
			List<DataType> tmpList = service.findAllByCriteria(DetachedCriteria
					.forClass(DataType.class).add(
							Restrictions.eq("name", data.getName())));
			// Any existing row with the same name rejects the add through sendError before
			// anything is saved.
			if (tmpList.size() > 0)
			{
				return super.sendError("Data Type Name duplication");
			}
			// Saved first so data has an id, which prepareFilters passes into each filter, then updated
			// again with the filters.
			service.saveIObject(data);
			prepareFilters();
			service.updateIObject(data);
			super.getDataTypeList().add(data);
			RivuDataContext.needreloadschema = true;
		}
		return "rv1";
	}

	private void prepareFilters()
	{
		FieldQueryFilter queryFilter = null;

		if (anyfilter != null)
		{
			// Spaces are removed before splitting, so "title, body" becomes the two names title
			// and body.
			String[] anyfilters = anyfilter.replaceAll(" ", "").split(",");
			if (anyfilters.length > 0)
			{
				// A new set replaces the old one, so the submitted string fully defines the
				// filters, and the previous filters are left detached for the HQL cleanup.
				data.setAnyfilter(new HashSet<FieldQueryFilter>());
				Map<String, String> sortMap = parseSortMap(anyfilterindex);
				for (String any : anyfilters)
				{
					// Each filter takes data's id, the name's value from sortMap (or "1" when the
					// name has none), and the name itself; with anyfilterindex "title=2", the
					// title filter gets 2.
					queryFilter = new FieldQueryFilter(data.getId(), sortMap
							.get(any) != null ? sortMap.get(any) : "1", any);
					data.getAnyfilter().add(queryFilter);
				}
			}
		}

		FieldTypeFilter fieldFilter = null;
		if (idxfilter != null)
		{
			String[] idxfilters = idxfilter.replaceAll(" ", "").split(",");
			if (idxfilters.length > 0)
			{
				data.setIdxfilter(new HashSet<FieldTypeFilter>());
				Map<String, String> sortMap = parseSortMap(idxfilterindex);
				for (String idx : idxfilters)
				{
					// The same rule applies with idxfilterindex, and a name that is missing from
					// the map gets "1".
					fieldFilter = new FieldTypeFilter(data.getId(), (sortMap
							.get(idx) != null ? sortMap.get(idx) : "1"), idx);
					data.getIdxfilter().add(fieldFilter);
				}
			}
		}
	}

	/**
	 * Parses "name=order" pairs separated by commas.
	 */
	private Map<String, String> parseSortMap(String sort)
	{
		Map<String, String> sortMap = new HashMap<String, String>();
		if (sort != null)
		{
			// Entries without exactly one = are skipped, so "title=2,body,a=b=c" maps only title
			// to 2. A repeated name keeps its last value.
			String[] sortParam = sort.split(",");
			String[] value = null;
			for (String param : sortParam)
			{
				value = param.split("=");
				if (value.length == 2)
				{
					sortMap.put(value[0], value[1]);
				}
			}
			return sortMap;
		}
		return sortMap;
	}

	public String rmAll() throws Exception
	{
		// The flag is set before deleting, so it stays set even if super.rmAll throws.
		RivuDataContext.needreloadschema = true;
		String result = super.rmAll(data);
		// filters detached from the deleted data types, as in editdo
		service.execByHQL("delete from FieldTypeFilter where fieldtypeid is null");
		service.execByHQL("delete from FieldQueryFilter where fieldtypeid is null");
		return result;
	}

	public String edit()
	{
		if (data != null && data.getId() != null)
		{
			data = (DataType) service.getIObjectByPK(DataType.class, data
					.getId());
		}
		return "rv4";
	}

	public String editdo() throws Exception
	{
		if (data != null && data.getId() != null)
		{
			List<DataType> tmpList = service.findAllByCriteria(DetachedCriteria
					.forClass(DataType.class).add(
							Restrictions.eq("name", data.getName())).add(
							Restrictions.not(Restrictions.eq("id", data.getId())))
							);
			if (tmpList.size() > 0)
			{
				return super.sendError("Data Type Name duplication");
			}

			// When anyfilter or idxfilter is null, prepareFilters leaves that set on data as it
			// was submitted.
			prepareFilters();

			service.updateIObject(data);
			DataType dataType;
			// An index loop is used so the cached entry can be replaced in place with set, keeping
			// its position.
			for (int i = 0; i < super.getDataTypeList().size(); i++)
			{
				dataType = super.getDataTypeList().get(i);
				if (data.getId().equals(dataType.getId()))
				{
					super.getDataTypeList().set(i, data);
					break;
				}
			}
			// filters detached from their data type by the update
			service.execByHQL(
					"delete from FieldTypeFilter where fieldtypeid is null");
			service.execByHQL(
					"delete from FieldQueryFilter where fieldtypeid is null");
			RivuDataContext.needreloadschema = true;
		} return "rv1";
	}

	public String rm()
	{
		if (data != null && data.getId() != null)
		{
			// The type is reloaded by id, so the delete is given the stored entity rather than the
			// submitted one.
			data = (DataType) service.getIObjectByPK(data.getClass(), data
					.getId());
			
			service.deleteIObject(data);
			for (DataType dataType : super.getDataTypeList())
			{
				// Drops the cached entry with this id. The break stops the for-each right after
				// remove, before the iterator would advance over the changed list.
				if (data.getId().equals(dataType.getId()))
				{
					super.getDataTypeList().remove(dataType);
					break;
				}
			}
			RivuDataContext.needreloadschema = true;
		}return "rv1";
	}

	/**
	 * @return the dataList
	 */
	public List<DataType> getDataList()
	{
		return dataList;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(List<DataType> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * @return the data
	 */
	public DataType getData()
	{
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(DataType data)
	{
		this.data = data;
	}

	/**
	 * @return the anyfilter
	 */
	public String getAnyfilter()
	{
		return anyfilter;
	}

	/**
	 * @param anyfilter
	 *            the anyfilter to set
	 */
	public void setAnyfilter(String anyfilter)
	{
		this.anyfilter = anyfilter;
	}

	/**
	 * @return the idxfilter
	 */
	public String getIdxfilter()
	{
		return idxfilter;
	}

	/**
	 * @param idxfilter
	 *            the idxfilter to set
	 */
	public void setIdxfilter(String idxfilter)
	{
		this.idxfilter = idxfilter;
	}

	/**
	 * @return the anyfilterindex
	 */
	public String getAnyfilterindex()
	{
		return anyfilterindex;
	}

	/**
	 * @param anyfilterindex
	 *            the anyfilterindex to set
	 */
	public void setAnyfilterindex(String anyfilterindex)
	{
		this.anyfilterindex = anyfilterindex;
	}

	/**
	 * @return the idxfilterindex
	 */
	public String getIdxfilterindex()
	{
		return idxfilterindex;
	}

	/**
	 * @param idxfilterindex
	 *            the idxfilterindex to set
	 */
	public void setIdxfilterindex(String idxfilterindex)
	{
		this.idxfilterindex = idxfilterindex;
	}

}
