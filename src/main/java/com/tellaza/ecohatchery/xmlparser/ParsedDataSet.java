/*
 * A single public field with a setter; it starts as null and each call replaces the previous text.
 */
package com.tellaza.ecohatchery.xmlparser;

/**
 * Holds the text of the tag that ParserHandler is reading.
 */
public class ParsedDataSet {

	public String extractedString = null;

	public void setExtractedString(String extractedString) {
		this.extractedString = extractedString;
	}
}
