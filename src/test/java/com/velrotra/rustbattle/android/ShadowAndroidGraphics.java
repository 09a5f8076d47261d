package com.velrotra.rustbattle.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-side stand-in for the phone's GPU check: Robolectric has no EGL, so GL 2.0 is reported present. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
