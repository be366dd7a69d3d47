/*
 * Web actions for plugin extension points: listing, uploading image or jar resources, and
 * creating, editing and deleting extension point records. Before saving, create and edit check
 * that the name is unique, that the class loads and implements the interface for its extension
 * type, and that a Plugin class gets every parameter it declares. After saving, the shared
 * extension point list is updated and RivuDataContext.processExtensionPointMap() rebuilds from it,
 * and the class is put into RivuContext.resourceMap under its "type" parameter. getPluginParam
 * pairs a point's declared parameters with values saved on a TableProperties.
 */
package org.zalmenex.web.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.solr.analysis.BaseTokenizerFactory;
import org.apache.solr.analysis.TokenFilterFactory;
import org.apache.solr.schema.FieldType;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.BasePermissions;
import org.zalmenex.plugin.ClusterPlugin;
import org.zalmenex.plugin.DataProcess;
import org.zalmenex.plugin.NullInterface;
import org.zalmenex.plugin.Param;
import org.zalmenex.plugin.Parameter;
import org.zalmenex.plugin.Plugin;
import org.zalmenex.plugin.RivuAnalyzer;
import org.zalmenex.plugin.RivuParser;
import org.zalmenex.plugin.ScorePlugin;
import org.zalmenex.plugin.Search;
import org.zalmenex.plugin.TextProcess;
import org.zalmenex.resource.Resource;
import org.zalmenex.solr.Schema;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.PluginParam;
import org.zalmenex.web.model.TableProperties;
import org.zalmenex.web.model.TableTask;
import org.springframework.beans.BeanUtils;

/**
 * 插件扩展点
 */
public class ExtensionHandler extends Handler {
	private List<ExtensionPoints> dataList;

	/**
	 * Starts as an empty ExtensionPoints, so list() and typelist() find it non-null even when no
	 * request value is bound.
	 */
	private ExtensionPoints data = new ExtensionPoints();

	private List<Param> pluginParamList;

	private TableTask table;

	private TableProperties tp;

	/**
	 * Uploaded file, described by resourceContentType and resourceFileName.
	 */
	private File resource;

	private String resourceContentType;

	private String resourceFileName;

	/**
	 * Path of the stored image relative to the context path, set by resource().
	 */
	private String iconpath;

	private String caption;

	public String list() {
		// A null or empty extension type lists every extension point without filtering.
		if (data != null && data.getExtensiontype() != null
				&& !data.getExtensiontype().equals("")) {
			dataList = service.findPageByCriteria(DetachedCriteria.forClass(
					ExtensionPoints.class).add(
					Restrictions.eq("extensiontype", data.getExtensiontype())),
					PAGE_SIZE_TE, Integer.parseInt(super.getP()));
		} else {
			dataList = service.findByIObjectCType(ExtensionPoints.class,
					Integer.parseInt(super.getP()), PAGE_SIZE_TE);
		}
		return "success";
	}

	/**
	 * Lists every extension point whatever type data holds; data only has to be non-null.
	 */
	public String typelist() {
		if (data != null) {
			dataList = service.findByIObjectCType(ExtensionPoints.class,
					Integer.parseInt(super.getP()), PAGE_SIZE_TE);
		}
		return "rv6";
	}

	/**
	 * A content type containing "image" selects the image rules: size limit plus a gif, jpg, jpeg,
	 * png or bmp name. Any other upload must be a .jar within the jar size limit. Failures only
	 * set msg, and the result is "success" in every case.
	 */
	public String resource() throws Exception {
		if (resource != null) {
			if (resourceContentType != null
					&& resourceContentType.indexOf("image") >= 0) {
				if (resource.length() > RivuDataContext.getSearch()
						.getUploadimagesize()) {
					msg = new StringBuilder(
							"Upload Resource Failed , Image File size must be less than ")
							.append(
									RivuDataContext.getSearch()
											.getUploadimagesize()).toString();
				} else if (resourceFileName != null
						&& resourceFileName.toLowerCase().matches(".*\\.(gif|jpe?g|png|bmp)")) {
					// The whole upload is held in memory before the copy is written.
					byte[] bytes = new byte[(int) resource.length()];
					FileInputStream input = new FileInputStream(resource);
					input.read(bytes);
					input.close();
					StringBuffer strb = new StringBuffer().append(
							RivuDataContext.getSearch()
									.getDefaultuploadimagepath())
							.append("/");
					// The stored name is the current time in milliseconds plus the original
					// extension in its original case, e.g. photo.PNG at millisecond 123456 becomes
					// <imagepath>/123456.PNG.
					strb.append(new Date().getTime()).append(
							resourceFileName.substring(resourceFileName
									.lastIndexOf(".")));
					iconpath = strb.toString();
					File imageFile = new File(RivuContext.getContextPath()
							+ strb.toString());
					// The upload folders are not part of the web application, so the first upload makes them.
					imageFile.getParentFile().mkdirs();
					// An existing file of that name is left untouched, and iconpath still points
					// to it.
					if (!imageFile.exists()) {
						FileOutputStream output = new FileOutputStream(
								imageFile);
						output.write(bytes);
						output.close();
					}
				} else {
					msg = "Resource Upload Failed ,Invalid File name.";
				}
			} else if (resourceFileName != null
					&& resourceFileName.toLowerCase().endsWith(".jar")) {
				if (resource.length() > RivuDataContext.getSearch()
						.getUploadjarsize()) {
					msg = new StringBuilder(
							"Upload Resource Failed , Jar File size must be less than ")
							.append(
									RivuDataContext.getSearch()
											.getUploadjarsize()).toString();
				} else if (resourceFileName != null
						&& resourceFileName.toLowerCase().lastIndexOf(".") >= 0) {
					byte[] bytes = new byte[(int) resource.length()];
					FileInputStream input = new FileInputStream(resource);
					input.read(bytes);
					input.close();
					StringBuffer strb = new StringBuffer().append(
							RivuDataContext.getSearch().getDefaultuploadjarpath())
							.append("/");
					// Only the last segment of the supplied name is kept, e.g. "lib/a.jar" becomes
					// "a.jar".
					strb.append(new File(resourceFileName).getName());
					File jarFile = new File(RivuContext.getContextPath()
							+ strb.toString());
					File jarDir = new File(RivuContext.getContextPath()
							+ RivuDataContext.getSearch().getDefaultuploadjarpath());
					jarDir.mkdirs();
					// The target's canonical parent must equal the canonical jar directory, so a
					// name resolving anywhere else is rejected.
					if (!jarDir.getCanonicalFile().equals(
							jarFile.getCanonicalFile().getParentFile())) {
						msg = "Resource Upload Failed ,Invalid File name.";
					} else if (!jarFile.exists()) {
						FileOutputStream output = new FileOutputStream(jarFile);
						output.write(bytes);
						output.close();
					} else {
						msg = "Resource Upload Failed ,This File exists.";
					}
				}
			} else {
				msg = "Resource Upload Failed ,Invalid File name.";
			}
		}
		return "success";
	}
	/**
	 * 添加插件扩展
	 */
	public String add() throws Exception {
		if (data != null) {
			// Any stored extension point with the same name rejects the request.
			if (service.findAllByCriteria(
					DetachedCriteria.forClass(ExtensionPoints.class).add(
							Restrictions.eq("name", data.getName()))).size() > 0) {
				return super.sendError("Extension Point Name duplication");
			} else {
				try {
					// If the class cannot be loaded, or any later step throws, control goes to the
					// catch below and the error is reported as a missing class.
					if (!valiInterface(Class.forName(data.getClazz()), data
							.getExtensiontype())) {
						return super.sendError(data.getClazz()
								+ " Must instance of "
								+ getInterface(data.getExtensiontype())
								+ " , please check");
					}
					String message = valiParam(
							Class.forName(data.getClazz()), data
									.getParameters());
					if (message != null) {
						return super.sendError(message);
					}
					// A task extension must carry a "type" parameter, the key used for the
					// resourceMap registration below.
					if (data.getExtensiontype().equals("task")) {
						Properties properties = ParamTools.parseParam(data
								.getParameters());
						if (properties.get("type") == null) {
							return super
									.sendError("Crawl Task must have a parameter \"type\"");
						}
					}
					if (data.getExtensiontype().equals("jdbc")) {
						Properties properties = ParamTools.parseParam(data
								.getParameters());
						if (properties.get("url") == null) {
							return super
									.sendError("JDBC驱动必须要有一个url属性");
						}
					}
					// The record is saved before the shared list changes, and
					// processExtensionPointMap() runs only after the new point is in that list.
					service.saveIObject(data);
					super.getExtensionPoints().add(data);
					RivuDataContext.processExtensionPointMap();
					Properties properties = ParamTools.parseParam(data
							.getParameters());
					// This registration runs for every extension type, not only task, keyed by
					// whatever "type" the parameters hold.
					RivuContext.resourceMap.put((String) properties.get("type"),
							Class.forName(data.getClazz()));
				} catch (Exception e) {
					e.printStackTrace();
					return super.sendError("Class " + data.getClazz()
							+ " Not Found,Message:" + e);
				}
			}
		}
		return "rv1";
	}

	/**
	 * 验证扩展点类型是否实现扩展点接口
	 * 
	 * @param clazz
	 * @param type
	 * @return boolean
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	private boolean valiInterface(Class clazz, String type)
			throws InstantiationException, IllegalAccessException {
		// True when clazz is the interface returned by getInterface or a subtype of it; an unknown
		// type is checked against NullInterface.
		return BeanUtils.isAssignable(getInterface(type), clazz);
	}
	/**
	 * 如果类是Plugin接口就验证配置参数一致
	 * 
	 * @param clazz
	 * @param parameter
	 * @return String
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("deprecation")
	private String valiParam(Class clazz, String parameter)
			throws InstantiationException, IllegalAccessException {
		// Only Plugin classes are instantiated, which needs an accessible no-argument constructor.
		// The first declared parameter missing from the whitespace-stripped parameter text is
		// reported, and null means all are present.
		Properties property = ParamTools.parseParamWidthOutWhiteSpace(parameter);
		if (BeanUtils.isAssignable(Plugin.class, clazz)) {
			Plugin plugin = (Plugin) clazz.newInstance();
			List<Parameter> params = plugin.getParams();
			for (Parameter param : params) {
				if (property.get(param.getName()) == null) {
					return "缺少参数，参数名称:" + param.getName() + " 参数说明:"
							+ param.getDesc();
				}
			}
		}
		return null;
	}

	/**
	 * 不同的扩展点类型返回不同的接口类
	 * 
	 * @param type
	 * @return Class
	 */
	private Class getInterface(String type) {
		// Both "resource" and "task" require Resource. Any string not listed, "jdbc" included,
		// yields NullInterface.
		if ("dataprocess".equals(type)) {
			return DataProcess.class;
		} else if ("driver".equals(type)) {
			return Driver.class;
		} else if ("fieldtype".equals(type)) {
			return FieldType.class;
		} else if ("analyzer".equals(type)) {
			return RivuAnalyzer.class;
		} else if ("tokenizer".equals(type)) {
			return BaseTokenizerFactory.class;
		} else if ("filter".equals(type)) {
			return TokenFilterFactory.class;
		} else if ("resource".equals(type)) {
			return Resource.class;
		} else if ("fileparse".equals(type)) {
			return RivuParser.class;
		} else if ("task".equals(type)) {
			return Resource.class;
		} else if ("schema".equals(type)) {
			return Schema.class;
		} else if ("textprocess".equals(type)) {
			return TextProcess.class;
		} else if ("search".equals(type)) {
			return Search.class;
		} else if ("auth".equals(type)) {
			return AuthBase.class;
		}else if ("permissions".equals(type)) {
			return BasePermissions.class;
		}else if ("cluster".equals(type)) {
			return ClusterPlugin.class;
		}else if ("score".equals(type)) {
			return ScorePlugin.class;
		}
		return NullInterface.class;
	}

	public String edit() {
		if (data != null && data.getId() != null) {
			data = (ExtensionPoints) service.getIObjectByPK(
					ExtensionPoints.class, data.getId());
		}
		return "rv4";
	}

	public String editdo() throws Exception {
		if (data != null && data.getId() != null) {
			// The name check leaves out the record being edited, so keeping its own name passes.
			if (service.findAllByCriteria(
					DetachedCriteria.forClass(ExtensionPoints.class).add(
							Restrictions.eq("name", data.getName())).add(
							Restrictions.not(Restrictions
									.eq("id", data.getId())))).size() > 0) {
				return super.sendError("Extension Point Name duplication");
			} else {
				try {
					if (!valiInterface(Class.forName(data.getClazz()), data
							.getExtensiontype())) {
						return super.sendError(data.getClazz()
								+ " Must instance of "
								+ getInterface(data.getExtensiontype())
								+ " , please check");
					}
					String message = valiParam(
							Class.forName(data.getClazz()), data
									.getParameters());
					if (message != null) {
						return super.sendError(message);
					}
					if (data.getExtensiontype().equals("task")) {
						Properties properties = ParamTools.parseParam(data
								.getParameters());
						if (properties.get("type") == null) {
							return super
									.sendError("Crawl Task must have a parameter \"type\"");
						}
						// For a task, any entry under its type is dropped from
						// RivuDataContext.resourceMap before the class is put into
						// RivuContext.resourceMap below.
						if (RivuDataContext.resourceMap.get(properties
								.get("type")) != null) {
							RivuDataContext.resourceMap.remove(properties
									.get("type"));
						}
					}
					if (data.getExtensiontype().equals("jdbc")) {
						Properties properties = ParamTools.parseParam(data
								.getParameters());
						if (properties.get("url") == null) {
							return super
									.sendError("JDBC驱动必须要有一个url属性");
						}
					}
					service.updateIObject(data);
					Properties properties = ParamTools.parseParam(data
							.getParameters());
					RivuContext.resourceMap.put((String) properties.get("type"),
							Class.forName(data.getClazz()));
					// The shared list's copy is replaced by the edited object, and the loop breaks
					// right after the list changes, so iteration does not go on over the modified
					// list.
					for (ExtensionPoints point : super.getExtensionPoints()) {
						if (data.getId().equals(point.getId())) {
							super.getExtensionPoints().remove(point);
							super.getExtensionPoints().add(data);
							// The edited point's extension list is cleared before
							// processExtensionPointMap() rebuilds from the shared list.
							data.setExtensionList(null);
							RivuDataContext.processExtensionPointMap();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return super.sendError("Class " + data.getClazz()
							+ " Not Found,Message:" + e);
				}
			}
		}
		return "rv1";
	}

	public String rm() {
		if (data != null && data.getId() != null) {
			service.deleteIObject(data);
			// The matching point is removed from the shared list and the map is rebuilt. If no
			// point matches, the map is not rebuilt.
			for (ExtensionPoints point : super.getExtensionPoints()) {
				if (data.getId().equals(point.getId())) {
					super.getExtensionPoints().remove(point);
					RivuDataContext.processExtensionPointMap();
					break;
				}
			}
		}
		return "rv1";
	}

	public String inputParam() {
		if (data != null && data.getId() != null) {
			// Reloads the full record by id for the parameter form.
			data = (ExtensionPoints) service.getIObjectByPK(data.getClass(),
					data.getId());
		}
		return "success";
	}

	public String getPluginParam() {
		if (data != null && data.getId() != null) {
			data = (ExtensionPoints) service.getIObjectByPK(data.getClass(),
					data.getId());
			if (tp != null && tp.getId() != null) {
				tp = (TableProperties) service.getIObjectByPK(tp.getClass(), tp
						.getId());
			}
			// A fresh list is built on each call, so parameters from an earlier call never carry
			// over.
			pluginParamList = new ArrayList<Param>();
			Properties properties = getPluginParam(tp);
			// Parameter text splits on ASCII or full-width commas and line breaks. Only name=value
			// entries whose value holds a quote become Params, with quotes stripped. E.g.
			// size="10" gives a Param from size, 10 and tp's saved value for size, or null if
			// none.
			for (String param : data.getParameters().split("[,，\r\n]")) {
				String[] parse = param.split("=");
				if (parse.length == 2
						&& (parse[1].indexOf("\"") >= 0 || parse[1]
								.indexOf("'") >= 0)) {
					pluginParamList.add(new Param(parse[0], parse[1].replaceAll(
							"['\"]", ""), properties.getProperty(parse[0])));
				}
			}

			// The table task is reloaded only when an id is bound, and it is not used to build the
			// parameter list.
			if (table != null && table.getId() != null) {
				table = (TableTask) service.getIObjectByPK(table.getClass(),
						table.getId());
			}
			return "success";
		}
		return "success";
	}

	/**
	 * Collects each plugin param of tp with a non-null name and value; a null tp or param list
	 * yields empty Properties.
	 */
	private Properties getPluginParam(TableProperties tp) {
		Properties properties = new Properties();
		if (tp != null && tp.getPluginparam() != null) {
			for (PluginParam pluginParam : tp.getPluginparam()) {
				if (pluginParam != null && pluginParam.getName() != null
						&& pluginParam.getValue() != null) {
					properties.put(pluginParam.getName(), pluginParam
							.getValue());
				}
			}
			return properties;
		}
		return properties;
	}

	public String rmAll() throws Exception {
		return super.rmAll(this.data);
	}

	public List<ExtensionPoints> getDataList() {
		return dataList;
	}

	public void setDataList(List<ExtensionPoints> dataList) {
		this.dataList = dataList;
	}

	public ExtensionPoints getData() {
		return data;
	}

	public void setData(ExtensionPoints data) {
		this.data = data;
	}

	public List<Param> getPluginParamList() {
		return pluginParamList;
	}

	public void setPluginParamList(List<Param> pluginParamList) {
		this.pluginParamList = pluginParamList;
	}

	public TableTask getTable() {
		return table;
	}

	public void setTable(TableTask table) {
		this.table = table;
	}

	public TableProperties getTp() {
		return tp;
	}

	public void setTp(TableProperties tp) {
		this.tp = tp;
	}

	public File getResource() {
		return resource;
	}

	public void setResource(File resource) {
		this.resource = resource;
	}

	public String getResourceContentType() {
		return resourceContentType;
	}

	public void setResourceContentType(String resourceContentType) {
		this.resourceContentType = resourceContentType;
	}

	public String getResourceFileName() {
		return resourceFileName;
	}

	public void setResourceFileName(String resourceFileName) {
		this.resourceFileName = resourceFileName;
	}

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
