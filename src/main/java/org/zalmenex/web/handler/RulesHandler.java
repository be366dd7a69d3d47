/*
 * Maintains role rules. Each add, edit or delete goes to the service and is then mirrored in the
 * cached RivuDataContext.rulesList, from which login attaches a rule to a user. Rule names must be
 * unique, ignoring case.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.List;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.Rule;
import org.zalmenex.web.model.User;

public class RulesHandler extends Handler
{
	private Rule data;
	private List<User> dataList;
	private static final long serialVersionUID = 735409773031543251L;

	public String list()
	{
		// Pages User records, not rules, using the page number "p" parsed as an integer.
		dataList = this.service.findByIObjectCType(User.class, Integer.parseInt(super.getP()), PAGE_SIZE_TE);
		return "success";
	}

	public String add()
	{
		return "rv3";
	}

	public String adddo() throws IOException
	{
		if (data == null)
		{
			return "rv1";
		}
		else
		{
			for (Rule rule : super.getRulesList())
			{
				// A name that matches any cached rule, ignoring case, is rejected; for example,
				// "Admin" is refused when "admin" exists.
				if (rule.getName().equalsIgnoreCase(data.getName()))
				{
					return super.sendError("角色名称重复，请重新输入");
				}
			}
		}
		this.service.saveIObject(data);
		// 更新缓存数据
		RivuDataContext.rulesList.add(data);
		return "rv1";
	}

	public String edit()
	{
		if (data == null || data.getId() == null)
		{
			return "rv3";
		}
		data = (Rule) this.service.getIObjectByPK(Rule.class, data.getId());
		return "rv3";
	}

	public String editdo() throws IOException
	{
		if (data == null)
		{
			return "rv1";
		}
		else
		{
			for (Rule rule : super.getRulesList())
			{
				// The edited rule itself is excluded by id, so it may keep its own name or change
				// only its case.
				if (rule.getName().equalsIgnoreCase(data.getName())
						&& !rule.getId().equals(data.getId()))
				{
					return super.sendError("角色名称重复，请重新输入");
				}
			}
		}
		this.service.updateIObject(data);
		// 更新缓存数据
		for (Rule rule : RivuDataContext.rulesList)
		{
			// The cached copy is replaced by the submitted object, which moves it to the end of
			// the list.
			if (rule.getId().equals(data.getId()))
			{
				RivuDataContext.rulesList.remove(rule);
				RivuDataContext.rulesList.add(data);
				break;
			}
		}
		return "rv1";
	}

	public String rm()
	{
		if (data == null)
		{
			return "rv1";
		}
		this.service.deleteIObject(data);
		// 更新缓存数据
		for (Rule rule : RivuDataContext.rulesList)
		{
			// Removal stops at the first id match, and the break keeps the loop from iterating
			// over the changed list.
			if (rule.getId().equals(data.getId()))
			{
				RivuDataContext.rulesList.remove(rule);
				break;
			}
		}
		return "rv1";
	}

	public String rmAll() throws Exception
	{
		// Bulk delete is always refused, with a prompt to select roles first.
		return super.sendError("请选择角色后再进行批量删除");
	}

	public List<User> getDataList()
	{
		return dataList;
	}

	public void setDataList(List<User> dataList)
	{
		this.dataList = dataList;
	}

	public Rule getData()
	{
		return data;
	}

	public void setData(Rule data)
	{
		this.data = data;
	}
}
