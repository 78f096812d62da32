package com.rennovex;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Desktop start: a 480x800 portrait window. The left mouse button is the first finger, the right
 * button while the left is held the second, and Escape is the back key.
 */
public class RennoVexDesktop {
	public static void main(String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "RennoVex";
		// The tests assume this 480x800 size when turning field points into pixels.
		config.width = 480;
		config.height = 800;
		// GL10 only; the tests read errors through Gdx.gl10.
		config.useGL20 = false;
		new LwjglApplication(new RennoVex(), config);
	}
}
