/*
 * Derives a visibility flag for the view held in c and reports each change to the listener e. t()
 * recomputes it from b.a(), the flag f and f(); on a change, b(boolean) stores it in g and calls
 * e.b or e.c. The constructor builds d from the placement name and the descriptors a() and b(),
 * registers itself as b's callback, and creates d_3 only when options.b() is true. l() tears down:
 * p(), d_3.a(), b.c(), then clears f and calls e.a.
 */
package com.b.a.a.a.i.a;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public abstract class c_2<T extends View> implements com.b.a.a.a.i.a.a.a_2.a_3 {

	private final k h;
	private final d a;
	private com.b.a.a.a.i.a.a.a_2 b;
	private com.b.a.a.a.c.b_2 d_3;
	private com.b.a.a.a.h.b_2<T> c;
	private e e;

	private boolean g;
	private boolean f;

	public c_2(Context context, String placementName, com.b.a.a.a.i.g options) {
		this.a = new d(context, placementName, a().toString(), b().toString(), options);
		this.b = new com.b.a.a.a.i.a.a.a_2(a);
		this.b.a(this);
		this.c = new com.b.a.a.a.h.b_2<>(null);
		this.f = !options.b();
		if (!this.f) {
			this.d_3 = new com.b.a.a.a.c.b_2(this, b);
		}

		this.h = new k();
	}

	public String c() {
		return a.a();
	}

	public T d() {
		return c.a();
	}

	public com.b.a.a.a.c.a_2 e() {
		return d_3;
	}

	public void a(e listener) {
		this.e = listener;
	}

	public boolean f() {
		return c.b();
	}

	public boolean g() {
		return g;
	}

	public boolean h() {
		return f;
	}

	public com.b.a.a.a.i.a.a.a_2 i() {
		return b;
	}

	public k j() {
		return h;
	}

	public void a(T view) {
		c.a(view);
		q();
		t();
	}

	public void b(T view) {
		// Only acts when c(view) reports a match; a different view leaves state untouched.
		if (c(view)) {
			p();
			c.a(null);
			r();
			t();
		}
	}

	public boolean c(View view) {
		return c.b(view);
	}

	public void k() {

	}

	public void l() {
		p();

		if (d_3 != null) {
			d_3.a();
		}

		b.c();

		f = false;
		t();
		if (e != null) {
			e.a(this);
		}
	}

	public void m() {
		f = true;
		t();
	}

	@Override
	public void n() {
		t();
	}

	public void a(boolean visible) {
		if (g()) {
			String scope = visible ? "active" : "inactive";
			b.b(scope);
		}
	}

	public void a(String eventName) {
		b.a(eventName);
	}

	public void o() {
		p();
	}

	/**
	 * Skipped while not visible
	 */
	protected void p() {
		if (g()) {
			b.a(com.b.a.a.a.f.d.a().toString());
		}
	}

	protected void q() {

	}

	protected void r() {

	}

	protected void s() {
		b.a(u());
	}

	protected void t() {
		// Example: after l() sets f false, visible is false, so a previously visible state fires
		// e.c once.
		boolean visible = b.a() && f && !f();

		// State is different, setup visibility
		if (this.g != visible) {
			b(visible);
		}
	}

	protected void b(boolean visible) {
		this.g = visible;
		if (e != null) {
			if (visible) {
				e.b(this);
			} else {
				e.c(this);
			}
		}
	}

	public abstract b_2 a();
	public abstract a_2 b();
	public abstract WebView u();
}
