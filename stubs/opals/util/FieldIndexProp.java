/*
 * Stand-in for the outside opals.util library, which can't be had: one index rule, saying how a
 * MARC field goes into a Solr field.
 */
package opals.util;

import java.util.ArrayList;
import java.util.List;

public class FieldIndexProp {
	private String fieldName;
	private List<Character> subfieldsIncl = new ArrayList<Character>();
	private List<Character> subfieldsExcl = new ArrayList<Character>();
	private String sfConcatStr;
	private boolean firstFieldOnly;

	/**
	 * subfields lists the codes to include, in order ("abnp"), or "-" and the codes to exclude
	 * ("-26").
	 */
	FieldIndexProp(String fieldName, String subfields, String sfConcatStr, boolean firstFieldOnly) {
		this.fieldName = fieldName;
		this.sfConcatStr = sfConcatStr;
		this.firstFieldOnly = firstFieldOnly;
		if (subfields.startsWith("-")) {
			for (char code : subfields.substring(1).toCharArray()) {
				subfieldsExcl.add(code);
			}
		} else {
			for (char code : subfields.toCharArray()) {
				subfieldsIncl.add(code);
			}
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public List<Character> getSubfieldsIncl() {
		return subfieldsIncl;
	}

	public List<Character> getSubfieldsExcl() {
		return subfieldsExcl;
	}

	public String getSfConcatStr() {
		return sfConcatStr;
	}

	public boolean isFirstFieldOnly() {
		return firstFieldOnly;
	}

	public boolean indexSubfield(char code) {
		if (!subfieldsIncl.isEmpty()) {
			return subfieldsIncl.contains(code);
		}
		return !subfieldsExcl.contains(code);
	}
}
