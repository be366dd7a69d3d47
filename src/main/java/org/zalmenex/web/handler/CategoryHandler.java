/*
 * Manages Category records through the service and keeps RivuDataContext.categoryList, a shared
 * in-memory list, in step with the database. add appends the saved category, editdo replaces the
 * matching list entry, rm removes it, and rmAll reloads the whole list after deleting. Facet
 * settings (field, query and date) are edited on their own: editFacet shows the cached category
 * and saveFacet writes the three facet values onto the cached object and persists it. editdo
 * copies the cached facets onto the submitted data, so a general edit leaves the facets as they
 * were.
 */
package org.zalmenex.web.handler;

import java.util.List;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.Category;

public class CategoryHandler extends Handler
{

	private static final long serialVersionUID = 1L;

	private List<Category> dataList;

	private Category data = new Category();

	private Category codedata = new Category();

	/**
	 * These three fields are references to the shared RivuDataContext lists, not copies, and are
	 * exposed for the facet form.
	 */
	private List<String> facetfieldList = RivuDataContext.factList;

	private List<String> facetqueryList = RivuDataContext.factQueryList;

	private List<String> facetdateList = RivuDataContext.factDateList;

	public CategoryHandler()
	{
	}

	public String list()
	{
		if (data != null)
		{
			dataList = service.findByIObjectCType(Category.class, Integer
					.parseInt(super.getP()), PAGE_SIZE_TE);
		}
		return "success";
	}

	public String add() throws Exception
	{
		if (data != null)
		{
			service.saveIObject(data);
			RivuDataContext.categoryList.add(data);
		}
		return "rv1";
	}

	public String edit()
	{
		if (data != null && data.getId() != null)
		{
			data = (Category) service.getIObjectByPK(Category.class, data
					.getId());
		}
		return "rv4";
	}

	public String editdo() throws Exception
	{
		if (data != null && data.getId() != null)
		{
			// i tracks the position of the current element, so the matched entry can be replaced
			// in place with set.
			int i=0;
			// The database is updated only inside the match, so if no cached category has this id,
			// nothing is saved.
			for (Category category : RivuDataContext.categoryList)
			{
				if (category.getId().equals(data.getId()))
				{
					
					// Copies the cached facet values onto data before the update, so this edit
					// keeps whatever saveFacet last stored.
					data.setFacetdate(category.getFacetdate());
					data.setFacetfield(category.getFacetfield());
					data.setFacetquery(category.getFacetquery());
					
					service.updateIObject(data);
					RivuDataContext.categoryList.set(i, data);
					break;
				}
				i++;
			}
		}
		return "rv1";
	}

	public String editFacet()
	{
		if (data != null && data.getId() != null)
		{
			for (Category category : RivuDataContext.categoryList)
			{
				if (category.getId().equals(data.getId()))
				{
					// data becomes the cached object itself, so the page shows the facets as they
					// are held in memory.
					data = category;
					break;
				}
			}
		}
		return "success";
	}

	public String saveFacet()
	{
		if (data != null && data.getId() != null)
		{
			for (Category category : RivuDataContext.categoryList)
			{
				if (category.getId().equals(data.getId()))
				{
					// The cached entry is changed in place and then persisted, so its other fields
					// keep their cached values rather than the submitted ones.
					category.setFacetfield(data.getFacetfield());
					category.setFacetquery(data.getFacetquery());
					category.setFacetdate(data.getFacetdate());
					data = category;
					service.updateIObject(data);
					break;
				}
			}
		}

		return "success";
	}

	public String rmAll() throws Exception
	{
		String result = super.rmAll(data);
		// RivuDataContext.rmCache keeps no categories, so the cache is read again.
		RivuDataContext.categoryList.clear();
		RivuDataContext.categoryList.addAll(service.findAllByIObjectCType(Category.class));
		return result;
	}

	public String rm()
	{
		if (data != null && data.getId() != null)
		{
			// After the delete, the loop drops the list entry with the same id. The break right
			// after remove stops the for-each iterator before it would advance over the changed
			// list.
			service.deleteIObject(data);
			for (Category category : RivuDataContext.categoryList)
			{
				if (category.getId().equals(data.getId()))
				{
					RivuDataContext.categoryList.remove(category);
					break;
				}
			}
		}
		return "rv1";
	}

	/**
	 * @return the dataList
	 */
	public List<Category> getDataList()
	{
		return dataList;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(List<Category> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * @return the data
	 */
	public Category getData()
	{
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(Category data)
	{
		this.data = data;
	}

	/**
	 * @return the codedata
	 */
	public Category getCodedata()
	{
		return codedata;
	}

	/**
	 * @param codedata
	 *            the codedata to set
	 */
	public void setCodedata(Category codedata)
	{
		this.codedata = codedata;
	}

	/**
	 * @return the facetfieldList
	 */
	public List<String> getFacetfieldList()
	{
		return facetfieldList;
	}

	/**
	 * @param facetfieldList
	 *            the facetfieldList to set
	 */
	public void setFacetfieldList(List<String> facetfieldList)
	{
		this.facetfieldList = facetfieldList;
	}

	/**
	 * @return the facetqueryList
	 */
	public List<String> getFacetqueryList()
	{
		return facetqueryList;
	}

	/**
	 * @param facetqueryList
	 *            the facetqueryList to set
	 */
	public void setFacetqueryList(List<String> facetqueryList)
	{
		this.facetqueryList = facetqueryList;
	}

	/**
	 * @return the facetdateList
	 */
	public List<String> getFacetdateList()
	{
		return facetdateList;
	}

	/**
	 * @param facetdateList
	 *            the facetdateList to set
	 */
	public void setFacetdateList(List<String> facetdateList)
	{
		this.facetdateList = facetdateList;
	}

}
