/*
 * Moves one opposing player with a three-state machine: tracking follows a drawn path or heads for
 * the carrier, dazed slides briefly and then lies on the floor until it recovers, and ricochet
 * drifts along a bounce direction for a set time. The simulation calls the collision overloads and
 * stiffArm, which set direction vectors, timers and state, and update consumes them each frame.
 * While tracking, a non-empty path comes first, two-player mode stops automatic chasing, and smart
 * instances steer around nearby defenders from the list given to the five-argument constructor.
 */
package com.rennovex.defend.simulation;

import com.badlogic.gdx.math.Vector3;
import com.rennovex.PhilUtils;

import java.util.ArrayList;
import java.util.Random;

public class Attacker implements PathWalker {

	/**
	 * Values of state that select the branch run in update.
	 */
	public static final int STATE_TRACKING = 0;
	public static final int STATE_DAZED = 1;
	public static final int STATE_RIC = 2;

	public static float ATTACKER_RADIUS = 0.05f;
	/**
	 * Copied into the velocity field only; update computes movement from speedMultiplier and delta
	 * instead.
	 */
	public static float ATTACKER_VELOCITY = 0.0000000001f;
	public static int ATTACKER_POINTS = 40;
	public static float TOTAL_DAZED = 2.3f;
	public static float TOTAL_RIC = 0.67f;
	/**
	 * Dazed duration in seconds, set by stiffArm or a moving defender's collision and shorter in
	 * later waves.
	 */
	public float totalDazed;

	public Vector3 position = new Vector3();
	public Vector3 velocity = new Vector3();
	public Vector3 direction = new Vector3();
	public Vector3 dazedDirection = new Vector3();
	public int state = STATE_TRACKING;
	public float timeDazed = 0;
	public float timeRic = 0;
	/**
	 * Ricochet duration in seconds; the state returns to tracking once timeRic passes it.
	 */
	public float randomRic = 0;
	private boolean isOnFloor = false;
	private int prec = 0;
	public boolean isSafety = false;
	/**
	 * Smart instances, while chasing, steer away from any defender closer than 0.14.
	 */
	public boolean isSmart = false;
	public ArrayList<Vector3> path = new ArrayList<Vector3>();
	public boolean isSelected = false;
	private Random generator;
	private Simulation sim;
	public boolean isClose;
	/**
	 * Only the five-argument constructor fills this; the other leaves isSmart false, so update
	 * never reads it there.
	 */
	private ArrayList<Defender> defenders;

	public Attacker(Vector3 position, Vector3 carrierPosition, Simulation simulation) {
		this.position.set(position);
		velocity.set(new Vector3(ATTACKER_VELOCITY, ATTACKER_VELOCITY, ATTACKER_VELOCITY));
		generator = new Random();
		sim = simulation;
		isClose = false;
	}
	
	public Attacker(Vector3 position, Carrier car, ArrayList<Defender> defenders, Simulation simulation, boolean isSafe) {
		this.position.set(position);
		velocity.set(new Vector3(ATTACKER_VELOCITY, ATTACKER_VELOCITY, ATTACKER_VELOCITY));
		generator = new Random();
		isSafety = isSafe;
		this.defenders = defenders;
		sim = simulation;
		float ran = generator.nextFloat();
		// The chance of being smart is wave/10: at wave 3 ran must exceed 0.7, about 30 percent,
		// and from wave 10 nearly every instance is smart.
		if(ran > (1 - (simulation.wave/10f))) {
			isSmart = true;
		}
		isClose = false;
	}
	
	/**
	 * Gaussian jitter with standard deviation 0.0005 in x and y, so free movement wobbles
	 * slightly; if the generator throws, it falls back to no jitter.
	 */
	private Vector3 randomVector() {
		Vector3 jitter = new Vector3();
		try {
			jitter.x = (float) generator.nextGaussian() * 0.0005f;
			jitter.y = (float) generator.nextGaussian() * 0.0005f;
		} catch (Exception e) {
			jitter.x = 0;
			jitter.y = 0;
		}
		jitter.z = 0;
		return jitter;
	}

	/**
	 * Moves exactly speedMultiplier times delta units toward pos, then adds jitter.
	 */
	public void runTo(float delta, float speedMultiplier, Vector3 pos) {
		Vector3 aim = pos.cpy();
		Vector3 vel = aim.sub(position);
		vel = vel.div(vel.len()).mul(speedMultiplier).mul(delta);
		position = position.add(vel).add(randomVector());
	}
	
	public void update(float delta, float speedMultiplier, Vector3 carrierPosition) {
		if (state == STATE_TRACKING) {
		   if(!path.isEmpty()) {
		      while(!path.isEmpty()) {
		         // Path points within 0.01 are dropped; the first farther point gets a step of 1.1
		         // times speedMultiplier per second, then the method returns.
		         if(position.dst(path.get(0)) > 0.01f) {
		            Vector3 point = path.get(0).cpy();
		      		Vector3 vel = point.sub(position);
		      		vel = vel.div(vel.len()).mul(1.1f).mul(speedMultiplier).mul(delta);
		      		position = position.add(vel);
		            return;
		         }
		         else
		             path.subList(0, 1).clear();
		      }
		      // The path emptied this frame, so chasing the carrier resumes on the next update.
		      return;
		   }
		   if(sim.isTwoPlayer) {
		      return;
		   }			
			Vector3 car = carrierPosition.cpy();
			Vector3 vel = car.sub(position);
			// The chase speed is 1.1 times speedMultiplier; a safety goes 1.5 times that, 1.65 in
			// all.
			vel = vel.div(vel.len()).mul(speedMultiplier).mul(1.1f).mul(delta);
			if(isSafety)
			   vel = vel.mul(1.5f);
			if(isSmart) {
			   Defender other;
			   for(int j = 0; j < defenders.size(); j++) {
			      other = defenders.get(j);
		         // For a defender within 0.14, the step becomes four times the unit vector away
		         // from it plus a unit vector from half of (position minus carrierPosition) to the
		         // defender, scaled to 1.35 times speed; a later defender in range replaces an
		         // earlier one's result.
		         if(other.position.dst(position) < 0.14f) {
		            Vector3 thisWay = position.cpy();
		            Vector3 away = thisWay.sub(other.position);
		            away = away.div(away.len()).mul(4f);
		            
		            Vector3 toward = position.cpy();
		            toward = toward.sub(carrierPosition).div(2);
		            toward = other.position.cpy().sub(toward);
		            toward = toward.div(toward.len());
		            
		            vel = away.add(toward);
		            
		            vel = vel.div(vel.len()).mul(1.35f).mul(speedMultiplier).mul(delta);
		         }
		      }
			}
			position = position.add(vel).add(randomVector());
		} else if (state == STATE_DAZED) {
			// For the first sixth of totalDazed the body slides along dazedDirection at 0.2 units
			// per second, ignoring speedMultiplier; with totalDazed 2.3 that lasts about 0.38
			// seconds before it lies on the floor.
			timeDazed += delta;
			if(timeDazed < totalDazed / 6) {
			   // on my knees
			   isOnFloor = false;
			   position = position.add(dazedDirection.cpy().mul(0.2f).mul(delta));
			} else {
			   // on the floor
			   isOnFloor = true;
			}
			if (timeDazed > totalDazed) {
			   // on my feet
			   isOnFloor = false;
				state = STATE_TRACKING;
				timeDazed = 0;
			}
		} else if (state == STATE_RIC) {
			// Ricochet moves along the unit direction at speedMultiplier units per second until
			// timeRic passes randomRic.
			position = position.add(direction.cpy().mul(speedMultiplier).mul(delta));
			timeRic += delta;
			if (timeRic > randomRic) {
				state = STATE_TRACKING;
				timeRic = 0;
			}
		}
	}

	public void shuffle() {
		position = position.add(randomVector());
	}
	
	public void collision(Carrier car) {
		// The absolute Gaussian term is at least zero, so the sum is at least 1 and the clamp
		// always leaves randomRic at 0.74.
		randomRic = (float) Math.abs(generator.nextGaussian()) * TOTAL_RIC + 1;
		if(randomRic > 0.74f)
			randomRic = 0.74f;
		timeRic = 0;
		Vector3 dir = position.cpy();
		direction = dir.sub(car.position);
		direction = direction.div(direction.len());
		// A dazed body stays dazed, and only its slide direction changes to point away from the
		// carrier.
		if (state != STATE_DAZED) {
			state = STATE_RIC;
		} else {
			dazedDirection = direction;
		}
	}

	public void stiffArm(Carrier car, SimulationListener listener) {
		// listener.block fires only on entering the dazed state, so repeated hits on a downed body
		// are not counted again.
		if (state != STATE_DAZED) {
			listener.block();
		}
		state = STATE_DAZED;
		timeDazed = 0;
		int curWave = sim.wave;
		if(curWave>20)
		   curWave = 20;
		// The wave is capped at 20 and the result divided by 2.5: wave 1 gives 2.3/2.5 = 0.92
		// seconds, wave 20 gives (2.3 - 0.95 * 2.139)/2.5, about 0.107 seconds.
		totalDazed = (TOTAL_DAZED - (curWave-1)/20f*(TOTAL_DAZED*0.93f))/2.5f;
		Vector3 thisWay = position.cpy();
		dazedDirection = thisWay.sub(car.position);
		dazedDirection = dazedDirection.div(dazedDirection.len());
	}
	
	public void collision(Defender def, SimulationListener listener) {
		if(def.isMoving()){
			if (state != STATE_DAZED) {
				listener.block();
			}
			state = STATE_DAZED;
			timeDazed = 0;
			int curWave = sim.wave;
			if(curWave>20)
			   curWave = 20;
			// Same wave curve without the 2.5 divisor: about 2.3 seconds at wave 1 and about 0.268
			// at wave 20 or later.
			totalDazed = TOTAL_DAZED - (curWave-1)/20f*(TOTAL_DAZED*0.93f);
			Vector3 thisWay = position.cpy();
			dazedDirection = thisWay.sub(def.position);
			dazedDirection = dazedDirection.div(dazedDirection.len());
		}else {
		   
		   // A defender that is not moving only bounces this body, with the same fixed 0.74-second
		   // ricochet as a carrier hit.
		   randomRic = (float) Math.abs(generator.nextGaussian()) * TOTAL_RIC + 1;
		   if(randomRic > 0.74f)
		   	randomRic = 0.74f;
		
		   timeRic = 0;
		
		   Vector3 dir = position.cpy();
		   direction = dir.sub(def.position);
		   direction = direction.div(direction.len());
			if (state != STATE_DAZED) {
				state = STATE_RIC;
		} else 
			dazedDirection = direction;	
		}
	}

	public void collision(Attacker att) {
		// Unlike the other bounces there is no +1 and no clamp, so this ricochet lasts |g| times
		// 0.67 seconds, which can be near zero.
		randomRic = (float) Math.abs(generator.nextGaussian()) * TOTAL_RIC;

		timeRic = 0;

		Vector3 dir = position.cpy();
		direction = dir.sub(att.position);
		direction = direction.div(direction.len());
		if (state != STATE_DAZED) {
			state = STATE_RIC;
		} else {
			dazedDirection = direction;
		}
	}

   public boolean isOnFloor() {
      return isOnFloor;
   }
   
	public boolean isDown() {
		return (state == STATE_DAZED);
	}
	
	/**
	 * Clears selection and moves the caller's first point onto the current x and y, so the path
	 * starts where the body stands, before PhilUtils.normalizePath rebuilds it with spacing 0.024.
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
