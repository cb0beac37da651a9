/*
 * Stand-in for the outside opals.util library, which can't be had: a parsed LC call number.
 */
package opals.util;

public class LccNum {
	private String sortVal;

	LccNum(String sortVal) {
		this.sortVal = sortVal;
	}

	/**
	 * A key that sorts call numbers in shelf order.
	 */
	public String getSortVal() {
		return sortVal;
	}
}
