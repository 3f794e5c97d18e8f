// Stand-in for an ad SDK's internals (com.b.a.a.a): listener of a tracker (c_2).
package com.b.a.a.a.i.a;

public interface e {

	/** The tracker was finished (c_2.l()). */
	void a(c_2<?> tracker);

	/** The tracked view became visible. */
	void b(c_2<?> tracker);

	/** The tracked view became hidden. */
	void c(c_2<?> tracker);
}
