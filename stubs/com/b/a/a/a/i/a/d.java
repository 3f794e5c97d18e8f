// Stand-in for an ad SDK's internals (com.b.a.a.a): what a tracker (c_2) is created for.
package com.b.a.a.a.i.a;

import android.content.Context;

import com.b.a.a.a.i.g;

public class d {

	private final String placementName;

	public d(Context context, String placementName, String kind, String format, g options) {
		this.placementName = placementName;
	}

	/** The placement the tracker belongs to. */
	public String a() {
		return placementName;
	}
}
