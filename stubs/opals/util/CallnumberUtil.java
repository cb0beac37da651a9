/*
 * Stand-in for the outside opals.util library, which can't be had: parses LC and Dewey call
 * numbers with marc4j.
 */
package opals.util;

import org.marc4j.callnum.DeweyCallNumber;
import org.marc4j.callnum.LCCallNumber;

public class CallnumberUtil {

	/**
	 * The LC call number in callnumber, or null when it is none.
	 */
	public LccNum parseLcc(String callnumber) {
		LCCallNumber lcc = new LCCallNumber(callnumber);
		return lcc.isValid() ? new LccNum(lcc.getShelfKey()) : null;
	}

	/**
	 * The LC class letters, for example "QA" for "QA76.73 .J38".
	 */
	public String getLccGrp(String callnumber) {
		return new LCCallNumber(callnumber).getClassLetters();
	}

	/**
	 * The Dewey number, for example "813.54" for "813.54 SMI", or null when there is none.
	 */
	public String getDewey(String callnumber) {
		DeweyCallNumber dewey = new DeweyCallNumber(callnumber);
		return dewey.isValid() ? dewey.getClassification() : null;
	}

	/**
	 * The hundreds class of a Dewey number, for example "800" for "813.54".
	 */
	public String getDeweyClass(String dewey) {
		return dewey.charAt(0) + "00";
	}
}
