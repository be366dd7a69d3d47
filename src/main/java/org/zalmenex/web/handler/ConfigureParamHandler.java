/*
 * Handles creating, editing and deleting ConfigureParam records, and mirrors each change in the
 * list returned by getParamList. list only returns its result. edit loads the record by id for the
 * form, and the other actions return rv5.
 */
package org.zalmenex.web.handler;

import java.util.List;

import org.zalmenex.web.model.ConfigureParam;

public class ConfigureParamHandler extends Handler
{

	private List<ConfigureParam> dataList;

	private ConfigureParam data = new ConfigureParam();

	public ConfigureParamHandler()
	{

	}

	public String list()
	{
		return "success";
	}

	public String add()
	{
		if (data != null)
		{
			service.saveIObject(data);
			getParamList().add(data);
		}
		return "rv5";
	}

	public String edit()
	{
		if (data != null && data.getId() != null)
		{
			data = (ConfigureParam) service.getIObjectByPK(ConfigureParam.class, data.getId());
		}
		return "rv4";
	}

	public String editdo()
	{
		if (data != null && data.getId() != null)
		{
			service.updateIObject(data);
			// The matched entry is removed and the updated data is appended, so the entry moves to
			// the end of the list. The break is needed because the for-each iterator must not
			// advance after the list is modified.
			for (ConfigureParam configure : getParamList())
			{
				if (data.getId().equals(configure.getId()))
				{
					getParamList().remove(configure);
					getParamList().add(data);
					break;
				}
			}
		}
		return "rv5";
	}


	public String rm()
	{
		if (data != null && data.getId() != null)
		{
			service.deleteIObject(data);
			for (ConfigureParam configure : getParamList())
			{
				if (data.getId().equals(configure.getId()))
				{
					// Only the first entry with a matching id is removed, and the loop stops at
					// once for the same iterator reason.
					getParamList().remove(configure);
					break;
				}
			}
		}
		return "rv5";
	}
	
	public String rmAll() throws Exception
	{
		return super.rmAll(data);
	}

	/**
	 * @return the dataList
	 */
	public List<ConfigureParam> getDataList()
	{
		return dataList;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(List<ConfigureParam> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * @return the data
	 */
	public ConfigureParam getData()
	{
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(ConfigureParam data)
	{
		this.data = data;
	}
}
