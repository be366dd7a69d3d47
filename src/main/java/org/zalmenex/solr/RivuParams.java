package org.zalmenex.solr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.params.SolrParams;

/**
 * Solr parameters read straight from the caller's map. The map is kept by reference, so entries
 * put into it after construction are seen too. A value may be a String, a String[], any other
 * array or Collection, or any other object (its String.valueOf); null values count as absent.
 */
public class RivuParams extends SolrParams {

	private static final long serialVersionUID = 1L;

	private Map<String, ?> map;

	public RivuParams(Map<String, ?> map) {
		this.map = map;
	}

	@Override
	public String get(String param) {
		String[] values = getParams(param);
		// An empty array reads as absent, like a missing name.
		return values != null && values.length > 0 ? values[0] : null;
	}

	@Override
	public String[] getParams(String param) {
		Object value = map.get(param);
		if (value == null) {
			return null;
		}
		if (value instanceof String[]) {
			// Returned as is, without a copy.
			return (String[]) value;
		}
		// Object arrays are converted element by element, with null elements kept as null.
		// Primitive arrays are not Object[] and fall to the last line.
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			String[] values = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				values[i] = array[i] != null ? String.valueOf(array[i]) : null;
			}
			return values;
		}
		if (value instanceof Collection) {
			List<String> values = new ArrayList<String>();
			for (Object item : (Collection<?>) value) {
				values.add(item != null ? String.valueOf(item) : null);
			}
			return values.toArray(new String[values.size()]);
		}
		return new String[] { String.valueOf(value) };
	}

	@Override
	public Iterator<String> getParameterNamesIterator() {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// Names with null values are left out, matching getParams.
			if (entry.getValue() != null) {
				names.add(entry.getKey());
			}
		}
		return names.iterator();
	}
}
