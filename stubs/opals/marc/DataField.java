/*
 * Stand-in for the outside opals.marc library, which can't be had: a data field read by marc4j.
 */
package opals.marc;

import java.util.List;

public class DataField {
	private org.marc4j.marc.DataField field;

	DataField(org.marc4j.marc.DataField field) {
		this.field = field;
	}

	public String getTag() {
		return field.getTag();
	}

	public char getInd1() {
		return field.getIndicator1();
	}

	public char getInd2() {
		return field.getIndicator2();
	}

	public List<Subfield> getSubFields() {
		return Subfield.wrap(field.getSubfields());
	}

	public List<Subfield> getSubfields(char code) {
		return Subfield.wrap(field.getSubfields(code));
	}

	/**
	 * The first subfield with this code, or null when there is none.
	 */
	public Subfield get1stSubfield(char code) {
		org.marc4j.marc.Subfield subfield = field.getSubfield(code);
		return subfield == null ? null : new Subfield(subfield);
	}
}
