/*
 * Turns a JSON string into an AppUsageResponse with Gson, through one shared instance created
 * lazily. parseJson wraps the string's bytes in a reader, returns the parsed object typed as
 * Object, and returns null for null or empty input.
 */
package com.tellaza.ecohatchery.appusage;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JsonParser {

	private static JsonParser jsonParser;

	private JsonParser() {}

	/**
	 * Created on the first call and reused after that; the Context argument is not used.
	 */
	public static JsonParser getInstance(Context context) {

		if (jsonParser == null) {
			jsonParser = new JsonParser();
		}
		return jsonParser;
	}
	/**
	 * Parses a JSON response into an AppUsageResponse.
	 * 
	 * @param uploadResponse
	 *            - JSON text; null or empty input yields null
	 * */

	public Object parseJson(String uploadResponse) {
		Gson gson = null;
		Object response = null;
		if (uploadResponse != null && uploadResponse.length() > 0) {
			InputStream stream = new ByteArrayInputStream(uploadResponse.getBytes());
			gson = new Gson();
			Reader reader = new InputStreamReader(stream);
			response = gson.fromJson(reader, AppUsageResponse.class); 
		}
		return  response;
	}

}
