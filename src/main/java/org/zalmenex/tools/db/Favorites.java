package org.zalmenex.tools.db;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

/**
 * Record of the "favorites" store. The user field tells its kinds apart: a user name marks a
 * document that user keeps, "RIVU-KEY-PER-NUM" holds the last permission number handed out,
 * "RIVU-KEY-PER" ties a crawled path (the id) to its number, and "RIVU-KEY-PERMISSIONS" marks a
 * permission entry. The field names user and docid are the names of the secondary indexes.
 */
@Entity
public class Favorites {
	/**
	 * Putting a record whose id is already stored replaces it.
	 */
	@PrimaryKey
	private String id;

	/**
	 * MANY_TO_ONE: many records may share one user. A record with a null user is left out of this
	 * index.
	 */
	@SecondaryKey(relate = Relationship.MANY_TO_ONE)
	private String user;

	@SecondaryKey(relate = Relationship.MANY_TO_ONE)
	private String docid;

	private String title;

	private String datetime;

	private String name;

	private int num;

	/**
	 * The persistence layer needs a no-argument constructor to build the records it reads.
	 */
	public Favorites() {
	}

	/**
	 * Leaves user and docid null, so the record is in neither secondary index.
	 */
	public Favorites(String id, int num) {
		this.id = id;
		this.num = num;
	}

	public Favorites(String id, String user, String docid, String title, String datetime) {
		this.id = id;
		this.user = user;
		this.docid = docid;
		this.title = title;
		this.datetime = datetime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
