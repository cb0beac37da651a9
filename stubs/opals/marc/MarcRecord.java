/*
 * Stand-in for the outside opals.marc library, which can't be had: one record read by marc4j.
 */
package opals.marc;

import java.util.ArrayList;
import java.util.List;

import org.marc4j.marc.Record;

public class MarcRecord {
	private Record record;

	MarcRecord(Record record) {
		this.record = record;
	}

	public String getLeader() {
		return record.getLeader().marshal();
	}

	public List<ControlField> getControlFields() {
		List<ControlField> fields = new ArrayList<ControlField>();
		for (org.marc4j.marc.ControlField field : record.getControlFields()) {
			fields.add(new ControlField(field));
		}
		return fields;
	}

	/**
	 * All data fields, in record order.
	 */
	public List<DataField> getDataFields() {
		List<DataField> fields = new ArrayList<DataField>();
		for (org.marc4j.marc.DataField field : record.getDataFields()) {
			fields.add(new DataField(field));
		}
		return fields;
	}

	/**
	 * The data fields with this tag, in record order; empty when there is none.
	 */
	public List<DataField> getDataFields(String tag) {
		List<DataField> fields = new ArrayList<DataField>();
		for (DataField field : getDataFields()) {
			if (field.getTag().equals(tag)) {
				fields.add(field);
			}
		}
		return fields;
	}
}
