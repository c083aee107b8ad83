package com.tellaza.ecohatchery.xmlparser;

import android.content.Context;
import android.util.Log;

import com.tellaza.ecohatchery.GlobalDataStore;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * This Class is Used for parsing XML
 */
public class XMLParser {

	/**
	 * Fetches XML with GET and parses it with ParserHandler, which writes into GlobalDataStore
	 * according to the mode flag set there. A non-null zipcode is appended to URL with no
	 * separator or encoding, so URL must already end where the zip code belongs.
	 */
	public void getParsingData(Context context, String zipcode, String URL)
			throws Exception {
		try {
			URL url;
			if (zipcode != null) {
				String urlString = URL + zipcode;
				url = new URL(urlString);
			} else {
				url = new URL(URL);
			}

			Log.e("Browse  URL: ", url.toString());
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url
					.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setDoOutput(false);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection
					.setConnectTimeout(GlobalDataStore.NW_CONNECT_TIMEOUT);
			httpUrlConnection.setReadTimeout(GlobalDataStore.NW_READ_TIMEOUT);
			httpUrlConnection.connect();

			PushbackInputStream in = new PushbackInputStream(httpUrlConnection.getInputStream());

			Log.e("in =================", ":" + in.toString());

			/** Handling XML */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			try {
				// External entities are turned off so the document cannot pull in outside content.
				// Parsers that reject these features keep their defaults and parsing continues.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception featureException) {
				// Parser does not support these features; keep its defaults
			}
			SAXParser sp = spf.newSAXParser();

			/** Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/** Create a new ContentHandler and apply it to the XML-Reader */
			ParserHandler myExampleHandler = new ParserHandler();
			xr.setContentHandler(myExampleHandler);

			// An answer is empty when its first read finds the end; otherwise that byte is put back.
			int first = in.read();
			if (first != -1) {
				in.unread(first);
				xr.parse(new InputSource(in));
			} else {
				EcoUtil.showPopup(context, "Network Message",
						"Network not available.");
			}
		} catch (Exception e) {
			// Fall back to average values when the lookup fails
			if (GlobalDataStore.zipcodeDataArray == null) {
				GlobalDataStore.zipcodeDataArray = new ArrayList<String>();
			}
			// Any exception, including one thrown partway through a parse, inserts the averages at
			// indexes 0 and 1, ahead of any values already in the list. For example, [k, l]
			// becomes [avgCost, avgCO2, k, l].
			GlobalDataStore.zipcodeDataArray.add(0,
					GlobalDataStore.avgElectricityCost);
			GlobalDataStore.zipcodeDataArray.add(1,
					GlobalDataStore.avgCO2SavingLbKwh);
		}
	}
}
