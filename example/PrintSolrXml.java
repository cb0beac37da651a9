import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import galvotia.MarcXmlSolrParser;

/**
 * Example caller: prints the Solr XML of one MARC XML record.
 * Usage: PrintSolrXml <index configuration> <MARC XML file>
 */
public class PrintSolrXml {
	public static void main(String[] args) throws Exception {
		MarcXmlSolrParser parser = new MarcXmlSolrParser(args[0]);
		String xml = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		System.out.print(parser.parse2SolrXml(xml));
	}
}
