package com.selnovan.thumei.util;

import com.google.gson.e;
import com.google.gson.j;
import com.google.gson.o;
import com.google.gson.s;

import java.util.ArrayList;

public class GsonUtils {

	/**
	 * Returns null when parsing throws s.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Class<T> cls) {

		T t = null;
		e g = new e();
		try {
			t = g.a(json, cls);
		} catch (s ex) {
			return null;
		}
		return t;
	}

	/**
	 * Each element is converted separately with one shared e instance.
	 */
	public static <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
		e g = new e();
		ArrayList<T> datas = new ArrayList<T>();
		o parser = new o();
		for (j element : parser.a(json).l()) {
			datas.add(g.a(element, cls));
		}
		return datas;
	}

}
