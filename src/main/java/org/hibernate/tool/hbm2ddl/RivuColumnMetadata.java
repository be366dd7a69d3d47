package org.hibernate.tool.hbm2ddl;

/**
 * One column of a database table or of the result of an SQL query: its name (the column label
 * for a query), the database's type name and the java.sql.Types code. Kept in this package
 * beside Hibernate's own table metadata, whose constructors are not public.
 */
public class RivuColumnMetadata {
	private String name;
	private String typeName;
	private int typeCode;

	/**
	 * typeName is the database's own name for the type and typeCode its java.sql.Types constant,
	 * so both are kept side by side.
	 */
	public RivuColumnMetadata(String name, String typeName, int typeCode) {
		this.name = name;
		this.typeName = typeName;
		this.typeCode = typeCode;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getTypeCode() {
		return typeCode;
	}
}
