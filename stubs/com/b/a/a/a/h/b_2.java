// Stand-in for an ad SDK's internals (com.b.a.a.a): a weak holder of the tracked view.
package com.b.a.a.a.h;

import android.view.View;

import java.lang.ref.WeakReference;

public class b_2<T> {

	private WeakReference<T> ref;

	public b_2(T value) {
		a(value);
	}

	public T a() {
		return ref.get();
	}

	public void a(T value) {
		ref = new WeakReference<>(value);
	}

	/** True when no view is held. */
	public boolean b() {
		return ref.get() == null;
	}

	/** True when the given view is the one held. */
	public boolean b(View view) {
		return view != null && ref.get() == view;
	}
}
