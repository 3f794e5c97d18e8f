// Stand-in for an ad SDK's internals (com.b.a.a.a): the events object of one tracker over its bridge.
package com.b.a.a.a.c;

import com.b.a.a.a.i.a.c_2;

public class b_2 implements a_2 {

	public boolean ended;

	public b_2(c_2<?> tracker, com.b.a.a.a.i.a.a.a_2 bridge) {
	}

	@Override
	public void a() {
		ended = true;
	}
}
