/*
 * Launches the game on desktop in a 320 by 480 window, passing no activity callback.
 */
package com.brinoria.idetic;

import com.badlogic.gdx.backends.jogl.JoglApplication;

public class IdeticDestopApp {

	public static void main(String[] args) {
		createApp("Idetic");
	}
	
	public static void createApp(String name) {
		new JoglApplication(new IdeticListener(null), name, 320, 480, false);
	}

}
