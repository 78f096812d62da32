/*
 * Lifecycle each screen implements: per-frame update and render, a completion check, and cleanup.
 */
package com.rennovex.defend.screens;

import com.badlogic.gdx.Application;

public interface Screen {
	void dispose ();
	boolean isDone ();
	void render (Application app, float width, float height);
	void update (Application app);
}
