/*
 * Stand-in for the outside opals.marc library, which can't be had: reads MARC XML with marc4j.
 */
package opals.marc;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.InputSource;

public class MarcXmlReader {

	/**
	 * Reads the first record in xml, with or without a collection around it.
	 */
	public MarcRecord parse(String xml) throws IOException {
		org.marc4j.MarcXmlReader reader = new org.marc4j.MarcXmlReader(new InputSource(new StringReader(xml)));
		if (!reader.hasNext()) {
			throw new IOException("no MARC record in the XML");
		}
		return new MarcRecord(reader.next());
	}
}
