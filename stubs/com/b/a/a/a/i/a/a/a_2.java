// Stand-in for an ad SDK's internals (com.b.a.a.a): the tracker's bridge to the ad's web view. It is
// ready once it has a web view and until it is closed; events and states sent through it are kept.
package com.b.a.a.a.i.a.a;

import android.webkit.WebView;

import com.b.a.a.a.i.a.d;

public class a_2 {

	/** Hears when the bridge's readiness changes. */
	public interface a_3 {
		void n();
	}

	private a_3 listener;
	private WebView webView;
	public String lastEvent;
	public String lastState;

	public a_2(d d) {
	}

	public void a(a_3 listener) {
		this.listener = listener;
	}

	public void a(WebView webView) {
		this.webView = webView;
		if (listener != null) {
			listener.n();
		}
	}

	public boolean a() {
		return webView != null;
	}

	/** Sends an event. */
	public void a(String event) {
		lastEvent = event;
	}

	/** Sends a state ("active", "inactive"). */
	public void b(String state) {
		lastState = state;
	}

	/** Closes the bridge. */
	public void c() {
		webView = null;
	}
}
