/*
 * Wraps Gson to turn JSON text into one object, or into a list of objects of a given class.
 */
package com.selnovan.thumei.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class GsonUtils {

	/**
	 * Returns null when parsing throws JsonSyntaxException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Class<T> cls) {

		T t = null;
		Gson g = new Gson();
		try {
			t = g.fromJson(json, cls);
		} catch (JsonSyntaxException ex) {
			return null;
		}
		return t;
	}

	/**
	 * Each element is converted separately with one shared Gson instance.
	 */
	public static <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
		Gson g = new Gson();
		ArrayList<T> datas = new ArrayList<T>();
		JsonParser parser = new JsonParser();
		// The input must be a JSON array; otherwise getAsJsonArray throws IllegalStateException.
		// That exception is not caught here, and neither are parse errors.
		for (JsonElement element : parser.parse(json).getAsJsonArray()) {
			datas.add(g.fromJson(element, cls));
		}
		return datas;
	}

}
