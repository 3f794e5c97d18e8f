// Stand-in for an ad SDK's internals (com.b.a.a.a): a tracker's kind tag (c_2.a()), named by its text.
package com.b.a.a.a.i.a;

public class b_2 {

	private final String name;

	public b_2(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
