// Stand-in for an ad SDK's internals (com.b.a.a.a): the event a tracker sends when its view stops being shown.
package com.b.a.a.a.f;

public class d {

	public static String a() {
		return "stop";
	}
}
