/*
 * Stand-in for the outside opals.marc library, which can't be had: a subfield read by marc4j.
 */
package opals.marc;

import java.util.ArrayList;
import java.util.List;

public class Subfield {
	private org.marc4j.marc.Subfield subfield;

	Subfield(org.marc4j.marc.Subfield subfield) {
		this.subfield = subfield;
	}

	public char getCode() {
		return subfield.getCode();
	}

	public String getData() {
		return subfield.getData();
	}

	static List<Subfield> wrap(List<org.marc4j.marc.Subfield> subfields) {
		List<Subfield> wrapped = new ArrayList<Subfield>();
		for (org.marc4j.marc.Subfield subfield : subfields) {
			wrapped.add(new Subfield(subfield));
		}
		return wrapped;
	}
}
