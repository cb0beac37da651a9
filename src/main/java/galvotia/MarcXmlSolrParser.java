/*
 * Turns one MARC XML record into a list of Solr input documents: a main document, one sub-document
 * for each subject field whose tag is listed, and one for each author value. parse2SolrDocs drives
 * the flow. It reads the record and builds name/value Field pairs from fixed control-field facets
 * and from the index configuration. It then appends Lexile, reading-program and call-number pairs,
 * and copies every pair into the main document with XML entities decoded. Subject sub-documents
 * get a SHA-1 id prefixed with the record id, and author sub-documents are built from the
 * collected "author" pairs. parse2SolrXml serializes the same list as <doc> elements.
 */
package galvotia;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opals.marc.ControlField;
import opals.marc.DataField;
import opals.marc.MarcRecord;
import opals.marc.MarcXmlReader;
import opals.marc.Subfield;
import opals.util.CallnumberUtil;
import opals.util.FieldIndexProp;
import opals.util.IndexConfig;
import opals.util.LccNum;
import opals.util.OpalsSolrIndexConfig;

import org.apache.solr.common.SolrInputDocument;

public class MarcXmlSolrParser {
        /**
         * Maps a data-field tag to its list of index properties; it is set only by the String
         * constructor and is looked up by getDataFields for every data field of every record.
         */
        private IndexConfig config;
        /**
         * Each pair is (entity, character), applied in array order by unEscapeXml; "&amp;" comes
         * last, so text is decoded only once. The entities go to String.replaceAll as regex
         * patterns, and none of them holds a regex metacharacter.
         */
        final static String[][] XML_ESCAPE_ARRAY={
                {"&quot;", "\""},
                {"&lt;", "<"},
                {"&gt;", ">"},
                {"&apos;", "'"},
                {"&amp;", "&"}};
	public MarcXmlSolrParser() throws NoSuchAlgorithmException{
	}
        
        public MarcXmlSolrParser(String conf_path){
            // Loads the tag-to-property mapping once from conf_path; every later parse on this
            // instance reuses it.
            this.config = new OpalsSolrIndexConfig().readIndexCong(conf_path);
        }

	/**
	 * Parse Marc XML string to Solr Documents
	 */
	
	public List<SolrInputDocument> parse2SolrDocs(String xml) throws IOException, UnsupportedEncodingException, NoSuchAlgorithmException{
            // Order of the result is the main document first, then subject sub-documents in field
            // order, then author sub-documents.
            List<SolrInputDocument> solrDocs = new ArrayList<SolrInputDocument>();

            MarcXmlReader marcReader = new MarcXmlReader();
            MarcRecord marcRecord = marcReader.parse(xml); 
            
            // Empty when the record has no 001 field; that empty value is then used as-is for id,
            // rid and the prefixes of sub-document ids.
            String recId = getRecId(marcRecord.getControlFields());
            
            //get dataFields from the marc xml
            List<Field> dataFields = getDataFields(marcRecord);
            
            //process/normalize some fields:
            //get lexile fields
            List<Field> lexileFields = getLexileFields(marcRecord);
			// Derived pairs are appended after the configured ones, so in the main document their
			// values come after any configured values of the same name.
			if (lexileFields != null && lexileFields.size() > 0) {
				dataFields.addAll(lexileFields);
			}
			
			// get AR & Reading counts
			List<Field> arlFields = getARLField(marcRecord);
			// getARLField returns null when the record has no 526 field and an empty list when no
			// 526 names a reading program, hence both checks.
			if (arlFields != null && arlFields.size() > 0) {
				dataFields.addAll(arlFields);
			}
            
            List<Field> cnFields = getLccDewyFields(marcRecord);
            if (cnFields != null && cnFields.size() > 0){
                dataFields.addAll(cnFields);
            }
            
            
            
            // process and Gen data field to Solr doc
            SolrInputDocument solrDoc = new SolrInputDocument();	
            // "db" separates the main document from the "subject" and "author" sub-documents that
            // share the same index.
            solrDoc.addField("db", "main");
            solrDoc.addField("id", recId);
            
            for (Field dataField: dataFields) {
                // Each pair becomes one value; repeated names such as format, lcc or author
                // accumulate as multi-valued Solr fields.
                solrDoc.addField(dataField.getName(), unEscapeXml(dataField.getData()));
            }
            solrDocs.add(solrDoc);
            
            // get subject sub-docs
            for (SolrInputDocument subdoc: getSbjAuthFields(marcRecord)){
                subdoc.addField("rid", recId);
                subdoc.addField("db", "subject");
                subdoc.setField("id", recId + subdoc.getFieldValue("id"));
                solrDocs.add(subdoc);
            }
            
            // get author list and add one author sub-doc per author
            List<String> authorList = getAuthorList(dataFields);
            int authid = 0;
            if (authorList != null) {
				for (String author : authorList) {
					// Ids follow the order of the author values, e.g. recId "123" with two authors
					// gives "aut_123_0" and "aut_123_1".
					String authorid = String.format("aut_%s_%d", recId, authid++);
					SolrInputDocument authorDoc = new SolrInputDocument();
					authorDoc.addField("id", authorid);
					authorDoc.addField("db", "author");
					authorDoc.addField("rid", recId);
					authorDoc.addField("author_grp", unEscapeXml(author));
					solrDocs.add(authorDoc);
				}
			}
            
            return solrDocs;
	}
        
        /**
         * Each pass rewrites the whole string in table order, e.g. "&amp;lt;" is untouched by the
         * "&lt;" pass and becomes "&lt;" only on the final "&amp;" pass.
         */
        private String unEscapeXml(String val){
            for (String[] esc: XML_ESCAPE_ARRAY){
                val = val.replaceAll(esc[0], esc[1]);
            }
            return val;
        }

	public String parse2SolrXml(String xml) throws IOException, UnsupportedEncodingException, NoSuchAlgorithmException{
            StringBuilder solrDocXml = new StringBuilder();
            for (SolrInputDocument doc: parse2SolrDocs(xml)){
                solrDocXml.append("<doc>\n");
                // Every value of a multi-valued field becomes its own <field> element under the
                // same name.
                for( String keyname :  doc.getFieldNames()){
                    // The "&" replacement runs before "<" and ">" so the entities those two create
                    // are not escaped a second time; field names are inserted without escaping.
                    for (Object fieldObj:doc.getFieldValues(keyname)){
                        // values are not only strings (ind1/ind2 are characters)
                        solrDocXml.append(String.format("    <field name=\"%s\">%s</field>\n", keyname, String.valueOf(fieldObj).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")));
                    }
                }
                solrDocXml.append("</doc>\n");
            }
            return solrDocXml.toString();
	}
	
	/**
	 * Returns the data of the first 001 control field, or "" when there is none.
	 */
	private String getRecId(List<ControlField> controlFields){
		String rid = "";
		for (ControlField controlField: controlFields){
			if (controlField.getTag().equals("001")){
				rid = controlField.getData();
				break;
			}
		}
		
		return rid;
	}
        
	private String getLanguageCode(List<ControlField> controlFields){
            //extract language
            String langStr = "";

            for (ControlField controlField: controlFields){
                    if (controlField.getTag().equals("008")){

                            // Length must exceed 37 so substring(35, 38) can read positions 35 to
                            // 37; a shorter 008 leaves langStr empty.
                            if (controlField.getData().length() > 37){
                                    langStr = controlField.getData().substring(35, 38).trim();
                            } 

                            break;
                    }
            }

            // Anything not exactly three characters after trimming falls back to "eng", e.g. "fre"
            // is kept, while "en " trims to "en" and a missing 008 gives "", both becoming "eng".
            if (langStr.length() != 3) langStr = "eng";

            return langStr;
	}
        
        private String getRecLiteraryForm(List<ControlField> controlFields){
            String literaryForm = "";
            char bitCode = ' ';
            
            for (ControlField controlField: controlFields){
                    if (controlField.getTag().equals("008")){
                            // Position 33 is read only when it exists; otherwise bitCode stays
                            // blank.
                            if (controlField.getData().length() > 33){
                                    bitCode = controlField.getData().charAt(33);
                            }
                            break;
                    }
            }

            // Any code not listed, including the blank left by a missing or short 008, maps to
            // "unknown".
            switch (bitCode){
                case '0':
                    literaryForm = "nonFiction"; break;
                case '1':
                    literaryForm = "fiction"; break;
                case 'c':
                    literaryForm = "comicStrips"; break;
                case 'd':
                    literaryForm = "dramas"; break;
                case 'e':
                    literaryForm = "essays"; break;
                case 'f':
                    literaryForm = "novels"; break;
                case 'h':
                    literaryForm = "humor"; break;
                case 'i':
                    literaryForm = "letters"; break;
                case 'j':
                    literaryForm = "shortStories"; break;
                case 'm':
                    literaryForm = "mixedForms"; break;
                case 'p':
                    literaryForm = "poetry"; break;
                case 's':
                    literaryForm = "speeches"; break;
                default:
                    literaryForm = "unknown";
            }

            return literaryForm;
	}
        
        
	/**
	 * Derives exactly one format from leader positions 6 and 7, the first character of the first
	 * 006, the first two characters of the first 007 and positions 23 and 26 of the first 008;
	 * unreadable positions stay blank.
	 */
	private List<String> getRecFormat(String leader, List<ControlField> controlFields){
            List<String> recForms = new ArrayList<String>();
            
            char recType = ' ';
            char bibLevel = ' ';
            char bitCode006 = ' ';
            char bitCode007 = ' ';
            char bit007code = ' ';
            char bitCode008 = ' ';
            char bit008code = ' ';
            
            //Get bitCode from leader
            if (leader != null && leader.length() > 7) {
                // A leader of at least eight characters is needed; a null or shorter leader leaves
                // both codes blank, which ends at the "book" fallback.
                recType = leader.charAt(6);
                bibLevel = leader.charAt(7);
            }
            
            if (controlFields != null) {
                // Each of the three loops stops at the first control field with its tag, so only
                // that field's characters are used.
                for (ControlField controlField : controlFields) {
                    //get fields bitcode from 006:
                    if (controlField.getTag().equals("006")) {
                        if (controlField.getData().length() > 0) {
                            bitCode006 = controlField.getData().charAt(0);
                        }

                        break;
                    }
                }

                //get bitCode form 007 field
                for (ControlField controlField : controlFields) {
                    if (controlField.getTag().equals("007")) {
                        if (controlField.getData().length() > 0) {
                            bitCode007 = controlField.getData().charAt(0);
                        }

                        if (controlField.getData().length() > 1) {
                            bit007code = controlField.getData().charAt(1);
                        }

                        break;
                    }
                }

                //get bitCode from 008 field
                for (ControlField controlField : controlFields) {
                    if (controlField.getTag().equals("008")) {
                        if (controlField.getData().length() > 23) {
                            bitCode008 = controlField.getData().charAt(23);
                        }

                        if (controlField.getData().length() > 26) {
                            bit008code = controlField.getData().charAt(26);
                        }
                        break;
                    }
                }
            }
            
            //Calculate the format from bitcode
            switch (recType){
                case 'a':
                case 't':
                    // Bibliographic level 's' or 'b' gives "journal"; otherwise "ebook" needs all
                    // of 006/0 'm', 007 starting "cr" and 008/23 's', e.g. 007 "cr" with 008/23
                    // 'o' still gives "book".
                    if (bibLevel =='s' || bibLevel =='b'){
                        recForms.add("journal");
                    } else {
                        //008bitcode i.e. Form of Item
                        if (bitCode006 == 'm' && bitCode007 == 'c' && bit007code == 'r' && bitCode008 == 's') {
                            recForms.add("ebook");
                        }  else {
                            recForms.add("book");
                        }
                    }
                    break;
                case 'c':
                    recForms.add("sheetMusic");
                    break;
                case 'd':
                    recForms.add("manuscriptMusic");
                    break;
                case 'e':
                    recForms.add("map");
                    break;
                case 'f':
                    recForms.add("mapManuscript");
                    break;
                case 'g':
                    // "videocassette" requires a 007 starting with 'v' whose second character is
                    // 'f' or blank, which includes a one-character 007; anything else, including
                    // no 007, gives "movie".
                    if (bitCode007 == 'v' && (bit007code == 'f' || bit007code ==' ')) {
                        recForms.add("videocassette");
                    } else {
                        recForms.add("movie");
                    }
                    break;
                case 'i':
                    recForms.add("bookOnTape");
                    break;
                case 'j':
                    // Only a 007 starting "sd" gives "CDMusic"; every other case, including no
                    // 007, gives "musicCassette".
                    if (bitCode007 == 's' && bit007code == 'd'){
                        recForms.add("CDMusic");
                    } else {
                        recForms.add("musicCassette");
                    }
                    break;
                case 'k':
                    recForms.add("photoPoster");
                    break;
                case 'm':
                    // A 007 starting "co" takes precedence over 008/26 'j'.
                    if (bitCode007 == 'c' && bit007code == 'o'){
                        recForms.add("compactDisc");
                    }
                    else if (bit008code == 'j') {
							recForms.add("internet");
                    } else {
                        recForms.add("electronicMedia");
                    }
                    break;
                case 'o':
                    recForms.add("libraryKit");
                    break;
                case 'p':
                    recForms.add("mixedMaterial");
                    break;
                case 'r':
                    recForms.add("artifact");
                    break;
            }
            
            // Type codes not handled by the switch, and a blank type, add nothing and so fall back
            // to "book".
            if (recForms.isEmpty()) recForms.add("book");
            return recForms;
	}
        
        
	private List<Field> getDataFields(MarcRecord marcRecord){
            
            List<Field> dataFields = new ArrayList<Field>();
            String val;
            
            String leader = marcRecord.getLeader();
            List<ControlField> controlFields = marcRecord.getControlFields();
            //prepare tags required by faceting 
            String recId = getRecId(controlFields);
            String langCode = getLanguageCode(controlFields);
            String litForm = getRecLiteraryForm(controlFields);
            List<String> recFormats = getRecFormat(leader, controlFields);

            //Add required then Conf
            dataFields.add(new Field("rid", recId));
            dataFields.add(new Field("language", langCode));
            dataFields.add(new Field("literaryForm", litForm));
            for (String recFormat: recFormats) {
                dataFields.add(new Field("format", recFormat));
            }
            
            // Holds the names of first-field-only index fields that are already taken. Only a field
            // that produced a value marks the name as taken.
            HashSet<String> calledFieldNames = new HashSet<String>();
            
            //Process other fields according to the Index config
            for (DataField dataField: marcRecord.getDataFields()){
                List<FieldIndexProp> fProps = null;
                String fTag = dataField.getTag();

                //880 fields are indexed under the tag they are linked to
                if (fTag.equals("880")) {
                    // An 880 whose $6 yields no three-digit tag is looked up under the empty
                    // string.
                    fTag = get880AssociatedFieldTag(dataField);
                }
                
                fProps = config.getIndexProp(fTag);

                // Tags with no configured properties contribute nothing.
                if (fProps == null){
                    continue;
                }

                for (FieldIndexProp fProp: fProps){
                    
                    // The check is by Solr field name, so once a first-field-only name holds a
                    // value, every later property with that name is skipped, whichever tag it
                    // belongs to.
                    if (calledFieldNames.contains(fProp.getFieldName())){
                        continue;
                    }
                    
                    val = getDataFieldStr(fProp, dataField);
                    if (!val.isEmpty()) {
                        // special treatment for some index fields
                        if ("title_sort".equals(fProp.getFieldName())
                                && dataField.getInd2() > '0'
                                && dataField.getInd2() <= '9') {
                            // For title_sort, ind2 '1' to '9' counts leading characters to drop
                            // when the value is longer, e.g. ind2 '4' turns "The cat" into "cat";
                            // ind2 '0' or blank leaves it unchanged.
                            if (val.length() > dataField.getInd2() - '0') {
                                val = val.substring(dataField.getInd2() - '0');
                            }
                        } else if ("datePublication".equals(fProp.getFieldName())) {
                            // The sort value keeps only digits, e.g. "c1998." becomes "1998" and
                            // "[2001?]" becomes "2001", and it is added just before the
                            // datePublication pair itself.
                            dataFields.add(new Field("datePubSort", val.replaceAll("\\D", "")));
                        } else if ("isbn_first".equals(fProp.getFieldName())){
                            val = fixISBN(val);
                        }
                        dataFields.add(new Field(fProp.getFieldName(), val));
                    }
                    
                    // An empty value does not reserve the name, so a later field can still supply
                    // it.
                    if (fProp.isFirstFieldOnly() && !val.isEmpty()) {
                        calledFieldNames.add(fProp.getFieldName());
                    }
                }
            }
            
            return dataFields;
	}

	/**
	 * A non-empty inclusion list wins and emits subfields in that list's order; otherwise the
	 * exclusion path keeps record order and lets indexSubfield decide; with both lists empty the
	 * result is "".
	 */
	private String getDataFieldStr(FieldIndexProp fProp, DataField dataField){
		String dataStr = "";
		if (!fProp.getSubfieldsIncl().isEmpty()) {
			for (Character subfieldCode : fProp.getSubfieldsIncl()) {
				List<Subfield> subfields = dataField.getSubfields(subfieldCode);
				if (subfields != null) {
					for (Subfield subfield : subfields) {
						// The separator is added only after some text exists, e.g. $a "Smith" and
						// $b "Jr." with separator " " give "Smith Jr.".
						if (!dataStr.isEmpty()) {
							dataStr += fProp.getSfConcatStr();
						}
						dataStr += subfield.getData();
					}
				}
			}
		}
		
		else if (!fProp.getSubfieldsExcl().isEmpty()){
			for (Subfield subfield: dataField.getSubFields()){
				if (fProp.indexSubfield(subfield.getCode())){
					if (!dataStr.isEmpty()) {
						dataStr += fProp.getSfConcatStr();
					}
					dataStr +=subfield.getData();
				}
			}
		}
		
		// Only leading and trailing whitespace is removed; separators and inner spaces stay.
		return dataStr.trim();
	}
	
	private String get880AssociatedFieldTag(DataField marc880Field){
		String associateTag = "";
		if (marc880Field.getTag().equals("880")) {
			Subfield s6 = marc880Field.get1stSubfield('6');
			// $6 must be longer than three characters and start with three digits, e.g. "245-01"
			// gives "245"; anything else leaves "".
			if (s6 != null && s6.getData().length() > 3) {
				associateTag = s6.getData().substring(0, 3);
				if (!associateTag.matches("^[0-9]{3}$")) {
					associateTag = "";
				}
			}
		}
		return associateTag;
	}
        
    /**
     * Normalize the ISBN to the first substring that looks like an ISBN (at least 10 digits, x or dashes)
     * @param isbns
     * @return the matched ISBN, or the input when nothing matches
     */
    private String fixISBN(String isbns) {
        String normIsbn = isbns;

        // Group 2 must start and end with a digit, x or X and hold at least eight digits, x, X or
        // dashes between them, e.g. "0-306-40615-2 (pbk.)" yields "0-306-40615-2"; a value with no
        // such run, such as "12345", is returned unchanged.
        Pattern pattern = Pattern.compile("([\\D^x^X]*)([\\dxX][\\dxX-]{8,}[\\dxX])([\\D^x^X]*)");
        Matcher matcher = pattern.matcher(isbns);
        if (matcher.find()){
            normIsbn = matcher.group(2);
        }

        return normIsbn;
    }
	
	/**
	 * True when Float.parseFloat accepts the whole string, e.g. "4.5" passes while "4.5 pts" and
	 * "" fail.
	 */
	private static boolean isvalidPointvalue(String value){
		try {
            Float.parseFloat(value);
        } catch(Exception e) {
            return false;
        }
        return true;
	}
	
	/**
	 * Get Accelerated Reader and Reading Counts fields from 526
	 * @param marcRecord
	 * @return
	 */
	private List<Field> getARLField(MarcRecord marcRecord) {

		// Stays null when there are no 526 fields; the caller checks for that.
		List<Field> outFields = null;
		List<DataField> tmpFields = marcRecord.getDataFields("526");
		boolean isAR = false;
		boolean isRC = false;
		String prefix = "";
		String[][] mapping = { { "b", "interestLevel" }, { "c", "readingLevel" }, 
				{ "d", "pointValue" }, {"z", "quizNumber"} };

		if (tmpFields != null && !tmpFields.isEmpty()) {

			outFields = new ArrayList<Field>();
			for (DataField dataField : tmpFields) {
				Subfield subfield = dataField.get1stSubfield('a');

				if (subfield == null) continue;

				// The whole $a must match, and the (.*) before ar(.*) means any $a containing "ar"
				// in any case counts, e.g. "Accelerated Reader"; the AR test is tried before the
				// RC test.
				if (subfield.getData().matches(
						"(?i)(.*)(accelerated[\\s]+reader|ar(.*))")
						&& !isAR) {
					
					isAR = true;
					prefix = "AR_";

					outFields.add(new Field("studyPrgm", "Accelerated Reader"));

				} else if (subfield.getData().matches(
						"(?i)(.*)(reading[\\s]+count|rc(.*))")
						&& !isRC ) {
					
					isRC = true;
					prefix = "RC_";
					outFields.add(new Field("studyPrgm", "Reading counts"));
					
				} else {
					continue;
				}

				// Copies the first $b, $c, $d and $z under the current prefix, e.g. $d "0.5" under
				// AR gives AR_pointValue "0.5".
				for (String[] s : mapping) {
					subfield = dataField.get1stSubfield(s[0].charAt(0));
					if (subfield != null) {
                                            // && binds tighter than ||, so $b and $z are always
                                            // copied, while $c and $d are copied only when they
                                            // parse as a float, e.g. $c "4.2 grade" is dropped.
                                            if (s[0].charAt(0) != 'c' && s[0].charAt(0) != 'd' || isvalidPointvalue(subfield.getData())){
                                                outFields.add(new Field(prefix + s[1], subfield
									.getData()));
                                            }
					}
				}

			}
		}

		return outFields;
	}
	
	private List<String> getSubjectList(List<Field> dataFields){
		List<String> subjects = new ArrayList<String>();
		for (Field dataField: dataFields){
			if ("subject".equals(dataField.getName())){
				subjects.add(dataField.getData());
			}
		}
		return subjects;
	}
	
	private List<String> getAuthorList(List<Field> dataFields){
		List<String> authors = new ArrayList<String>();
		for (Field dataField: dataFields){
			if ("author".equals(dataField.getName())){
				authors.add(dataField.getData());
			}
		}
		return authors;
	}
	
    /**
     * Get Lexile fields and values
     * @param marcRecord
     * @return List of fields(e.g. lexileCode, lexileMeasure)
     */
    private List<Field> getLexileFields(MarcRecord marcRecord){
        List<Field> nFields = new ArrayList<Field>();

        List<DataField> dataFields = marcRecord.getDataFields("521");

        for (DataField dataField : dataFields) {
            // Only a 521 with ind1 '8', both $a and $b present, and $b containing "lexile" in any
            // case is read.
            if (dataField.getInd1() == '8') {
                Subfield sf521a = dataField.get1stSubfield('a');
                Subfield sf521b = dataField.get1stSubfield('b');
                if (sf521a != null && sf521b != null && sf521b.getData().matches("(?i:.*lexile.*)")) {
                    // The lazy group takes everything before the first run of digits, e.g.
                    // "HL720L" gives lexileCode "HL" and lexileMeasure "720", while "720L" gives
                    // only the measure "720".
                    Pattern pattern = Pattern.compile("(.*?)(\\d+).*");
                    Matcher matcher = pattern.matcher(sf521a.getData().trim());

                    if (matcher.find()) {
                        if (!matcher.group(1).isEmpty()){
                            nFields.add(new Field("lexileCode", matcher.group(1)));
                        }
                        nFields.add(new Field("lexileMeasure",  matcher.group(2)));
                    }
                }
            }

            //stop to find next lexile field, after found Lexile field
            if (nFields.size() >= 1) {
                // A matching 521 always adds a measure, so the scan stops at the first one that
                // matched; 521 fields that yield nothing do not stop it.
                break;
            }
        }

        return nFields;
    }
    
    /**
     * Build one subject sub-document per 6XX field
     */
    private List<SolrInputDocument> getSbjAuthFields(MarcRecord marcRecord) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        List<SolrInputDocument> solrDocs = new ArrayList<SolrInputDocument>();
        List<DataField> dataFields = marcRecord.getDataFields();
        String sourceName;
        String sbjLineStr;
        String sbjLineHashableStr;
        char sbjChar;

        //the source code: ind2 -> source name
        Map<Character, String> sourceCodeSourceMap = new HashMap<Character, String>() {{
            // Keys are the ind2 characters of the subject field.
            put('0', "Library of Congress Subject Headings");
            put('1', "LC subject headings for children's literature");
            put('2', "Medical Subject Headings");
            put('3', "National Agricultural Library subject authority file");
            put('4', "Source not specified");
            put('5', "Canadian Subject Headings");
            put('6', "Répertoire de vedettes-matière");
        }};

        // One digest object serves every field; each digest() call returns the hash and resets it
        // for the next field.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

        // Accepts 600, 610, 611, 630, 648, 650, 651, 653 to 658, 662 and 690 to 699.
        String tagPattern = "^6(00|10|11|30|48|50|51|53|54|55|56|57|58|62|9[\\d])$";
        for (DataField dataField : dataFields
                ) {
            //process the data fields
            if (!Pattern.matches(tagPattern, dataField.getTag())) {
                continue;
            }

            SolrInputDocument solrDoc = new SolrInputDocument();
            solrDoc.addField("tag", dataField.getTag());
            solrDoc.addField("ind1", dataField.getInd1());
            solrDoc.addField("ind2", dataField.getInd2());
            sbjLineStr = "";   //subject fields: hierarchical => -- format
            sbjLineHashableStr = ""; //string hashed into the id
            // Ind2 values without a map entry ('7', '8', blank …) leave no sbj_source unless
            // ind2 is '7' and a $2 follows.
            sourceName = sourceCodeSourceMap.get(dataField.getInd2());

            for (Subfield sf : dataField.getSubFields()) {
                sbjChar = sf.getCode();

                // A subfield with code '-' adds nothing to either string.
                if (sbjChar == '-') continue; //do nothing, just for Subject geographic hierarchical
                else if (sbjChar == '2') {
                    // $2 holds the source only when ind2 is 7, otherwise it is skipped
                    if ('7' == dataField.getInd2()) {
                        // With ind2 '7' the last $2 becomes the source; $2 never enters the
                        // subject line or the hash.
                        sourceName = unEscapeXml(sf.getData());
                    }
                    continue;
                }

                // Each kept subfield adds its code and data with runs of '.', ':' and ';' removed,
                // e.g. $a "History." and $x "Fiction:" give "$aHistory$xFiction" here and "History
                // -- Fiction" as the subject line.
                sbjLineHashableStr += String.format("$%c%s", sbjChar, unEscapeXml(sf.getData().replaceAll("[\\.:;]+", "")));
                if (!sbjLineStr.isEmpty()) sbjLineStr += " -- ";

                sbjLineStr += unEscapeXml(sf.getData().replaceAll("[\\.:;]+", ""));
            }

            if (sourceName != null) solrDoc.addField("sbj_source", sourceName);
            solrDoc.addField("sbj_subfields", sbjLineHashableStr);
            solrDoc.addField("subject_grp", unEscapeXml(sbjLineStr));

            // Tag and indicators are prefixed, so the same text under another tag or indicator
            // hashes differently, e.g. tag "650", ind1 ' ', ind2 '0' adds "650 0".
            sbjLineHashableStr = dataField.getTag() + dataField.getInd1() + dataField.getInd2() + sbjLineHashableStr;

            // Signum 1 keeps the number non-negative; toString(16) drops leading zeros, so the id
            // can be shorter than 40 hex digits.
            BigInteger number = new BigInteger(1, messageDigest.digest(sbjLineHashableStr.getBytes("UTF-8")));
            solrDoc.addField("id", number.toString(16));
            solrDocs.add(solrDoc);
        }

        return solrDocs;
    }

    /**
     * Static, so one call-number helper is shared by every parser instance.
     */
    static private CallnumberUtil lccUtil = new CallnumberUtil();
    private List<Field> getLccDewyFields(MarcRecord marcRecord){
        List<Field> nFields = new ArrayList<Field>();

        List<DataField> dataFields = marcRecord.getDataFields("852");
        boolean isFirstLccn=true;
        
        for (DataField dataField : dataFields
                ) {
        	// Only the first $h of each 852 is read.
        	Subfield sfh = dataField.get1stSubfield('h');
					if (sfh != null) {
						LccNum lccn = lccUtil.parseLcc(sfh.getData());
						if (lccn != null) {
							// lccSort comes only from the first $h that parses as an LCC number;
							// every parseable $h still adds lcc and lccGrp.
							if (isFirstLccn) {
								nFields.add(new Field("lccSort", lccn.getSortVal()));
								isFirstLccn = false;
							}
							
							nFields.add(new Field("lcc", sfh.getData()));
							String lccgrp = lccUtil.getLccGrp(sfh.getData());
							nFields.add(new Field("lccGrp", lccgrp));
						}
						
						// The Dewey lookup runs for every $h, whether or not it parsed as an LCC
						// number.
						String dewey = lccUtil.getDewey(sfh.getData());
						if (dewey != null && !dewey.isEmpty()){
							nFields.add(new Field("dewey", dewey));
							nFields.add(new Field("deweyClass", lccUtil.getDeweyClass(dewey)));
						}
					}
        }

        return nFields;
    }
        
	/**
	 * Inner class just for representing fields
	 */
	private class Field {
		
		/**
		 * Holds one Solr field name and its raw value; parse2SolrDocs decodes the value when it
		 * copies the pair into the main document.
		 */
		private Field(String fName, String fData){
			this.name = fName;
			this.data = fData;
		}
		
		private String name;
                private String data;
                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getData() {
                    return data;
                }

                public void setData(String data) {
                    this.data = data;
                }
                
                
	}
}
