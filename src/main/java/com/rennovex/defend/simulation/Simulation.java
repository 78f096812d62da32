/*
 * Runs one game: populate lays out a carrier, nine attackers (the two outer ones act as safeties)
 * and seven defenders at the line of scrimmage. update drives a small state machine of countdown,
 * message and live-play phases. In live play each frame moves every unit and any ball, and then
 * the collision checks may raise a message. When that message expires, the down ends, a touchdown
 * is scored or a throw is blocked. Input reaches the simulation through tap, setPath, pass and
 * endPass, which pick a PathWalker near the touch and give it a path or launch a ball; in
 * two-player mode control of offense and defense alternates in timed turns.
 */
package com.rennovex.defend.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.rennovex.RennoVex;

import java.util.ArrayList;

public class Simulation {
	/**
	 * Field bounds in world units: x is fixed at -1..1, while y is set to plus or minus
	 * height/width in the constructor and in resize.
	 */
	public float minX = -1f;
	public float maxX = 1f;
	public float minY = -1.0f;
	public float maxY = 1.0f;
	
	// countdown on each turn
	public float TURN_LENGTH = 3f;
	
	// length of countdown
	public float COUNTDOWN = 9f;
	
	// how long a message is shown
	public float MESSAGE = 2f;
	
	/**
	 * Seconds left in the pre-play countdown; populate, called from the constructor, replaces the
	 * initial 5 with COUNTDOWN.
	 */
	public float remainingCountdown = 5f;
	/**
	 * Counts down while isMessage is set and is reset to MESSAGE each time a message expires.
	 */
	public float remainingMessage = 2f;
	
	public boolean isMessage = false;
	public boolean isCountdown = false;
	
	private boolean isPaused = false;
	
	public Carrier carrier;
	public Ball ball;
	/**
	 * Grows with each path assignment and restarts at 1 in populate; defenders store it as prec to
	 * decide who yields when they crowd.
	 */
	private int tapPrecedence = 1;
	
	public ArrayList<Attacker> attackers = new ArrayList<Attacker>();
	public ArrayList<Defender> defenders = new ArrayList<Defender>();
	/**
	 * The two end attackers of the row, which cover defenders instead of rushing straight at the
	 * carrier.
	 */
	private ArrayList<Attacker> safeties = new ArrayList<Attacker>();
	
	/**
	 * Base speed factor: turbo triples it, each cleared wave adds 0.1, and movement adds a further
	 * 0.02 for each wave after the first.
	 */
	public float multiplier = 0.1f;
	
	public int wave = 1;
	public int down = 1;
	
	/**
	 * Set by a pass thrown from behind the line of scrimmage and reset by populate.
	 */
	public boolean passed = false;
	
	private PathWalker currentPathWalker;
	/**
	 * Seconds since a first pause tap; it advances only during live play while pausePending is
	 * set.
	 */
	private float pauseCount = 0f;
	
	/**
	 * y of the line of scrimmage; populate keeps it at least minY + 0.3.
	 */
	public float lastDownPosition;
	
	public boolean isTwoPlayer;
	
	public boolean isPlayerOne;
	public String currentPlayer;
	public float twoPlayerCounter;
	
	private RennoVex pg;
	
	private boolean pausePending;
	public int score;
	
	public transient SimulationListener listener;
	public String message;
	
	public boolean isOffense;
	
	private boolean isPermPaused;
	
	public Simulation(RennoVex pg, boolean twoPlayer, String mode) {
		this.pg = pg;
		
		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();

		// The y extent follows the aspect ratio; for example, an 480x800 portrait screen gives
		// maxY 1.667.
		maxY = h/w;
		minY = -maxY;
		
		lastDownPosition = minY + 0.3f;
		
		isTwoPlayer = twoPlayer;
		populate();
		
		score = 0;
		
		isOffense = true;
		
		// Turbo raises the base multiplier from 0.1 to 0.3.
		if (mode == "turbo")
			multiplier = multiplier * 3f;
	}
	
	public void goBackToMenu() {
		pg.backToMenu();
	}
	
	/**
	 * Scales each stored y, including the line of scrimmage, by the change in maxY so units keep
	 * their relative place; x needs no change because its bounds are fixed.
	 */
	public void resize(int width, int height) {
		float w = width;
		float h = height;
		
		float oldMaxY = maxY;
		
		maxY = h/w;
		minY = -maxY;
		
		float changeRatio = maxY/oldMaxY;
		if (changeRatio != 1f) {
			lastDownPosition *= changeRatio;
			if (carrier != null)
				carrier.position.y *= changeRatio;
			
			for (int i = 0; i < defenders.size(); i++) {
				Defender defender = defenders.get(i);
				defender.position.y *= changeRatio;
			}
			for (int i = 0; i < attackers.size(); i++) {
				Attacker attacker = attackers.get(i);
				attacker.position.y *= changeRatio;
			}
		}
		
	}
	
	/**
	 * Builds a fresh down by appending to the unit lists, so callers clear them first, as cleanup
	 * and checkNextLevel do.
	 */
	private void populate() {
		passed = false;
		tapPrecedence = 1;
		
		if (lastDownPosition < minY + 0.3f)
			lastDownPosition = minY + 0.3f;
		
		remainingCountdown = COUNTDOWN;
		isCountdown = true;
		
		carrier = new Carrier(this);
		
		// Nine attackers stand 0.1 above the line at x = -0.8 to 0.8 in steps of 0.2; j 0 and 8 (x
		// -0.8 and 0.8) become safeties.
		float attackerPos = lastDownPosition + 0.1f;
		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < 9; j++) {
				Attacker attacker;
				if (j == 0 || j == 8) {
					attacker = new Attacker(new Vector3(minX + 0.2f*(j + 1),
							attackerPos, 0), 
							carrier, defenders, this, true);
					safeties.add(attacker);
				} else {
					attacker = new Attacker(new Vector3(minX + 0.2f*(j + 1),
							attackerPos, 0), 
							carrier, defenders, this, false);
				}
				attackers.add(attacker);
			}
		}
		
		// Seven defenders stand 0.07 below the line at x = -0.6 to 0.6.
		for (int i = 0; i < 1; i++) {
			float defenderPos = lastDownPosition - 0.07f;
			for (int j = 0; j < 7; j++) {
				Defender defender = new Defender(
						new Vector3(minX + 0.4f + 0.2f*j,
								defenderPos, 0), carrier.position);
				defenders.add(defender);
			}
		}
		
		if (isTwoPlayer) {
			isPlayerOne = true;
			currentPlayer = "offense";
			twoPlayerCounter = 0f;
		}
	}
	
	public void update(float delta) {
		// The ball's existence is ticked before the pause check, so it advances even while the
		// game is paused.
		if (ball != null)
			ball.updateExists(delta);
		
		if (!isPaused) {
			if (isCountdown) {
				// The countdown ends once it drops below zero; the whistle starts play, and in
				// two-player mode defense gets control first.
				if (remainingCountdown < 0) {
					isCountdown = false;
					
					if (listener != null)
						listener.single_whistle();
					
					remainingCountdown = COUNTDOWN;
					
					if (isTwoPlayer) {
						twoPlayerCounter = 0f;
						isPlayerOne = false;
						currentPlayer = "defense";
					}
				}
				remainingCountdown -= delta;
			} else if (isMessage) {
				if (remainingMessage < 0) {
					isMessage = false;
					
					if (listener != null)
						listener.single_whistle();
					
					// The expired message decides the outcome: a block goes to Carrier.badThrow, a
					// touchdown scores and restarts at the starting line, and out of bounds, a
					// tackle or a sack end the down through goDown.
					if (message == "Blocked!")
						carrier.badThrow();
					else if (message == "Touchdown") {
						if (listener != null)
							listener.animateTouchdown(7, 4 - down);
						
						// Down 2, for example, scores 7 + 4 - 2 = 9.
						score += 4 - down + 7;
						wave++;
						down = 1;
						lastDownPosition = minY + 0.3f;
						cleanup();
						populate();
					} else if (message == "Out of bounds") {
						carrier.goDown();
					} else if (message == "Tackled"
							|| message == "Sacked!") {
						carrier.goDown();
					}
					
					remainingMessage = MESSAGE;
				}
				remainingMessage -= delta;
			} else {
				// A downed carrier ends the down: with no ball out, the line moves to the
				// carrier's y; otherwise the ball is discarded and the line stays.
				if (carrier.isDown) {
					if (listener != null) {
						listener.double_whistle();
						listener.oh();
					}
					
					if (ball == null)
						lastDownPosition = carrier.position.y;
					else
						ball = null;
					carrier.isDown = false;
					down++;
					cleanup();
					populate();
				}
				
				// All units move before any collision check, so the checks see this frame's
				// positions.
				carrier.update(delta, multiplier + 0.02f*(wave - 1));
				updateDefenders(delta);
				updateAttackers(delta);
				
				if (ball != null) {
					ball.update(delta, 0f, carrier.position);
				}
				
				checkCarrierCollision();
				checkAttackerCollision();
				checkDefenderCollision(delta);
				checkBallCollision();
				checkNextLevel();
				
				if (pausePending) {
					pauseCount += delta;
				}
				
				if (isTwoPlayer) {
					twoPlayerCounter += delta;
					// After TURN_LENGTH seconds neither side controls anything for 0.5 s, then the
					// other side takes over; for example, offense from 0 to 3 s, nobody from 3 to
					// 3.5 s, then defense.
					if (twoPlayerCounter > TURN_LENGTH
							&& currentPlayer != "none") {
						// transition beep
						if (listener != null)
							listener.tock();
						
						isPlayerOne = !isPlayerOne;
						currentPlayer = "none";
					}
					if (twoPlayerCounter > (TURN_LENGTH + 0.5f)) {
						twoPlayerCounter = 0f;
						if (isPlayerOne)
							currentPlayer = "offense";
						else
							currentPlayer = "defense";
						
						// end transition beep
						if (listener != null)
							listener.tick();
					}
				}
			}
		}
	}
	
	public boolean isPermPaused() {
		return isPermPaused;
	}
	
	/**
	 * Attackers chase the ball if it is in the air, otherwise the carrier. With no ball, a safety
	 * holds a point midway to the end zone. If it is the nearest safety to the closest uncovered
	 * defender past the line, it stands 30% of the way from that defender toward the carrier. Once
	 * the carrier or the ball is past the line, it chases the carrier.
	 */
	private void updateAttackers(float delta) {
		for (int i = 0; i < attackers.size(); i++) {
			Attacker attacker = attackers.get(i);
			Vector3 toTrack = carrier.position;
			if (ball != null) {
				toTrack = ball.position;
			}

			if (attacker.isSafety && ball == null) {
				float distanceFromTouchdown = maxY * 0.9f;

				// halfway between the line of scrimmage and the end zone
				float ny = (lastDownPosition + distanceFromTouchdown)/2f;

				toTrack = new Vector3(attacker.position.x, ny, 0);
				
				float dst = 10000;
				Defender def = null;
				for (int j = 0; j < defenders.size(); j++) {
					Defender defender = defenders.get(j);
					// Because isTaken was cleared in updateDefenders earlier this frame, a
					// defender claimed by the first safety is skipped by the second.
					if (defender.position.y > lastDownPosition &&
							!defender.isTaken && defender.position.dst(attacker.position) < dst) {
						dst = defender.position.dst(attacker.position);
						def = defender;
					}
				}
				if (def != null && safetyIsClosest(attacker, def)) {
					Vector3 vec = carrier.position.cpy().sub(def.position).mul(0.3f);
					vec = def.position.cpy().add(vec);
					toTrack = vec;
					def.isTaken = true;
				}

				// once the carrier or the ball is past the line, chase the carrier
				if (carrier.position.y > lastDownPosition || (ball != null && ball.position.y > lastDownPosition)) {
					toTrack = carrier.position;
				}
			} else if (attacker.isSafety && ball != null && ball.isLob) {			
				toTrack = ball.target.position;
			}
			
			attacker.update(delta, multiplier + 0.02f*(wave - 1), toTrack);
		}
	}
	
	/**
	 * True only when attacker is the safety nearest the defender; on a tie, the one earlier in
	 * safeties wins.
	 */
	private boolean safetyIsClosest(Attacker attacker, Defender defender) {
		float dst = 1000000;
		Attacker win = null;
		for (int j = 0; j < safeties.size(); j++) {
			Attacker att = safeties.get(j);
			if (att.position.dst(defender.position) < dst) {
				dst = att.position.dst(defender.position);
				win = att;
			}
		}
		
		if (win != null && win == attacker)
			return true;
		else
			return false;
	}
	
	/**
	 * Within 0.11 of each other, the defender with lower prec may not walk and is pushed off by
	 * the higher one, while equal prec leaves both free; a defender near the carrier is pushed
	 * away and skips walking this frame.
	 */
	private void updateDefenders(float delta) {
		for (int i = 0; i < defenders.size(); i++) {
			Defender defender = defenders.get(i);
			defender.isTaken = false;
			boolean canmove = true;
			// defenders don't run into each other!
			for (int j = 0; j < defenders.size(); j++) {
				Defender other = defenders.get(j);
				if (other.position.dst(defender.position) < 0.11f) {
					if (other.prec > defender.prec)
						canmove = false;

					if (defender.prec > other.prec)
						other.push(delta, multiplier, defender);
				}
			}
			if (carrier.position.dst(defender.position) < 0.11f) {
				canmove = false;
				defender.push(delta, multiplier, carrier);
			}
			
			if (canmove)
			defender.update(delta, multiplier + 0.02f*(wave - 1), carrier.position);
		}
	}
	
	/**
	 * Each overlapping pair is visited as both (i, j) and (j, i), so collision runs in both
	 * directions.
	 */
	private void checkAttackerCollision() {
		for (int i = 0; i < attackers.size(); i++) {
			Attacker attacker = attackers.get(i);
			for (int j = 0; j < attackers.size(); j++) {
				if (i != j) {
					Attacker att = attackers.get(j);
					if (attacker.position.dst(att.position) < Attacker.ATTACKER_RADIUS*2) {
						attacker.collision(att);
					}
				}
			}
		}
	}
	
	/**
	 * A ball within DEFENDER_RADIUS of its target is caught, and the catcher swaps places with the
	 * carrier. Otherwise a standing attacker within ATTACKER_RADIUS blocks it, except a lob still
	 * more than 0.15 from its target, which passes over.
	 */
	private void checkBallCollision() {
		if (ball != null) {
			if (ball.position.dst(ball.target.position) < Defender.DEFENDER_RADIUS) {
				if (listener != null)
					listener.catch_ball();
				
				switcheroo(ball.target);
				ball = null;
			} else {
				// check attackers
				for (int i = 0; i < attackers.size(); i++) {
					Attacker attacker = attackers.get(i);
					if (!attacker.isDown()) {
						if (ball.position.dst(attacker.position) < Attacker.ATTACKER_RADIUS) {
							if (!ball.isLob || !(ball.distanceFromTarget() > Defender.DEFENDER_RADIUS*3)) {
								if (listener != null)
									listener.single_whistle();
								
								showMessage("Blocked!");
								return;
							}
						}
					}
				}
			}
		}
	}
	
	private void showMessage(String msg) {
		message = msg;
		
		isMessage = true;
	}
	
	/**
	 * Sides and the bottom edge are out of bounds; the touchdown check comes after, so its message
	 * overrides.
	 */
	private void checkCarrierCollision() {
		if (carrier.position.x > maxX || carrier.position.x < minX || carrier.position.y < minY) {
			showMessage("Out of bounds");
		}
		
		if (carrier.position.y > (maxY * 0.9f)) {
			if (listener != null)
				listener.touchdown();
			
			showMessage("Touchdown");
		} else if (!carrier.isExploding) {
			for (int i = 0; i < attackers.size(); i++) {
				Attacker attacker = attackers.get(i);
				attacker.isClose = false;
				
				// Contact means the radii overlap; a little farther away (two attacker radii plus
				// 0.03) only sets isClose.
				if (carrier.position.dst(attacker.position) < Carrier.CARRIER_RADIUS
						+ Attacker.ATTACKER_RADIUS) {
					
					attacker.isClose = true;
					
					// Hits count only for a tracking attacker while no ball is in flight; lives
					// 0 ends the down as Tackled past the line or Sacked behind it.
					if (attacker.state == Attacker.STATE_TRACKING && ball == null) {
						carrier.collision(attacker);
						attacker.collision(carrier);
						
						if (listener != null) {
							if (carrier.lives == 2)
								listener.hit1();
							else if (carrier.lives == 1)
								listener.hit3();
							else if (carrier.lives == 0)
								listener.hit2();
						}
						if (carrier.lives == 0) {
							if (carrier.position.y > lastDownPosition)
								showMessage("Tackled");
							else
								showMessage("Sacked!");
						}
						
						return;
					}
				} else if (carrier.position.dst(attacker.position) < Attacker.ATTACKER_RADIUS*2 + 0.03f) {
					attacker.isClose = true;
				}
			}
		}
	}
	
	/**
	 * For each overlapping attacker and defender, the attacker handles the block with the listener
	 * and the defender is nudged back.
	 */
	private void checkDefenderCollision(float delta) {
		for (int i = 0; i < defenders.size(); i++) {
			Defender defender = defenders.get(i);
			for (int j = 0; j < attackers.size(); j++) {
				Attacker attacker = attackers.get(j);
				if (attacker.position.dst(defender.position) < Attacker.ATTACKER_RADIUS
						+ Defender.DEFENDER_RADIUS) {
					// block
					attacker.collision(defender, listener);
					defender.push(delta, multiplier + 0.02f*(wave - 1), attacker);
				}
			}
		}
	}
	
	/**
	 * When no attackers remain and the carrier still has lives, the field is rebuilt at the same
	 * line for a new wave, keeping the carrier's position and lives and raising the base speed by
	 * 0.1.
	 */
	private void checkNextLevel() {
		if (attackers.size() == 0 && carrier.lives > 0) {
			attackers.clear();
			defenders.clear();
			safeties.clear();
			
			// save position and lives
			Vector3 carPosition = carrier.position;
			int lives = carrier.lives;
			
			populate();
			
			carrier.position.set(carPosition);
			carrier.lives = lives;

			multiplier += 0.1f;
			
			// create a new round!
			wave++;
		}
	}
	
	public void moveCarrierOnPath(float delta, float speedMultiplier) {
	}
	
	public void moveDefenderOnPath(float delta, float speedMultiplier) {
	}
	
	/**
	 * Starts with the carrier at its distance minus 0.02, so a defender must be strictly closer
	 * than that to be picked. When pg.isFull, attackers compete too. In two-player mode they can
	 * be selected; otherwise, touching one when the carrier was nearest may trigger a stiff arm
	 * and yields a detached Attacker at the origin. Turn filtering then drops the other side's
	 * units.
	 */
	private PathWalker findPathWalker(float x, float y) {
		float smallest = carrier.position.dst(x, y, 0) - 0.02f;
		PathWalker thepw = carrier;
		for (int i = 0; i < defenders.size(); i++) {
			Defender defender = defenders.get(i);
			if (defender.position.dst(x, y, 0) < smallest) {
				smallest = defender.position.dst(x, y, 0);
				thepw = defender;
			}
		}
		
		if (pg.isFull && isTwoPlayer) {
			for (int i = 0; i < attackers.size(); i++) {
				Attacker attacker = attackers.get(i);
				if (attacker.position.dst(x, y, 0) < smallest) {
					smallest = attacker.position.dst(x, y, 0);
					thepw = attacker;
				}
			}
		} else if (pg.isFull && thepw instanceof Carrier) {
			for (int i = 0; i < attackers.size(); i++) {
				Attacker attacker = attackers.get(i);
				if (attacker.position.dst(x, y, 0) < smallest) {
					smallest = attacker.position.dst(x, y, 0);
					thepw = attacker;
				}
			}
			
			if (thepw instanceof Attacker) {
				if (((Attacker)thepw).position.dst(carrier.position) < Attacker.ATTACKER_RADIUS*2 + 0.03f) {
					((Attacker) thepw).stiffArm(carrier, listener);
				}
				thepw = new Attacker(new Vector3(0, 0, 0), new Vector3(0, 0, 0), null);
			}
		}
		
		if (isTwoPlayer) {
			if (currentPlayer == "none")
				thepw = null;
			if (currentPlayer == "defense" && (thepw instanceof Carrier || thepw instanceof Defender))
				thepw = null;
			if (currentPlayer == "offense" && thepw instanceof Attacker)
				thepw = null;
		}
		
		// smallest keeps the carrier's biased distance if nothing beat it; a tap 0.28 from the
		// carrier gives 0.26 and still selects it.
		if (smallest < 0.27) {
			if (thepw != null) {
				thepw.setSelected(true);
			}
		} else {
			thepw = null;
		}
		
		return thepw;
	}
	
	/**
	 * A first tap arms pausePending. A second tap within 0.4 s of play pauses the game and marks a
	 * lasting pause, while a slower second tap unpauses instead. A tap during a lasting pause only
	 * clears the flag and does not call unpause.
	 */
	public void pauseTap(boolean wasSet) {
		if (wasSet) {
			isPermPaused = false;
		} else if (pausePending) {
			if (pauseCount < 0.4f) {
				pause();
				pausePending = false;
				isPermPaused = true;
			} else {
				unpause();
				pausePending = false;
				pauseCount = 0f;
			}
		} else {
			if (isPermPaused) {
				isPermPaused = false;
			} else {
				pausePending = true;
				pauseCount = 0f;
			}
		}
	}
	
	public void tap(float x, float y) {
		currentPathWalker = findPathWalker(x, y);
	}
	
	/**
	 * Throws only when the carrier was tapped and a defender is picked here. A forward throw needs
	 * the carrier below the defender and behind the line, and sets passed. A backward throw goes
	 * to a defender below the carrier. Any other pick is deselected.
	 */
	public void pass(float lx, float ly) {
		PathWalker pw = findPathWalker(lx, ly);
		
		if (currentPathWalker != null && currentPathWalker instanceof Carrier
				&& pw instanceof Defender) {
			if (((Carrier)currentPathWalker).position.y < ((Defender)pw).position.y
					&& ((Carrier)currentPathWalker).position.y < lastDownPosition) {
				if (ball != null)
					ball.target.setSelected(false);
				
				ball = new Ball(((Carrier)currentPathWalker).position,
						((Carrier)currentPathWalker).position, (Defender)pw);
				
				passed = true;
				
				if (listener!= null)
					listener.throw_ball();
			} else if (((Carrier)currentPathWalker).position.y > ((Defender)pw).position.y) {
				if (ball != null)
					ball.target.setSelected(false);
				
				ball = new Ball(((Carrier)currentPathWalker).position,
						((Carrier)currentPathWalker).position, (Defender)pw);
				
				if (listener!= null)
					listener.throw_ball();
			} else {
				pw.setSelected(false);
			}
		} else {
			if (pw != null) {
				pw.setSelected(false);
			}
		}
	}
	
	public void endPass() {
		if (ball != null)
			ball.stamp();
	}
	
	/**
	 * On a catch the receiver and the carrier trade positions and paths, each taking a fresh
	 * precedence; clearing currentPathWalker means the next drag needs a new tap.
	 */
	private void switcheroo(PathWalker pw) {
		float oldx = ((Defender)pw).position.x;
		float oldy = ((Defender)pw).position.y;
		pw.setPosition(carrier.position.x, carrier.position.y, carrier.position.z);
		carrier.setPosition(oldx, oldy, 0);
		
		ArrayList<Vector3> tmppath = pw.getPath();
		pw.setPath(carrier.getPath(), tapPrecedence);
		tapPrecedence++;
		carrier.setPath(tmppath, tapPrecedence);
		tapPrecedence++;
		
		currentPathWalker = null;
	}
	
	/**
	 * Returns whether a unit was selected; tapPrecedence rises either way.
	 */
	public boolean setPath(ArrayList<Vector3> path) {
		if (currentPathWalker != null)
			currentPathWalker.setPath(path, tapPrecedence);
		tapPrecedence++;
		
		return currentPathWalker != null;
	}
	
	public void pause() {
		isPaused = true;
	}
	
	public void unpause() {
		isPaused = false;
	}
	
	/**
	 * Leaves carrier null, so populate must run before update reaches live play.
	 */
	public void cleanup() {
		carrier = null;
		attackers.clear();
		defenders.clear();
		safeties.clear();
		ball = null;
	}

	public boolean isPaused() {
		return isPaused;
	}
}
