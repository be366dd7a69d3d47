package org.zalmenex.web.model;

/**
 * Form of a recommendation. The values are kept as a document of the "recom" core: the
 * keywords it answers to, its title, text, link and type, the category and area it shows in,
 * how the keywords match and who wrote it.
 */
public class RecomData {
	/**
	 * This is not an entity and has no generated id. id comes only from the caller, and every
	 * other field is a plain string of the form, with no type checks here.
	 */
	private String id;
	private String keyword;
	private String title;
	private String text;
	private String username;
	private String type;
	private String category;
	private String matchtype;
	private String area;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMatchtype() {
		return matchtype;
	}

	public void setMatchtype(String matchtype) {
		this.matchtype = matchtype;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
