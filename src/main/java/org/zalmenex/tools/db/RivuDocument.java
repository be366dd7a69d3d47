/*
 * Holds a Lucene Document as Java-serialized bytes under its "id" value, so that a JE entity store
 * can persist it and getDocumentFromByte can rebuild it.
 */
package org.zalmenex.tools.db;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.lucene.document.Document;

@Entity
public class RivuDocument implements Serializable {
	private static final long serialVersionUID = 1L;

	@PrimaryKey
	private String id;

	private byte[] document;

	/**
	 * No-argument constructor, which the JE persistence layer uses to build instances when it
	 * reads.
	 */
	public RivuDocument() {
	}
	public RivuDocument(String rivuSite,Document indoc) {
		this.id =indoc.get("id");
		// Without an id the bytes stay null, and DocumentDatabase.saveDocument will not store such
		// an entity.
		if(id!=null){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(indoc);
				oos.close();
				this.document=out.toByteArray();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getDocument() {
		return document;
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}
	public Document getDocumentFromByte(){
		ByteArrayInputStream in = new ByteArrayInputStream(document);
		ObjectInputStream ois;
		Document doc=null;
		try {
			ois = new ObjectInputStream(in);
			doc = (Document) ois.readObject();
			ois.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return doc;
	}
}
