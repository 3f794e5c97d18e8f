// Stand-in for an ad SDK's internals (com.b.a.a.a): the options a tracker (i.a.c_2) is built with.
package com.b.a.a.a.i;

public class g {

	private final boolean b;

	/** @param startsLater true: the tracker waits for its start (c_2.m()) and keeps an events object */
	public g(boolean startsLater) {
		this.b = startsLater;
	}

	public boolean b() {
		return b;
	}
}
