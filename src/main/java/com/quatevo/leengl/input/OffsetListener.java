package com.quatevo.leengl.input;

/** Hears the scroll position change */
public interface OffsetListener {
	void onOffsetChanged(float position);
}
