/*
 * Backs the site console, which reads and saves the site settings held in RivuContext's RivuSite,
 * tests and stores mail settings, selects a cluster plugin, and lists or uploads icon images.
 * Submitted values arrive in the rivu field, while data holds the site record that
 * service.updateIObject persists. The icon actions share width and range: an image qualifies when
 * both of its sides lie between width - range and width. uploadicon ends by calling geticon, so
 * the view receives a rebuilt iconList after every upload. Changing the index directory updates
 * the site record and raises RivuDataContext.needrestart.
 */
package org.zalmenex.web.handler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.mail.SimpleEmail;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.ClusterPlugin;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.tools.license.LicenseHelper;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.RivuSite;
import org.zalmenex.web.model.RuntimeData;

public class RivusiteHandler extends Handler
{

	/**
	 * Starts as the site record from RivuContext and is the object the save actions persist.
	 */
	private RivuSite data = RivuContext.getRivuSite();
	/**
	 * Holds the submitted console values apart from data, so a requested change can be compared
	 * with the current setting before it is applied.
	 */
	private RivuSite rivu = new RivuSite();
	private List<RivuSite> dataList;
	private java.io.File iconfile;
	private String iconfileContentType;
	private String iconfileFileName;
	private List<String> iconList;
	private String caption;
	/**
	 * Upper bound in pixels for icon width and height; range is how far below that bound a side
	 * may be, so width 48 with range 16 accepts 32 to 48.
	 */
	private int width;
	private int range;

	/**
	 * 说明 : 获取站点信息
	 * <p>
	 * 详细 : 获取站点控制台页面显示部分的信息.
	 * </p>
	 * @return SUCCESS
	 */
	public String list()
	{
		// Only the index location is copied, so the console form shows its current value.
		rivu.setSearchindex(data.getSearchindex());
		return "success";
	}

	/**
	 * 说明 : 配置站点信息
	 * <p>
	 * 详细 : 从控制台保存站点配置信息，如果更改了站点索引存储位置，则保存配置信息，并更改rivu站点存储路径.
	 * </p>
	 * @return "rv1" 返回页面
	 */
	public String setting()
	{
		if (this.rivu != null)
		{

			// Acts only when the submitted path differs, ignoring case, from the current one. An
			// existing non-empty directory is refused; otherwise the directory is created, the new
			// path is set and the restart flag raised. Exceptions are printed and the save still
			// goes ahead.
			if (this.rivu.getSearchindex() != null
					&& rivu != null
					&& !RivuContext.getRivuSite().getSearchindex()
							.equalsIgnoreCase(rivu.getSearchindex()))
			{
				File indexFile = new File(rivu.getSearchindex());
				try
				{
					if (indexFile.exists()
							&& indexFile.listFiles().length != 0)
					{
						return super
								.sendError("Request Change Index Data Dir,But it's not an empty dir , Change Fail.");
					}
					indexFile.mkdirs();
					RivuContext.getRivuSite().setSearchindex(
							this.rivu.getSearchindex());
					RivuDataContext.needrestart = true;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			service.updateIObject(data);
			msg = "Save Sucessfull .";
			return "rv1";
		}
		else
		{
			return "rv1";
		}
	}

	/**
	 * 说明 : 配置邮件信息
	 * <p>
	 * 详细 : 发送测试邮件，成功后保存邮件配置参数。
	 * </p>
	 * @return "rv1" 返回页面
	 */
	public String setmail()
	{
		if (data != null && data.getSmtpserver() != null)
		{
			try
			{
				// The test message is sent from the configured sender address to the same address.
				// The settings are persisted only if sending succeeds, so nothing is saved when
				// the server cannot be reached.
				SimpleEmail email = new SimpleEmail();
				email.setHostName(data.getSmtpserver());
				email.setAuthentication(data.getSmtpuser(),
						data.getSmtppassword());
				email.addTo(data.getMailfrom(), data.getMailfrom());
				email.setFrom(data.getMailfrom(), data.getMailfrom());
				email.setSubject("test");
				email.setMsg("test");
				// 发送邮件
				email.send();
				service.updateIObject(data);
				msg = "Save Sucessfull .";
			}
			catch (Exception e)
			{
				try
				{
					// Returns whatever sendError yields; "rv1" is returned only if writing the
					// error itself fails.
					return super
							.sendError(e.getMessage() != null ? "Mail Error , Message:"
									+ e.getMessage() : "Server Connect Fail");
				}
				catch (IOException e1)
				{
					// empty code 
				}
				return "rv1";
			}
		}
		return "rv1";
	}

	/**
	 * 说明 : 集群设置
	 * <p>
	 * 详细 :.为增加集群设置提供的方法
	 * </p>
	 */
	public void cluster()
	{
		// The group id names an extension point; nothing happens when the id is missing or no
		// extension has that name.
		if (this.rivu != null && this.rivu.getGroupid() != null
				&& RivuDataContext.getExtension(this.rivu.getGroupid()) != null)
		{
			try
			{
				ExtensionPoints plugin = RivuDataContext
						.getExtension(this.rivu.getGroupid());
				Properties property = ParamTools
						.parseParamWidthOutWhiteSpace(plugin.getParameters());
				// On a server instance the plugin must have type "server" and a licence for its
				// class. Then the group id is stored and a missing user id is set to the current
				// time in milliseconds. A new instance of the cluster plugin class becomes
				// RivuDataContext.clusterPlugin before the record is saved.
				if (ClusterContext.isServer)
				{
					if (!"server".equalsIgnoreCase(property
							.getProperty("type")))
					{
						super.sendError("服务运行模式选择错误 , 当前服务不能以集群节点模式运行 . ");
						return;
					}
					boolean check = LicenseHelper.vertifyFunction(plugin
							.getClazz());
					if (check)
					{
						data.setGroupid(this.rivu.getGroupid());
						if (data.getUserid() == null
								|| data.getUserid().length() == 0)
						{
							data.setUserid(String.valueOf(System
									.currentTimeMillis()));
						}
						RuntimeData.setCluster(plugin);
						RivuDataContext.clusterPlugin = (ClusterPlugin) Class
								.forName(
										new RuntimeData().getCluster()
												.getClazz()).newInstance();
						service.updateIObject(data);
					}
					else
					{
						super
								.sendError("服务运行模式选择错误  , 未获得服务集群类型授权");
						return;
					}
				}
				else
				{
					// On a non-server instance, a "node" plugin returns without any change; any
					// other type yields an error.
					if ("node".equalsIgnoreCase(property
							.getProperty("type")))
					{
						return;
					}
					else
					{
						super.sendError("服务运行模式选择错误 , 当前服务不能以集群服务器模式运行.");
						return;
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 说明 : 读取当前请求的服务端口
	 */
	public void updatePort()
	{
		request.getServerPort();
	}

	/**
	 * 说明 : 获取图片信息列表
	 * <p>
	 * 详细 : 获取默认上传路径下宽高在 width-range 到 width 之间的图片路径列表.
	 * </p>
	 * @return "success" 返回页面
	 */
	public String geticon()
	{
		// The upload path is resolved through the servlet context, and each listed entry is that
		// same configured path plus "/" plus the file name. A missing directory gives an empty
		// list, and files ImageIO cannot decode or read are skipped.
		File iconDir = new File(this.request.getSession().getServletContext()
				.getRealPath(
						RivuDataContext.getSearch()
								.getDefaultuploadimagepath()));
		File[] iconFile = iconDir.listFiles();
		iconList = new ArrayList<String>();
		if (iconFile != null)
		{
			StringBuffer strb = new StringBuffer();
			for (File icon : iconFile)
			{
				strb = new StringBuffer();
				BufferedImage buffer;
				try
				{
					buffer = ImageIO.read(icon);
					if (buffer != null
							&& buffer.getWidth() <= width
							&& buffer.getWidth() >= width - range
							&& buffer.getHeight() >= width - range
							&& buffer.getHeight() <= width)
					{
						iconList.add(strb
								.append(RivuDataContext.getSearch()
										.getDefaultuploadimagepath())
								.append("/").append(icon.getName())
								.toString());
					}
				}
				catch (IOException e)
				{
					// empty code 
				}
			}
			return "success";
		}
		else
		{
			return "success";
		}
	}

	/**
	 * 说明 : 上传图片部分
	 * <p>
	 * 详细 : 校验文件类型、大小与宽高后,保存到默认存储路径.
	 * </p>
	 * @return "success" 返回页面
	 */
	public String uploadicon() throws IOException
	{
		// Requires an image content type and a name ending in gif, jpg, jpeg, png or bmp, ignoring
		// case; otherwise msg reports that the file is not an image.
		if (iconfile != null && iconfileContentType != null
				&& iconfileContentType.indexOf("image") >= 0
				&& iconfileFileName.toLowerCase().matches(".*\\.(gif|jpe?g|png|bmp)"))
		{
			// The file must be under 51,200 bytes, must decode as an image and must fit the same
			// width and range window that geticon uses.
			if (iconfile.length() < 50 * 1024)
			{
				BufferedImage buffer = ImageIO.read(iconfile);
				if (buffer == null)
				{
					msg = "Not Image File";
				}
				else if (buffer.getWidth() <= width
						&& buffer.getWidth() >= width - range
						&& buffer.getHeight() <= width
						&& buffer.getHeight() >= width - range)
				{
					try
					{
						InputStream input = new FileInputStream(iconfile);
						// The buffer is sized to the whole file, which the size check keeps below
						// 50K, and it is written in a single call; any exception is printed and
						// msg is left unchanged.
						byte iconData[] = new byte[(int) iconfile.length()];
						// 只取文件名部分，避免写到上传目录之外
						File iconDir = new File(this.request.getSession().getServletContext()
								.getRealPath(RivuDataContext.getSearch().getDefaultuploadimagepath()));
						// the upload folder is not shipped; the first icon creates it
						iconDir.mkdirs();
						OutputStream out = new FileOutputStream(new File(iconDir,
								new File(iconfileFileName).getName()));
						input.read(iconData);
						out.write(iconData);
						input.close();
						out.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					msg = "Image File Width Or Height Out Of Range : " + width
							+ " To " + (width - range);
				}
			}
			else
			{
				msg = "Image File Size Must less Than 50K";
			}
		}
		else
		{
			msg = "Not Image File";
		}
		// Whatever the outcome, the icon list is rebuilt so that the page shows the directory's
		// current contents.
		return geticon();
	}

	public String facetIcon()
	{
		return "success";
	}

	public String facetIconSave()
	{
		return "success";
	}

	public RivuSite getData()
	{
		return data;
	}

	public void setData(RivuSite data)
	{
		this.data = data;
	}

	public List<RivuSite> getDataList()
	{
		return dataList;
	}

	public void setDataList(List<RivuSite> dataList)
	{
		this.dataList = dataList;
	}

	public String rmAll() throws Exception
	{
		return super.rmAll(data);
	}

	@Override
	public String getMsg()
	{
		return msg;
	}

	public RivuSite getRivu()
	{
		return rivu;
	}

	public void setRivu(RivuSite rivu)
	{
		this.rivu = rivu;
	}

	public java.io.File getIconfile()
	{
		return iconfile;
	}

	public void setIconfile(java.io.File iconfile)
	{
		this.iconfile = iconfile;
	}

	public String getIconfileContentType()
	{
		return iconfileContentType;
	}

	public void setIconfileContentType(String iconfileContentType)
	{
		this.iconfileContentType = iconfileContentType;
	}

	public String getIconfileFileName()
	{
		return iconfileFileName;
	}

	public void setIconfileFileName(String iconfileFileName)
	{
		this.iconfileFileName = iconfileFileName;
	}

	public String getCaption()
	{
		return caption;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public List<String> getIconList()
	{
		return iconList;
	}

	public void setIconList(List<String> iconList)
	{
		this.iconList = iconList;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getRange()
	{
		return range;
	}

	public void setRange(int range)
	{
		this.range = range;
	}
}
