/*
 * Moves one defender toward the points of its assigned path at a fixed speed, dropping each point
 * once it is within 0.01. The simulation can also shove it away from another defender, an attacker
 * or the carrier. While dazed it drifts along its stored velocity instead of walking. setPath
 * replaces the route and records a precedence that Simulation uses to settle crowding between
 * defenders.
 */
package com.rennovex.defend.simulation;

import com.badlogic.gdx.math.Vector3;
import com.rennovex.PhilUtils;

import java.util.ArrayList;

public class Defender implements PathWalker {
	public static float DEFENDER_RADIUS = 0.05f;
	public static float DEFENDER_VELOCITY = 1.3f;
	public static int ATTACKER_POINTS = 40;
	
	public static final int STATE_TRACKING = 0;
	public static final int STATE_DAZED = 1;
	public static float TOTAL_DAZED = 5f;
	
	public Vector3 position = new Vector3();
	public Vector3 velocity = new Vector3();
	
	public ArrayList<Vector3> path = new ArrayList<Vector3>();
	
	public int state = STATE_TRACKING;
	public float timeDazed = 0f;
	
	public boolean isSelected = false;
	
	/**
	 * Precedence of the latest path assignment; in Simulation a higher value pushes lower ones
	 * aside and stops them from walking.
	 */
	public int prec = 0;
	
	/**
	 * Cleared by Simulation for every defender each frame before attackers update, then set when a
	 * safety picks this defender to cover.
	 */
	public boolean isTaken = false;
	
	public Defender(Vector3 position, Vector3 carrierPosition) {
		this.position.set(position);
		
		// The initial drift velocity is the offset from the carrier to this defender, taken after
		// position has been copied.
		velocity.set(position.sub(carrierPosition));
		
	}
	
	public void push(float delta, float speedMultiplier, Defender other) {
		Vector3 thisWay = position.cpy();
		Vector3 vel = thisWay.sub(other.position);
		vel = vel.div(vel.len());
		vel = vel.mul(DEFENDER_VELOCITY).mul(speedMultiplier).mul(delta);
		
		position = position.add(vel);
	}
	
	public void push(float delta, float speedMultiplier, Attacker other) {
		Vector3 thisWay = position.cpy();
		Vector3 vel = thisWay.sub(other.position);
		vel = vel.div(vel.len());
		// An attacker nudges the defender by a fixed DEFENDER_RADIUS/14 (about 0.0036), whatever
		// delta and speed are.
		vel = vel.mul(DEFENDER_RADIUS/14f);
		
		position = position.add(vel);
	}
	
	public void push(float delta, float speedMultiplier, Carrier other) {
		Vector3 thisWay = position.cpy();
		Vector3 vel = thisWay.sub(other.position);
		vel = vel.div(vel.len());
		vel = vel.mul(DEFENDER_VELOCITY).mul(speedMultiplier).mul(delta);
		
		position = position.add(vel);
	}
	
	/**
	 * Takes at most one step per call toward the first path point that is still more than 0.01
	 * away, discarding reached points on the way; carrierPosition is not read.
	 */
	public void update(float delta, float speedMultiplier, Vector3 carrierPosition) {
		if (state == STATE_TRACKING && !path.isEmpty()) {
			while (!path.isEmpty()) {
				if (position.dst(path.get(0)) > 0.01f) {
					Vector3 point = path.get(0).cpy();
					Vector3 vel = point.sub(position);
					vel = vel.div(vel.len());
					vel = vel.mul(DEFENDER_VELOCITY).mul(speedMultiplier).mul(delta);
					
					position = position.add(vel);
					
					break;
				} else {
					path.subList(0, 1).clear();
				}
			}
		}
		
		if (state == STATE_DAZED) {
			// A copy of the stored velocity is scaled, so the drift keeps its speed; timeDazed is
			// only reset here, never advanced.
			position = position.add(velocity.cpy().mul(speedMultiplier).mul(delta));
			if (timeDazed > TOTAL_DAZED) {
				state = STATE_TRACKING;
				timeDazed = 0f;
			}
		}
	}
	
	public void setPath(ArrayList<Vector3> path, int precedence) {
		isSelected = false;
		
		if (path.size() > 0) {
			// The first point is pinned to the current x and y so the walk starts where the
			// defender stands; this edits the caller's list.
			path.get(0).x = position.x;
			path.get(0).y = position.y;
		}
		
		// The walked path is whatever PhilUtils.normalizePath returns for spacing 0.024, not the
		// list passed in.
		this.path = PhilUtils.normalizePath(path, 0.024f);
		
		prec = precedence;
	}
	
	public void setSelected(boolean sel) {
		isSelected = sel;
	}
	
	public void setPosition(float x, float y, float z) {
		position.x = x;
		position.y = y;
		position.z = z;
	}
	
	public ArrayList<Vector3> getPath() {
		return path;
	}
	
	public boolean isMoving() {
		return !path.isEmpty();
	}
}
