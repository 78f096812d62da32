package com.rennovex;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector3;
import com.rennovex.defend.simulation.Simulation;

import java.util.ArrayList;

/**
 * Match controls. The first touch draws a path from the player it starts on, a second touch while
 * it is held passes to a blocker, and the back key (Escape on the desktop) leaves for the menu.
 * On the desktop a second mouse button comes as pointer 0 too, so a touch is told by its pointer
 * and button together.
 */
public class GameInput extends InputAdapter {

	private final Simulation simulation;
	private final Renderer renderer;

	private ArrayList<Vector3> path;
	private int pathPointer;
	private int pathButton;
	private boolean isPassing = false;

	public GameInput(Application app, Simulation simulation, Renderer renderer) {
		this.simulation = simulation;
		this.renderer = renderer;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			simulation.goBackToMenu();
			return true;
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		float vx = renderer.toViewportX(x);
		float vy = renderer.toViewportY(y);
		// No held touch means this one starts a path; while one is held, any touch, whatever its
		// pointer or button, is a pass instead.
		if (path == null) {
			// the clock stops while the path is drawn
			simulation.pause();
			simulation.tap(vx, vy);
			path = new ArrayList<Vector3>();
			path.add(new Vector3(vx, vy, 0));
			// Kept so that only the release of this same pointer and button ends the path; on the
			// desktop the right button also comes as pointer 0.
			pathPointer = pointer;
			pathButton = button;
		} else {
			simulation.pass(vx, vy);
			isPassing = true;
		}
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Drags of the passing touch are left out of the path.
		if (path == null || pointer != pathPointer)
			return false;
		path.add(new Vector3(renderer.toViewportX(x), renderer.toViewportY(y), 0));
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (path != null && pointer == pathPointer && button == pathButton) {
			boolean set = simulation.setPath(path);
			path = null;
			simulation.pauseTap(set);
			// The clock stays stopped when the tap has just turned on the lasting pause.
			if (!simulation.isPermPaused())
				simulation.unpause();
			return true;
		}
		// Any other release ends a pass in progress.
		if (isPassing) {
			isPassing = false;
			simulation.endPass();
			return true;
		}
		return false;
	}
}
