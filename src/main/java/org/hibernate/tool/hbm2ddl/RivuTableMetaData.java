package org.hibernate.tool.hbm2ddl;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a crawled database (or the result of an SQL query, named after its task) with its
 * catalog, schema and columns. The table list leaves the columns empty.
 */
public class RivuTableMetaData {
	private String catalog;
	private String schema;
	private String name;
	private List<RivuColumnMetadata> columnMetadatas = new ArrayList<RivuColumnMetadata>();

	public RivuTableMetaData(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	/**
	 * This is the object's own list, so columns are added through this getter. It stays empty for
	 * entries of the table list.
	 */
	public List<RivuColumnMetadata> getColumnMetadatas() {
		return columnMetadatas;
	}
}
