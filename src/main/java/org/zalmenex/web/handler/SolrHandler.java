/*
 * Exports and imports the Solr index schema and records each transfer as an ExpImpLog row. It also
 * lists and clears those rows and saves search settings. export streams RivuSchema.getSchema() to
 * the response as UTF-8 XML. imp passes an uploaded schema file to ImportIndexSchema and then sets
 * RivuDataContext.needreloadschema. The search field starts from RivuDataContext.getSearch() and
 * is persisted by savesearchsetting.
 */
package org.zalmenex.web.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.solr.core.SolrConfig;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.solr.ImportIndexSchema;
import org.zalmenex.solr.RivuSchema;
import org.zalmenex.web.model.ExpImpLog;
import org.zalmenex.web.model.SearchSetting;

public class SolrHandler extends Handler {

	private List dataList;

	private ExpImpLog data;

	/**
	 * Filled once, when the handler is constructed, from the shared context; binding a search from
	 * the request replaces it.
	 */
	private SearchSetting search = RivuDataContext.getSearch();

	private File schema;

	private String contentType;

	private String fileName;

	private String imageFileName;

	private String caption;

	public String list() {
		// Always loads the first page (offset 0); no page parameter is read here.
		this.dataList = service.findByIObjectCType(ExpImpLog.class, 0, PAGE_SIZE_TE);
		return "success";
	}

	public void export() throws IOException {
		response.setCharacterEncoding("UTF-8");

		response.setContentType("text/xml;charset=UTF-8");
		byte buffer[] = new byte[1024];
		int length = 0;
		InputStream input = RivuSchema.getSchema();
		data = new ExpImpLog();
		data.setOptime(new Date());
		data.setOptype("export");
		data.setUsername(super.getUser().getUsername());
		// The log row is saved before any bytes are streamed, so an export that fails part way
		// through is still logged.
		service.saveIObject(data);
		// Copies in 1024-byte chunks until read returns -1 at end of stream.
		while ((length = input.read(buffer)) > 0) {
			response.getOutputStream().write(buffer, 0, length);
		}
	}

	public String clearimpexphistory() throws Exception {
		// HQL delete with no where clause, so every import/export log row is removed.
		service.execByHQL("delete from ExpImpLog");
		return "success";
	}

	public String searchsetting() {
		return "success";
	}

	public String savesearchsetting() {
		service.saveOrUpdateIObject(this.search);
		return "success";
	}

	public String rmAll() throws Exception {
		return super.rmAll(data);
	}
	public String updatesearchsetting() {
		return "success";
	}

	public String imp() throws IOException {
		// With no uploaded file this does nothing and still returns "success".
		if (schema != null) {
			data = new ExpImpLog();
			try {
				FileInputStream input = new FileInputStream(schema);
				new ImportIndexSchema(new SolrConfig(), input, service);
				input.close();
				RivuDataContext.needreloadschema = true;
				msg = "Upload Solr Schema And Import success";
			} catch (Exception e) {
				data.setError(true);
				data.setErrormsg(e.getMessage());
				return super.sendError("Exception:" + e.getMessage());
			}
			data.setOptime(new Date());
			data.setOptype("import");
			data.setUsername(super.getUser().getUsername());
			service.saveIObject(data);
		}
		return "success";
	}

	public List getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	public ExpImpLog getData() {
		return data;
	}

	public void setData(ExpImpLog data) {
		this.data = data;
	}

	@Override
	public SearchSetting getSearch() {
		// initData runs on every call, but the returned value is the field captured at
		// construction or set through setSearch.
		RivuDataContext.initData();
		return search;
	}

	@Override
	public void setSearch(SearchSetting search) {
		this.search = search;
	}

	public File getSchema() {
		return schema;
	}

	public void setSchema(File schema) {
		this.schema = schema;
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

}
