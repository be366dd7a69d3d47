/*
 * Manages search themes stored as SearchProject records. It lists them by page, adds and edits
 * them with a name-uniqueness check, marks one as active, removes them, and installs a theme from
 * an uploaded jar. Installing reads a setup XML and a preview image from the jar and builds a
 * record from the XML. It then saves the record, extracts the other entries under a theme
 * directory named by the derived code, hands jars in its lib folder to the shared class loader,
 * and checks that each declared action class loads. The in-memory RivuDataContext.themesList is
 * kept alongside the database: upload adds to it, rm removes from it, and active changes statuses
 * through it.
 */
package org.zalmenex.web.handler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.xpath.XPathConstants;

import org.apache.solr.common.util.DOMUtil;
import org.apache.solr.core.Config;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.SearchProject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProjectHandler extends Handler {

	private static final long serialVersionUID = 1L;

	private List<SearchProject> dataList;
	
	private SearchProject data;
	
	private File theme;
	
	private String contentType;
	
	private String fileName;
	
	private String imageFileName;
	
	private String caption;
	
	public String list() {
		// A page string made only of digits, such as "3", selects that page; any other value falls
		// back to page 1.
		this.dataList = service.findByIObjectCType(SearchProject.class, p.matches("[\\d]+")?Integer.parseInt(p):1, PAGE_SIZE_TE);
		return "success";
	}
	public String add() throws IOException {
		// When no data is bound, nothing is saved and the action still returns rv1.
		if(null != data) {
			// Only the name is compared against existing records.
			List<SearchProject> dataList = service.findAllByCriteria(DetachedCriteria.forClass(SearchProject.class).add(Restrictions.eq("name", data.getName())));
			if(dataList.size() > 0) {
				return super.sendError("Project Name Or code duplication");
			}
			service.saveIObject(data);
		}
		return "rv1";
	}
	
	public String active() {
		if(null != data && null != data.getId()) {
			// Leaves at most one theme active. The theme with the matching id gets status "1", and
			// any other theme that was "1" is set to "0", with each change persisted. Only themes
			// in the in-memory list are touched, so an id absent from the list deactivates every
			// active theme.
			for(SearchProject theme : RivuDataContext.themesList) {
				if(data.getId().equals(theme.getId())) {
					theme.setStatus("1");
					service.updateIObject(theme);
				} else {
					if("1".equals(theme.getStatus())) {
						theme.setStatus("0");
						service.updateIObject(theme);
					}
				}
			}
			return "rv1";
		}
		return "rv1";
	}
	
	public String upload() throws IOException {
		if(null != theme) {
			JarFile jar = new JarFile(theme);
			try {
				// The preview image is required and its absence stops the install. When the setup
				// XML is absent, the method returns success without setting a message.
				ZipEntry entry = jar.getEntry(RivuDataContext.THEME_SETUP_XML);
				ZipEntry previewEntry = jar.getEntry(RivuDataContext.THEME_PREVIEW_IMAGE);
				if(previewEntry == null) {
					this.msg = "Preview Image not Exist , Install Failed.";
					return "success";
				}
				if(entry!=null) {
					InputStream input = jar.getInputStream(entry);
					byte[] setup = new byte[1024];
					int len = 0;
					StringBuffer strb = new StringBuffer();
					// The setup XML is read fully into a string using the platform default
					// charset. It is then rewrapped as a byte stream for the Solr Config parser,
					// built on the "search" core's resource loader with paths rooted at /theme/.
					while((len = input.read(setup))>0) {
						strb.append(new String(setup, 0, len));
					}
					input.close();
					ByteArrayInputStream setupResource = new ByteArrayInputStream(strb.toString().getBytes());
					Config setupXml = new Config(RivuContext.getCoreContainer().getCore("search").getSolrConfig().getResourceLoader(),"theme",new InputSource(setupResource),"/theme/");
					data = new SearchProject();
					data.setName(setupXml.get("/theme/@name"));
					// Name, version, author, url and description are each cut to at most 200
					// characters.
					data.setName(data.getName().length()>200?data.getName().substring(0, 200):data.getName());
					// The code is the name with every non-word character removed, so "My Theme-2"
					// becomes "MyTheme2". It later names the theme's directory.
					data.setCode(data.getName().replaceAll("[^\\w]*", ""));
					data.setVersion(setupXml.get("/theme/@version","V1.0"));
					data.setVersion(data.getVersion().length()>200?data.getVersion().substring(0, 200):data.getVersion());
					data.setAuthor(setupXml.get("/theme/author"));
					data.setAuthor(data.getAuthor().length()>200?data.getAuthor().substring(0, 200):data.getAuthor());
					data.setThemeurl(setupXml.get("/theme/url"));
					data.setThemeurl(data.getThemeurl().length()>200?data.getThemeurl().substring(0, 200):data.getThemeurl());
					data.setDescription(setupXml.get("/theme/description"));
					data.setDescription(data.getDescription().length()>200?data.getDescription().substring(0, 200):data.getDescription());
					
					String expression = "/theme/action/class";
					// Each /theme/action/class element adds "name:classname" to a comma-separated
					// list, taking the class from the element's first child text. A missing name
					// attribute falls back to DEFAULT_CLASS_NAME, so two elements might give
					// "a:x.A,b:x.B".
					NodeList nodes = (NodeList) setupXml.getXPath().evaluate(expression, setupXml.getDocument(), XPathConstants.NODESET);
					StringBuffer clazzBuffer = new StringBuffer();
					for (int i = 0; i < nodes.getLength(); i++) {
						Node node = nodes.item(i);
						NamedNodeMap attrs = node.getAttributes();
						String name = DOMUtil.getAttr(attrs, "name");
						if (clazzBuffer.length() > 0) {
							clazzBuffer.append(",");
						}
						clazzBuffer.append(name != null ? name : RivuDataContext.DEFAULT_CLASS_NAME).append(":").append(node.getFirstChild().getNodeValue());
						data.setClazz(clazzBuffer.toString());
					}
					// The first theme installed while the list is empty becomes the active one.
					if(RivuDataContext.themesList.size() == 0) {
						data.setStatus("1");
					}
					
					// No file or record has been written yet, so rejecting here or on the URL
					// check below leaves nothing behind.
					if(null == data.getName() || null == data.getThemeurl()) {
						this.msg = "Theme Check Error , Name Or URL Empty .";
						return "success";
					}
					
					File realPath = new File(request.getSession().getServletContext().getRealPath(RivuDataContext.THEME_DIR),data.getCode());
					
					List<SearchProject> projects = service.findAllByCriteria(DetachedCriteria.forClass(SearchProject.class).add(Restrictions.eq("themeurl", data.getThemeurl())));
					if(projects.size() != 0) {
						this.msg = "Check Error , Theme URL Exist.";
						return "success";
					}
					// The preview image is written first, after creating the theme directory if
					// needed.
					File previewFile = new File(realPath,RivuDataContext.THEME_PREVIEW_IMAGE);
					if(!previewFile.exists()) {
						previewFile.getParentFile().mkdirs();
					}
					FileOutputStream out = new FileOutputStream(previewFile);
					InputStream previewInput = jar.getInputStream(previewEntry);
					byte[] previewImage = new byte[1024];
					while((len=previewInput.read(previewImage))>0) {
						out.write(previewImage, 0, len);
					}
					previewInput.close();
					out.close();
					
					// The record is saved and listed before files are extracted. The class-check
					// branch below undoes the record, the list entry and the directory when a
					// class fails to load.
					service.saveIObject(data);
					RivuDataContext.themesList.add(data);
					
					// extract every other jar entry into the theme directory
					Enumeration<JarEntry> enumeration = jar.entries();
					while(enumeration.hasMoreElements()) {
						JarEntry jarEntry = enumeration.nextElement();
						// Skips the two entries already handled. Entries whose canonical path
						// lands outside realPath, such as names containing "../", are skipped by
						// isInside.
						if(!entry.getName().equals(jarEntry.getName()) && !previewEntry.getName().equals(jarEntry.getName())) {
							File jarEntryFile = new File(realPath,jarEntry.getName());
							if(!isInside(realPath, jarEntryFile)) {
								continue;
							}
							if(jarEntry.isDirectory()) {
								jarEntryFile.mkdir();
							} else {
								if(jarEntryFile.exists()) {
									jarEntryFile.delete();
								}
								InputStream jarInputStream = jar.getInputStream(jarEntry);
								int length = 0;
								byte[] jarData = new byte[1024];
								FileOutputStream out1 = new FileOutputStream(jarEntryFile);
								while((length=jarInputStream.read(jarData))>0) {
									out1.write(jarData, 0, length);
								}
								out1.close();
								jarInputStream.close();
							}
						}
					}
					
					// Every file in the extracted lib folder is added to the shared class loader
					// when one is set, so the action classes checked below can be resolved.
					File libFile = new File(realPath,"lib");
					File[] jarFiles;
					if(libFile.exists() && (jarFiles=libFile.listFiles()).length > 0) {
						for(File jarFile:jarFiles) {
							if(RivuDataContext.classLoader!=null) {
								RivuDataContext.classLoader.addJar(jarFile.toURI().toURL());
							}
						}
					}
					try {
						if(clazzBuffer.length() > 0) {
							// Rebuilds the class list. Pairs whose class loads are kept, and an
							// item not split into exactly two parts gets DEFAULT_CLASS. For
							// example, "a:x.A,b" becomes "a:x.A,b:" followed by DEFAULT_CLASS when
							// x.A loads.
							String[] classNameMapping = clazzBuffer.toString().split(",");
							clazzBuffer = new StringBuffer();
							for(String classNames:classNameMapping) {
								String[] clazz = classNames.split(":");
								if(clazzBuffer.length()>0) {
									clazzBuffer.append(",");
								}
								if(clazz.length==2) {
									try {
										RivuDataContext.classLoader.loadClass(clazz[1]);
										clazzBuffer.append(clazz[0]).append(":").append(clazz[1]);
									}catch(Exception ex) {
										ex.printStackTrace();
										this.msg = new StringBuilder("error : Class ").append(clazz[1]).append(" Not Found .").toString();
										// a theme whose handler is missing is not kept
										RivuDataContext.themesList.remove(data);
										service.deleteIObject(data);
										deleteFile(realPath);
										return "success";
									}
								} else {
									clazzBuffer.append(clazz[0]).append(":").append(RivuDataContext.DEFAULT_CLASS);
								}
							}
							if(clazzBuffer.length() == 0) {
								clazzBuffer.append(RivuDataContext.DEFAULT_CLASS_NAME).append(":").append(RivuDataContext.DEFAULT_CLASS);
							}
							data.setClazz(clazzBuffer.toString());
							service.updateIObject(data);
							clazzBuffer.setLength(0);
							clazzBuffer = null;
						}
						this.msg = "Upload And Install Theme success.";
					}catch(Exception ex) {
						ex.printStackTrace();
						this.msg = new StringBuilder("Install Failed : ").append(data.getClazz()).append(" ").append(ex.getMessage()).toString();
					}
				}
				// Also reached when the setup XML is absent, in which case msg is left unchanged.
				return "success";
			} catch (Exception e) {
				e.printStackTrace();
				this.msg = new StringBuilder("error : install theme failed,").append(e.getMessage()).toString();
			} finally {
				// The jar is closed on every path, including the early returns above.
				jar.close();
			}
		}
		return "success";
	}
	
	public String edit() {
		if(null != data && null != data.getId()) {
			// Reloads the full record by id so the rv4 form shows stored values rather than only
			// the submitted ones.
			data = (SearchProject)service.getIObjectByPK(SearchProject.class, data.getId());
		}
		return "rv4";
	}
	
	public String rmAll() throws Exception {
		return super.rmAll(data);
	}
	
	public String editdo() throws IOException {
		if(null != data && null != data.getId()) {
			// The name must be unique among records other than this one, so saving under an
			// unchanged name passes.
			List<SearchProject> list = service.findAllByCriteria(DetachedCriteria.forClass(SearchProject.class).add(Restrictions.eq("name", data.getName())).add(Restrictions.not(Restrictions.eq("id", data.getId()))));
			if(list.size() > 0) {
				return super.sendError("Data Type Name duplication");
			}
			service.updateIObject(data);
		}
		return "rv1";
	}
	
	public String rm() throws IOException {
		if(null != data && null != data.getId()) {
			boolean del = true;
			// The theme is looked up in the in-memory list. An active theme (status "1") is kept
			// while other themes exist; otherwise the theme is dropped from the list. Removal is
			// followed directly by break, so the loop does not continue over the changed list.
			for(SearchProject theme:RivuDataContext.themesList) {
				if(theme.getId().equals(data.getId())) {
					data = theme;
					if("1".equals(data.getStatus())&&RivuDataContext.themesList.size()>1) {
						del = false;
					} else {
						RivuDataContext.themesList.remove(theme);
					}
					break;
				}
			}
			
			if(del) {
				// When the id is not in the list, data is still the bound object. The record is
				// deleted by id, and the directory is removed only if that object carries a code.
				service.deleteIObject(data);
				if(null != data && data.getCode() != null) {
					File realPath = new File(request.getSession().getServletContext().getRealPath(RivuDataContext.THEME_DIR),data.getCode());
					if(realPath.exists()) {
						deleteFile(realPath);
					}
				}
			} else {
				// The action returns rv1 whether or not the error is sent.
				super.sendError("This Theme Can't Delete, It's Default Theme.");
			}
		}
		return "rv1";
	}
	
	private static boolean isInside(File baseDir, File file) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links. Appending the separator stops
		// a sibling such as "/themes/abc2" from passing as inside "/themes/abc".
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Deletes depth-first, children before parents, because File.delete does not remove a
	 * non-empty directory.
	 */
	private void deleteFile(File themeDir) {
		for(File file:themeDir.listFiles()) {
			if(file.isDirectory()) {
				deleteFile(file);
			} else {
				file.delete();
			}
		}
		themeDir.delete();
	}
	
	public List<SearchProject> getDataList() {
		return dataList;
	}

	public void setDataList(List<SearchProject> dataList) {
		this.dataList = dataList;
	}

	public SearchProject getData() {
		return data;
	}

	public void setData(SearchProject data) {
		this.data = data;
	}
	public File getTheme() {
		return theme;
	}
	public void setTheme(File theme) {
		this.theme = theme;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
}
