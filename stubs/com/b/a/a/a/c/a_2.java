// Stand-in for an ad SDK's internals (com.b.a.a.a): a tracker's events object, as the tracker hands it out (c_2.e()).
package com.b.a.a.a.c;

public interface a_2 {

	/** Ends the events of the tracker. */
	void a();
}
