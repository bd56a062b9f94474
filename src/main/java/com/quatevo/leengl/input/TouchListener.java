package com.quatevo.leengl.input;

/** Hears a tap at screen pixel x, y */
public interface TouchListener {
	void onTouch(float x, float y);
}
