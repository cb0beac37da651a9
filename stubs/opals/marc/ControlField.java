/*
 * Stand-in for the outside opals.marc library, which can't be had: a control field read by marc4j.
 */
package opals.marc;

public class ControlField {
	private org.marc4j.marc.ControlField field;

	ControlField(org.marc4j.marc.ControlField field) {
		this.field = field;
	}

	public String getTag() {
		return field.getTag();
	}

	public String getData() {
		return field.getData();
	}
}
