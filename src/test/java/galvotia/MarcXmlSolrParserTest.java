/*
 * Tests MarcXmlSolrParser with the shipped index configuration. Most tests build small MARC XML
 * records in memory and check the Solr documents that parse2SolrDocs returns; one checks the Solr
 * XML text from parse2SolrXml, and one reads a sample file from disk. The helpers nest: field
 * builds one data field, book wraps fields in a book record through record, and main reads one
 * Solr field from the first document. The tests treat that first document as the record's main
 * document and later ones as its subject or author documents. Both paths are relative, so the
 * tests must run from the project root.
 */
package galvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.solr.common.SolrInputDocument;
import org.junit.Test;

public class MarcXmlSolrParserTest {
	static final String CONF = "src/main/resources/solr_index.conf";
	/**
	 * Book records built with this 008 are expected to index language eng and literary form
	 * fiction, read from its fixed positions.
	 */
	static final String C008 = "920219s1993    caua   j      000 1 eng  ";

	/**
	 * JUnit builds a fresh test instance, and so a fresh parser, for each test method.
	 */
	private MarcXmlSolrParser parser = new MarcXmlSolrParser(CONF);

	/**
	 * A record with id r1, the given leader, 008 and other fields.
	 */
	private static String record(String leader, String c008, String fields) {
		// Every record gets 001 r1, which the subject id test swaps by text; a null c008 leaves
		// the 008 control field out entirely.
		return "<marc:collection xmlns:marc=\"http://www.loc.gov/MARC21/slim\"><marc:record>"
				+ "<marc:leader>" + leader + "</marc:leader>"
				+ "<marc:controlfield tag=\"001\">r1</marc:controlfield>"
				+ (c008 == null ? "" : "<marc:controlfield tag=\"008\">" + c008 + "</marc:controlfield>")
				+ fields + "</marc:record></marc:collection>";
	}

	private static String book(String fields) {
		return record("00000nam a2200000 a 4500", C008, fields);
	}

	/**
	 * A data field; each subfield is its code and then its data, such as "aCats".
	 */
	private static String field(String tag, String inds, String... subfields) {
		// inds needs at least two characters, or charAt throws; a space stands for a blank
		// indicator.
		String xml = "<marc:datafield tag=\"" + tag + "\" ind1=\"" + inds.charAt(0) + "\" ind2=\"" + inds.charAt(1) + "\">";
		for (String sf : subfields) {
			// The first character is the subfield code and the rest is its data, inserted as is,
			// so callers must pass already escaped text such as &amp;.
			xml += "<marc:subfield code=\"" + sf.charAt(0) + "\">" + sf.substring(1) + "</marc:subfield>";
		}
		return xml + "</marc:datafield>";
	}

	private List<SolrInputDocument> docs(String xml) throws Exception {
		return parser.parse2SolrDocs(xml);
	}

	/**
	 * Returns null when the main document lacks the field, which the assertNull checks depend on.
	 */
	private Collection<Object> main(String xml, String name) throws Exception {
		return docs(xml).get(0).getFieldValues(name);
	}

	private static List<Object> values(Object... values) {
		return Arrays.asList(values);
	}

	@Test
	public void loadsTheShippedConfigurationAndNamesAMissingOne() throws Exception {
		assertEquals(values("Cats"), main(book(field("245", "00", "aCats")), "title"));
		// The stub reader wraps the IOException in an UncheckedIOException whose message holds the
		// path.
		try {
			new MarcXmlSolrParser("no/such/index.conf");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("no/such/index.conf"));
		}
	}

	@Test
	public void parsesTheSampleIntoMainSubjectAndAuthorDocs() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("example/sample.xml")), StandardCharsets.UTF_8);
		List<SolrInputDocument> docs = docs(xml);
		// The expected count of 4 is the main document, one subject document and two author
		// documents.
		assertEquals(4, docs.size());
		SolrInputDocument main = docs.get(0);
		assertEquals("main", main.getFieldValue("db"));
		assertEquals("92005291", main.getFieldValue("id"));
		assertEquals(values("eng"), main.getFieldValues("language"));
		assertEquals(values("fiction"), main.getFieldValues("literaryForm"));
		assertEquals(values("book"), main.getFieldValues("format"));
		assertEquals(values("Sandburg, Carl, 1878-1967.", "Pincus, Harriet,"), main.getFieldValues("author"));
		assertEquals(values("Weddings -- Fiction."), main.getFieldValues("subject"));
		assertEquals("subject", docs.get(1).getFieldValue("db"));
		assertEquals("92005291", docs.get(1).getFieldValue("rid"));
		assertEquals("Weddings -- Fiction", docs.get(1).getFieldValue("subject_grp"));
		// Author ids are expected as aut_, the record id and the author's position, counting from
		// 0.
		assertEquals("aut_92005291_0", docs.get(2).getFieldValue("id"));
		assertEquals("Sandburg, Carl, 1878-1967.", docs.get(2).getFieldValue("author_grp"));
		assertEquals("aut_92005291_1", docs.get(3).getFieldValue("id"));
		assertEquals("author", docs.get(3).getFieldValue("db"));
	}

	@Test
	public void writesEscapedSolrXmlAndSkipsAnUnknownSubjectSource() throws Exception {
		// The XML input carries entities, so the parser sees decoded text and must escape it again
		// on output. The 653 has a blank second indicator and so gets no subject source.
		String xml = parser.parse2SolrXml(book(field("245", "00", "aCats &amp; dogs &lt;1&gt;") + field("653", "  ", "aPets")));
		assertTrue(xml.startsWith("<doc>\n    <field name=\"db\">main</field>\n    <field name=\"id\">r1</field>\n"));
		assertTrue(xml.contains("<field name=\"title\">Cats &amp; dogs &lt;1&gt;</field>"));
		assertTrue(xml.contains("<field name=\"subject_grp\">Pets</field>"));
		assertFalse(xml.contains("sbj_source"));
		// Splitting on <doc> gives one piece more than there are elements, because the output
		// starts with <doc>.
		assertEquals(2, xml.split("<doc>").length - 1);
	}

	@Test
	public void titleSortSkipsNonFilingCharactersOfTheFirstTitle() throws Exception {
		// The first 245's second indicator 4 skips four characters: "The cat" joined with "in the
		// hat" gives "The cat in the hat", and dropping "The " leaves "cat in the hat". The second
		// 245 adds nothing to title_sort.
		String xml = book(field("245", "14", "aThe cat", "bin the hat") + field("245", "02", "aA dog"));
		assertEquals(values("cat in the hat"), main(xml, "title_sort"));
		assertEquals(values("The cat in the hat", "A dog"), main(xml, "title"));
		assertEquals(values("Cats"), main(book(field("245", "00", "aCats")), "title_sort"));
	}

	@Test
	public void datePubSortKeepsTheDigits() throws Exception {
		// The sort value keeps only the digits, so "[c1998]." becomes 1998, while datePublication
		// keeps the text as written; a 264 with second indicator 1 also counts.
		String xml = book(field("260", "  ", "aNew York :", "c[c1998].") + field("264", " 1", "c2001"));
		assertEquals(values("1998", "2001"), main(xml, "datePubSort"));
		assertEquals(values("[c1998].", "2001"), main(xml, "datePublication"));
	}

	@Test
	public void isbnFirstComesFromTheFirst020WithAnA() throws Exception {
		// The 020 with only $z is passed over, and the " (pbk.)" qualifier is dropped from the
		// first $a; the later 13-digit ISBN does not replace it.
		String xml = book(field("020", "  ", "z0000000000") + field("020", "  ", "a0-306-40615-2 (pbk.)")
				+ field("020", "  ", "a9780306406157"));
		assertEquals(values("0-306-40615-2"), main(xml, "isbn_first"));
	}

	@Test
	public void fields880AreIndexedUnderTheirLinkedTag() throws Exception {
		// The 880 whose $6 is 245-01 is indexed as a title; $6 values xx and abc-02 name no usable
		// tag, so "Lost" never appears.
		String xml = book(field("245", "10", "6880-01", "aTokyo") + field("880", "10", "6245-01", "a東京")
				+ field("880", "10", "6xx", "aLost") + field("880", "10", "6abc-02", "aLost"));
		assertEquals(values("Tokyo", "東京"), main(xml, "title"));
	}

	@Test
	public void formatLiteraryFormAndLanguageComeFromLeaderAnd00X() throws Exception {
		// Rows with no 008 still expect language eng and literary form unknown. Row two expects
		// 006 m with 007 cr to give ebook, and row seven expects a computer file leader with no
		// 007 to give internet.
		String[][] cases = {
				// leader, 006, 007, 008, format, literary form, language
				{ "00000nas a2200000 a 4500", null, null, C008, "journal", "fiction", "eng" },
				{ "00000nam a2200000 a 4500", "m", "cr", "920219s1993    cau     s         m fre  ", "ebook", "mixedForms", "fre" },
				{ "00000ngm a2200000 a 4500", null, "vf", null, "videocassette", "unknown", "eng" },
				{ "00000ngm a2200000 a 4500", null, "vd", null, "movie", "unknown", "eng" },
				{ "00000njm a2200000 a 4500", null, "sd", null, "CDMusic", "unknown", "eng" },
				{ "00000nmm a2200000 a 4500", null, "co", null, "compactDisc", "unknown", "eng" },
				{ "00000nmm a2200000 a 4500", null, null, "920219s1993    cau        j             ", "internet", "unknown", "eng" },
				{ "00000nzm a2200000 a 4500", null, null, "920219s1993    cau               p eng  ", "book", "poetry", "eng" } };
		for (String[] c : cases) {
			// Bare elements with no namespace and no 001 must parse as well.
			String xml = "<record><leader>" + c[0] + "</leader>"
					+ (c[1] == null ? "" : "<controlfield tag=\"006\">" + c[1] + "</controlfield>")
					+ (c[2] == null ? "" : "<controlfield tag=\"007\">" + c[2] + "</controlfield>")
					+ (c[3] == null ? "" : "<controlfield tag=\"008\">" + c[3] + "</controlfield>") + "</record>";
			SolrInputDocument main = docs(xml).get(0);
			// c[4] serves as the assertion message, naming the failing row.
			assertEquals(c[4], values(c[4], c[5], c[6]), values(main.getFieldValue("format"),
					main.getFieldValue("literaryForm"), main.getFieldValue("language")));
		}
	}

	@Test
	public void lexileComesFromTheFirst521WithLexile() throws Exception {
		// Only a 521 whose $b is Lexile counts, and only the first one, so HL600L splits into code
		// HL and measure 600. A lone 880L has no code prefix, so it yields no lexileCode.
		String xml = book(field("521", "8 ", "a720L", "bGrade level") + field("521", "8 ", "aHL600L", "bLexile")
				+ field("521", "8 ", "a880L", "bLexile"));
		assertEquals(values("HL"), main(xml, "lexileCode"));
		assertEquals(values("600"), main(xml, "lexileMeasure"));
		assertNull(main(book(field("521", "8 ", "a880L", "bLexile")), "lexileCode"));
	}

	@Test
	public void acceleratedReaderAndReadingCountsComeFromThe526s() throws Exception {
		// The first Accelerated Reader 526 supplies the values, so the second's 9.9 is not added.
		// Its $d n/a gives no point value, and the Reading counts $c of x gives no reading level.
		String xml = book(field("526", "0 ", "aAccelerated Reader", "bMG", "c4.5", "dn/a", "z12345")
				+ field("526", "0 ", "aAccelerated Reader", "c9.9")
				+ field("526", "0 ", "aReading count", "cx", "d3"));
		assertEquals(values("Accelerated Reader", "Reading counts"), main(xml, "studyPrgm"));
		assertEquals(values("MG"), main(xml, "AR_interestLevel"));
		assertEquals(values("4.5"), main(xml, "AR_readingLevel"));
		assertNull(main(xml, "AR_pointValue"));
		assertEquals(values("12345"), main(xml, "AR_quizNumber"));
		assertNull(main(xml, "RC_readingLevel"));
		assertEquals(values("3"), main(xml, "RC_pointValue"));
	}

	@Test
	public void callNumbersGiveLccAndDewey() throws Exception {
		// 813.54 SMI is read as Dewey, QA76.73 and PS3545 as LC, and Fic SMI as neither. Two LC
		// numbers still yield a single sort key, and deweyClass 800 is the first digit followed by
		// 00.
		String xml = book(field("852", "  ", "h813.54 SMI") + field("852", "  ", "hQA76.73 .J38 2005")
				+ field("852", "  ", "hPS3545.I345") + field("852", "  ", "hFic SMI"));
		assertEquals(values("QA76.73 .J38 2005", "PS3545.I345"), main(xml, "lcc"));
		assertEquals(values("QA", "PS"), main(xml, "lccGrp"));
		assertEquals(1, main(xml, "lccSort").size());
		assertEquals(values("813.54"), main(xml, "dewey"));
		assertEquals(values("800"), main(xml, "deweyClass"));
	}

	@Test
	public void subjectDocsGetTheirSourceAndARecordScopedId() throws Exception {
		// Second indicator 0 gives Library of Congress headings, 3 gives the agricultural list,
		// and 7 takes its source from $2. The 600 with a blank second indicator and the 650 with 8
		// get no source. Subject text joins subfields with " -- " and drops the final period.
		String headings = field("650", " 0", "aCats", "xHistory.") + field("650", " 3", "aSoils")
				+ field("650", " 7", "aDogs", "2fast") + field("600", "1 ", "aSmith, John")
				+ field("650", " 8", "aBirds");
		List<SolrInputDocument> docs = docs(book(headings));
		assertEquals(6, docs.size());
		assertEquals("Library of Congress Subject Headings", docs.get(1).getFieldValue("sbj_source"));
		assertEquals("Cats -- History", docs.get(1).getFieldValue("subject_grp"));
		assertEquals("$aCats$xHistory", docs.get(1).getFieldValue("sbj_subfields"));
		assertEquals("National Agricultural Library subject authority file", docs.get(2).getFieldValue("sbj_source"));
		assertEquals("fast", docs.get(3).getFieldValue("sbj_source"));
		assertEquals("Dogs", docs.get(3).getFieldValue("subject_grp"));
		assertNull(docs.get(4).getFieldValue("sbj_source"));
		assertNull(docs.get(5).getFieldValue("sbj_source"));
		// Each subject id starts with the record id and differs per heading.
		String id = (String) docs.get(1).getFieldValue("id");
		assertTrue(id.startsWith("r1"));
		assertNotEquals(id, docs.get(2).getFieldValue("id"));
		// Replacing >r1< changes only the 001 text, and the expected ids show that only the id
		// prefix follows it.
		String other = record("00000nam a2200000 a 4500", C008, headings).replace(">r1<", ">r2<");
		assertEquals("r2" + id.substring(2), docs(other).get(1).getFieldValue("id"));
	}
}
