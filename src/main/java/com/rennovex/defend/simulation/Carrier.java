/*
 * Moves the ball carrier along a drawn path at a fixed speed and handles knockback when it is hit.
 * collision takes a life and starts a 0.7-second explode phase in which update pushes the carrier
 * along the hit direction; when the phase ends the path is trimmed to resume from its closest
 * point. badThrow and goDown both zero the lives and mark the carrier down.
 */
package com.rennovex.defend.simulation;

import com.badlogic.gdx.math.Vector3;
import com.rennovex.PhilUtils;

import java.util.ArrayList;

public class Carrier implements PathWalker {

	public static final float CARRIER_RADIUS = 0.05f;
	public static final float CARRIER_VELOCITY = 0.95f;

	public Vector3 position = new Vector3(0, 0, 0);
	public Vector3 direction;
	public int lives = 3;
	public boolean isExploding = false;
	public float explodeTime = 0f;
	public boolean isSelected = false;
	public boolean isDown = false;
	public int prec = 0;
	public ArrayList<Vector3> path = new ArrayList<Vector3>();

	public Carrier(Simulation sim) {
		
		// Starts centred on x at 0.2 below the simulation's last down position.
		float ypos = sim.lastDownPosition - 0.2f;
		this.position = new Vector3(0, ypos, 0);
	}

	public void update(float delta, float mult) {
		if (isExploding) {
			explodeTime += delta;
			// Knockback speed is 0.12 times mult units per second, along the unit direction set by
			// collision.
			position = position.add(direction.cpy().mul(0.12f).mul(mult).mul(delta));
			if (explodeTime > 0.7f) {
				isExploding = false;
				explodeTime = 0;
				if (!path.isEmpty()) {
					// Finds the path point nearest to where the push left the carrier and drops
					// all points before it; on a tie the earlier index wins.
					int smallestIndex = 0;
					float dist = 1000.0f;
					Vector3 point;
					for (int i = 0; i < path.size(); i++) {
						point = path.get(i);
						if (point.dst(position) < dist) {
							dist = point.dst(position);
							smallestIndex = i;
						}
					}
					path.subList(0, smallestIndex).clear();
					// With more than two points left, the current position and the midpoint to the
					// nearest point are put in front so the carrier eases back onto the path.
					if (path.size() > 2) {
						path.add(0, position);
						path.add(1, position.cpy().lerp(path.get(1), 0.5f));
					}
					// The frame that ends the push does no path step; walking resumes on the next
					// update.
					return;
				}
			}
		} else {
			if (!path.isEmpty()) {
				while (!path.isEmpty()) {
					// Points within 0.01 are dropped; one step of 0.95 times mult per second is
					// taken toward the first farther point.
					if (position.dst(path.get(0)) > 0.01f) {
						Vector3 point = path.get(0).cpy();
						Vector3 vel = point.sub(position);
						vel = vel.div(vel.len()).mul(CARRIER_VELOCITY).mul(delta).mul(mult);
						this.position = this.position.add(vel);
						break;
					} else {
						path.subList(0, 1).clear();
					}
				}
				return;
			}
		}
	}

	public void collision(Attacker attacker) {
		// Not bounded below here, so repeated hits can drive lives under zero.
		lives--;
		this.isExploding = true;
		Vector3 dir = this.position.cpy();
		direction = dir.sub(attacker.position);
		direction = direction.div(direction.len());
	}

	/**
	 * Ends the carrier's play the same way goDown does: no lives left and marked down.
	 */
	public void badThrow() {
		this.lives = 0;
		this.isDown = true;
	}
	
	public void goDown() {
		this.lives = 0;
		this.isDown = true;
	}
	
	/**
	 * Clears selection and moves the caller's first point onto the current x and y before
	 * PhilUtils.normalizePath rebuilds the path with spacing 0.024.
	 */
	public void setPath(ArrayList<Vector3> path, int precedence) {
		this.isSelected = false;
		if (path.size() > 0) {
			path.get(0).x = this.position.x;
			path.get(0).y = this.position.y;
		}
		this.path = PhilUtils.normalizePath(path, 0.024f);
		prec = precedence;
	}

	public void setSelected(boolean sel) {
		this.isSelected = sel;
	}
	
	public void setPosition(float x, float y, float z) {
		this.position.x = x;
		this.position.y = y;
		this.position.z = z;
	}
	
	public ArrayList<Vector3> getPath() {
		return this.path;
	}
}
