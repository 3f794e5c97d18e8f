// Stand-in for an ad SDK's internals (com.b.a.a.a): a tracker's second kind tag (c_2.b()), named by its text.
package com.b.a.a.a.i.a;

public class a_2 {

	private final String name;

	public a_2(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
