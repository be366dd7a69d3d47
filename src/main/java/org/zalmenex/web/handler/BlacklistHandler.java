package org.zalmenex.web.handler;

import java.util.List;

import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.Blacklist;

public class BlacklistHandler extends Handler
{

	private static final long serialVersionUID = 1L;

	private List<Blacklist> dataList;

	private Blacklist data = new Blacklist();

	public String list()
	{
		if (data != null)
		{
			// The page number comes from getP through Integer.parseInt, so a non-numeric page
			// value throws NumberFormatException.
			dataList = service.findByIObjectCType(Blacklist.class, Integer
					.parseInt(super.getP()), PAGE_SIZE_TE);
		}
		return "success";
	}

	public String add() throws Exception
	{
		if (data != null)
		{
			// the loopback address is never blacklisted
			if (!data.getIpstart().trim().equals("127.0.0.1")
					&& !data.getIpend().trim().equals("127.0.0.1"))
			{
				// Unlike editdo, add does not compare start and end, and a skipped loopback range
				// still returns rv1 with no error.
				service.saveIObject(data);
			}
		}
		return "rv1";
	}

	public String edit()
	{
		if (data != null && data.getId() != null)
		{
			data = (Blacklist) service.getIObjectByPK(Blacklist.class, data
					.getId());
		}
		return "rv4";
	}

	public String editdo() throws Exception
	{
		if (data != null && data.getId() != null
				&& !data.getIpstart().trim().equals("127.0.0.1")
				&& !data.getIpend().trim().equals("127.0.0.1"))
		{
			// The comparison is strict, so a range whose start and end are equal also gets the
			// error.
			if(RivuTools.ipToLong(data.getIpstart()) < RivuTools.ipToLong(data.getIpend())){
				service.updateIObject(data);
			}
			else{
				return super.sendError("Start ip must be before End IP");
			}
		}
		else{
			// Reached when data or its id is missing, or when either end is 127.0.0.1.
			return super.sendError("Start ip and End IP can not be empty, and can not be 127.0.0.1");
		}
		return "rv1";
	}

	public String rmAll() throws Exception
	{
		return super.rmAll(data);
	}

	public String rm()
	{
		if (data != null && data.getId() != null)
		{
			service.deleteIObject(data);
		}
		return "rv1";
	}

	/**
	 * @return the dataList
	 */
	public List<Blacklist> getDataList()
	{
		return dataList;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(List<Blacklist> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * @return the data
	 */
	public Blacklist getData()
	{
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(Blacklist data)
	{
		this.data = data;
	}

}
