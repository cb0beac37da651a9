/*
 * Stand-in for the outside opals.util library, which can't be had: the index rules read from a
 * configuration file, by MARC tag.
 */
package opals.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexConfig {
	private Map<String, List<FieldIndexProp>> indexProps = new HashMap<String, List<FieldIndexProp>>();

	void addIndexProp(String tag, FieldIndexProp fProp) {
		if (!indexProps.containsKey(tag)) {
			indexProps.put(tag, new ArrayList<FieldIndexProp>());
		}
		indexProps.get(tag).add(fProp);
	}

	/**
	 * The rules for this tag, in file order, or null when the tag has none.
	 */
	public List<FieldIndexProp> getIndexProp(String tag) {
		return indexProps.get(tag);
	}
}
