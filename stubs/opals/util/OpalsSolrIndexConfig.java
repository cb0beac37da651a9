/*
 * Stand-in for the outside opals.util library, which can't be had: reads an index configuration
 * file, one rule a line:
 *   tag|Solr field|subfields|join|first
 * subfields: the codes to include, in order ("abnp"), or "-" and the codes to exclude ("-26").
 * join: the text put between subfields, taken as written. first: only the first such field counts.
 * Blank lines and lines starting with # are skipped.
 */
package opals.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OpalsSolrIndexConfig {

	public IndexConfig readIndexCong(String path) {
		IndexConfig config = new IndexConfig();
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\|", -1);
				if (parts.length < 4) {
					throw new IllegalArgumentException("bad rule in index configuration " + path + ": " + line);
				}
				config.addIndexProp(parts[0].trim(), new FieldIndexProp(parts[1].trim(), parts[2].trim(), parts[3],
						parts.length > 4 && parts[4].trim().equals("first")));
			}
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read index configuration " + path, e);
		}
		return config;
	}
}
