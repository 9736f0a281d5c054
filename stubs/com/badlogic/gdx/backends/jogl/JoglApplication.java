/*
 * Stand-in for libGDX's JOGL desktop backend, which no Maven repository serves in any version.
 * It keeps the backend's constructor and hands everything on to the served LWJGL backend.
 */
package com.badlogic.gdx.backends.jogl;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class JoglApplication extends LwjglApplication {

	public JoglApplication(ApplicationListener listener, String title, int width, int height, boolean useGL20) {
		super(listener, config(title, width, height, useGL20));
	}

	private static LwjglApplicationConfiguration config(String title, int width, int height, boolean useGL20) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = title;
		config.width = width;
		config.height = height;
		config.useGL20 = useGL20;
		config.vSyncEnabled = true;
		// The program ends by itself once the window is gone, rather than by System.exit(-1).
		config.forceExit = false;
		return config;
	}
}
