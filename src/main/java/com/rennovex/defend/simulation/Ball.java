/*
 * Carries a thrown ball toward its target defender, re-aiming at the target's current position on
 * every update so the ball follows a moving receiver. exists counts seconds through update or
 * updateExists; stamp copies it into totalWarmUp and makes the ball a lob when more than one
 * second has passed.
 */
package com.rennovex.defend.simulation;

import com.badlogic.gdx.math.Vector3;

public class Ball {

	public Vector3 position = new Vector3();
	public Defender target;
	public float exists;
	public float totalWarmUp;
	public boolean isLob;
	public boolean stamped;

	public static float BALL_RADIUS = 0.03f;
	public static float BALL_VELOCITY = 1.2f;

	public Ball(Vector3 position, Vector3 carrierPosition, Defender tar) {
		this.position.set(position);
		this.target = tar;
		this.exists = 0;
		this.totalWarmUp = 0;
		this.isLob = false;
		this.stamped = false;
	}

	/**
	 * Moves BALL_VELOCITY (1.2) units per second toward the target, or 0.4 for a lob, and adds
	 * delta to exists.
	 */
	public void update(float delta, float speedMultiplier, Vector3 carrierPosition) {
		this.exists += delta;
		Vector3 aim = target.position.cpy();
		Vector3 vel = aim.sub(position);
		vel = vel.div(vel.len());
		float calcVel = BALL_VELOCITY;
		if (isLob)
			calcVel /= 3;
		vel = vel.mul(calcVel).mul(delta);
		position = position.add(vel);
	}

	public void updateExists(float delta) {
		this.exists += delta;
	}
	
	public void stamp() {
		this.totalWarmUp = exists;
		this.stamped = true;
		// A warm-up of 1.5 seconds, say, makes a lob that travels at a third of the speed; exactly
		// 1 second does not.
		if (totalWarmUp > 1) {
			isLob = true;
		}
	}
	
	/**
	 * True while the ball has existed for less than one second.
	 */
	public boolean isFast() {
		return (exists < 1f);
	}
	
	public void setPosition(float x, float y, float z) {
		this.position.x = x;
		this.position.y = y;
		this.position.z = z;
	}
	
	public float distanceFromTarget() {
		return position.dst(target.position);
	}

}
