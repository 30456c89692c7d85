/*
 * Checks that FaqParser reduces a whole HTML page to the markup inside its body, and that parsing
 * its own output gives the same string again. The inline pages cover a doctype, upper-case tags,
 * attributes on body, a missing closing tag, doubled body tags and a bare fragment. The four
 * bundled language pages are read from the source tree, and null gives an empty string.
 */
package lu.belviria.smartpostcard.features.faq;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FaqParserTest {

	private final FaqParser parser = new FaqParser();

	@Test
	public void givesThePageBodyAndTheSameAgainOnItsOwnOutput() throws Exception {
		String item = "<div class=\"faq\"><div class=\"faq-item\"><h3 class=\"question\">Q ?</h3><div class=\"answer\">A</div></div></div>";
		String[] pages = {
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>FAQ</title></head><body>" + item + "</body></html>",
				"<HTML><HEAD></HEAD><BODY class=\"faq-page\">\n  " + item + "\n</BODY></HTML>",
				"<html><body>" + item,
				"<html><body><body>" + item + "</body></body></html>",
				"\n  " + item + "  \n"};
		for (String page : pages) {
			String once = parser.parse(page);
			assertEquals(page, item, once);
			// A second pass must change nothing, so markup that was already stripped comes through
			// untouched.
			assertEquals(page, once, parser.parse(once));
		}
		for (String lang : new String[] {"fr", "en", "de", "lb"}) {
			// The path is relative to the working directory, so the test must run from the module
			// root.
			String asset = new String(Files.readAllBytes(Paths.get("src/main/assets/faq/faq-" + lang + ".html")), StandardCharsets.UTF_8);
			String once = parser.parse(asset);
			assertFalse(lang, once.toLowerCase().contains("<body") || once.toLowerCase().contains("<head"));
			assertEquals(lang, once, parser.parse(once));
		}
		assertEquals("", parser.parse(null));
	}
}
