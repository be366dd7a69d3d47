package org.zalmenex.solr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.response.FacetField;
import org.zalmenex.web.model.Category;

/**
 * The facets of one search, ready for a page: field facets, query facets and date facets, each
 * with the label that the category gives its name ("name::label" in the category settings), or
 * the name itself when the category gives none or there is no category. A null list from Solr
 * (facets off) gives an empty list.
 */
public class FacetList {

	/**
	 * Never null: each setter replaces a list with a new, possibly empty, list.
	 */
	private List<Facet> faceFieldList = new ArrayList<Facet>();
	private List<Facet> facetQueryList = new ArrayList<Facet>();
	private List<Facet> facetDateList = new ArrayList<Facet>();

	public void setFaceFieldList(List<FacetField> fields, Category category) {
		faceFieldList = toFacets(fields, category != null ? category.getFacetFieldMap() : null);
	}

	public void setFacetQuery(Map<String, Integer> queries, Category category) {
		List<Facet> list = new ArrayList<Facet>();
		if (queries != null) {
			for (Map.Entry<String, Integer> entry : queries.entrySet()) {
				// Query facets take labels from the category's query map. Field and date facets
				// use the field and date maps.
				String label = label(entry.getKey(), category != null ? category.getFacetQueryMap() : null);
				// A null count from Solr counts as 0.
				list.add(new Facet(entry.getKey(), label, entry.getValue() != null ? entry.getValue().intValue() : 0, new ArrayList<FacetField.Count>()));
			}
		}
		facetQueryList = list;
	}

	public void setFacetDateList(List<FacetField> fields, Category category) {
		facetDateList = toFacets(fields, category != null ? category.getFacetDateMap() : null);
	}

	public List<Facet> getFaceFieldList() {
		return faceFieldList;
	}

	public List<Facet> getFacetQueryList() {
		return facetQueryList;
	}

	public List<Facet> getFacetDateList() {
		return facetDateList;
	}

	private static List<Facet> toFacets(List<FacetField> fields, Map<String, String> labels) {
		List<Facet> list = new ArrayList<Facet>();
		if (fields != null) {
			for (FacetField field : fields) {
				// A field with no values gives count 0 and an empty list, never null.
				List<FacetField.Count> values = field.getValues() != null ? field.getValues() : new ArrayList<FacetField.Count>();
				// Count here is the number of terms or ranges, not a document count.
				list.add(new Facet(field.getName(), label(field.getName(), labels), values.size(), values));
			}
		}
		return list;
	}

	private static String label(String name, Map<String, String> labels) {
		String label = labels != null ? labels.get(name) : null;
		// An empty label falls back to the name: a map of {"author": ""} gives "author".
		return label != null && label.length() > 0 ? label : name;
	}

	/**
	 * One facet. For a field or date facet, values holds the counted terms or date ranges and count
	 * is their number; for a query facet, count is the number of matching documents and values is
	 * empty.
	 */
	public static class Facet {

		private String name;
		private String label;
		private long count;
		private List<FacetField.Count> values;

		public Facet(String name, String label, long count, List<FacetField.Count> values) {
			this.name = name;
			this.label = label;
			this.count = count;
			this.values = values;
		}

		public String getName() {
			return name;
		}

		public String getLabel() {
			return label;
		}

		public long getCount() {
			return count;
		}

		public List<FacetField.Count> getValues() {
			return values;
		}
	}
}
