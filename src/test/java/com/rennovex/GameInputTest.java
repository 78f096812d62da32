/*
 * Drives whole matches through the GameInput that a GameLoop exposes and checks the Simulation,
 * which it reads by reflection. Touches are given in field units and turned into window pixels.
 * Each test runs inside gl, so every step is on the GL thread with the harness's app. That app's
 * frame time is the inherited delta, 0.1 s unless a test sets it. match builds a fresh loop and
 * simulation past the countdown, the helpers script touches, and steps advances the game by whole
 * frames; each match call reassigns the fields, so a second match in one test replaces the first.
 */
package com.rennovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector3;
import com.rennovex.defend.screens.GameLoop;
import com.rennovex.defend.screens.Selection;
import com.rennovex.defend.simulation.Attacker;
import com.rennovex.defend.simulation.Carrier;
import com.rennovex.defend.simulation.Defender;
import com.rennovex.defend.simulation.Simulation;

import java.util.ArrayList;

import org.junit.Test;

/** A match, through its GameLoop and driven by its GameInput. */
public class GameInputTest extends GdxTest {

	/**
	 * This game is never created, so it has no screen of its own and only owns the matches; a
	 * match built after isFull is set sees the new value, which the last test relies on.
	 */
	private final RennoVex game = new RennoVex();
	private GameLoop loop;
	private Simulation sim;
	private InputProcessor in;

	/** A new match, past its countdown. */
	private void match(final boolean twoPlayer, final String mode) throws Exception {
		loop = new GameLoop(app, game, twoPlayer, mode);
		// simulation is private to GameLoop, so get reads it by reflection and the name must match
		// the field's.
		sim = get(loop, "simulation");
		in = loop.input;
		// The count is set below zero before the first update, which puts the match past its
		// countdown so tests begin in play.
		sim.remainingCountdown = -1;
		loop.update(app);
	}

	/**
	 * Each update advances by the harness delta, so at the default 0.1 s steps(30) is three
	 * seconds of play and steps(25) two and a half.
	 */
	private void steps(final int n) {
		for (int i = 0; i < n; i++)
			loop.update(app);
	}

	/** Sends the attackers to the far end, where they cannot reach the carrier during a test. */
	private void attackersAway() {
		// maxY - 0.1 keeps them just inside the far edge rather than on it.
		for (int i = 0; i < sim.attackers.size(); i++)
			sim.attackers.get(i).position.y = sim.maxY - 0.1f;
	}

	// field to pixels on the 480x800 window
	private static int px(final float x) {
		// x runs from -1 at pixel 0 to 1 at pixel 480, at 240 pixels a unit; x = 0.5 gives 360.
		// Rounding to whole pixels moves a point by at most 1/480 of a unit, well inside the 0.02
		// tolerances below.
		return Math.round((x + 1) * 240);
	}

	/**
	 * y = 0 is the middle row 400 and y grows upward; y = 0.5 gives 280. Pixel row 0 maps back to
	 * 400/240, about 1.667, the maxY that an 800/480 window gives, as the resize test checks for
	 * the top row.
	 */
	private static int py(final float y) {
		return Math.round(400 - y * 240);
	}

	/**
	 * Button 0 is the left button, which GameInput stores as pathButton for a first touch.
	 */
	private void down(final Vector3 at, final int pointer) {
		in.touchDown(px(at.x), py(at.y), pointer, 0);
	}

	private void up(final int pointer) {
		// GameInput.touchUp reads only pointer and button, so the coordinates stay 0; with button
		// 0 this ends a path on that pointer, or otherwise a pass in progress.
		in.touchUp(0, 0, pointer, 0);
	}

	private void tapAt(final Vector3 at) {
		down(at, 0);
		up(0);
	}

	@Test
	public void aPathDrawnFromTheCarrierMovesHimAlongIt() throws Throwable {
		gl(() -> {
			match(false, "regular");
			attackersAway();
			final Carrier carrier = sim.carrier;
			final Vector3 start = carrier.position.cpy();
			// The first touch pauses the clock, so the three steps below must leave him where he
			// stands.
			down(start, 0);
			assertTrue(sim.isPaused());
			// Two drags add a point 0.1 ahead and then one 0.1 to the right of it, making a
			// three-point path that the release hands to setPath.
			in.touchDragged(px(start.x), py(start.y + 0.1f), 0);
			in.touchDragged(px(start.x + 0.1f), py(start.y + 0.1f), 0);
			steps(3);
			assertEquals(start, carrier.position);
			// The release sets the path and unpauses, since no double tap has made the pause
			// permanent.
			up(0);
			assertFalse(sim.isPaused());
			steps(30);
			assertEquals(start.x + 0.1f, carrier.position.x, 0.02f);
			assertEquals(start.y + 0.1f, carrier.position.y, 0.02f);
		});
	}

	@Test
	public void aPassFromBehindTheLineReachesTheBlockerAndSwapsThem() throws Throwable {
		gl(() -> {
			match(false, "regular");
			attackersAway();
			final Defender receiver = sim.defenders.get(2);
			final Vector3 carrierAt = sim.carrier.position.cpy();
			final Vector3 receiverAt = receiver.position.cpy();
			// as the desktop sends it: the right button while the left is held, both pointer 0
			down(carrierAt, 0);
			// Same pointer 0 as the held path but Buttons.RIGHT; path is not null, so GameInput
			// treats it as a pass instead of a new path.
			in.touchDown(px(receiverAt.x), py(receiverAt.y), 0, Buttons.RIGHT);
			assertNotNull(sim.ball);
			assertTrue(sim.passed);
			// This release matches pathPointer but not pathButton, so it skips the path branch and
			// ends the pass; the left-button release after it then sets the path.
			in.touchUp(0, 0, 0, Buttons.RIGHT);
			assertTrue(sim.ball.stamped);
			up(0);
			// Ten steps, one second, let the ball land, and the carrier and receiver trade places.
			steps(10);
			assertNull(sim.ball);
			assertEquals(receiverAt.x, sim.carrier.position.x, 0.02f);
			assertEquals(receiverAt.y, sim.carrier.position.y, 0.02f);
			assertEquals(carrierAt.x, receiver.position.x, 0.02f);
			assertEquals(carrierAt.y, receiver.position.y, 0.02f);
		});
	}

	/** A path from where the walker stands, a step to its right, then far ahead. */
	private static ArrayList<Vector3> turn(final Vector3 at) {
		// The first point is where the walker stands, the second is 0.1 to its right and the third
		// 0.5 ahead of that.
		final ArrayList<Vector3> path = new ArrayList<Vector3>();
		path.add(at.cpy());
		path.add(at.cpy().add(0.1f, 0, 0));
		path.add(at.cpy().add(0.1f, 0.5f, 0));
		return path;
	}

	@Test
	public void walkersStepToEachPointOfTheirPathsInTurn() throws Throwable {
		gl(() -> {
			match(false, "regular");
			final Carrier carrier = sim.carrier;
			final Defender defender = sim.defenders.get(0);
			final Attacker attacker = sim.attackers.get(4);
			final Vector3[] start = { carrier.position.cpy(), defender.position.cpy(), attacker.position.cpy() };
			carrier.path = turn(carrier.position);
			defender.path = turn(defender.position);
			attacker.path = turn(attacker.position);
			// After one short update each walker must be heading for the point to its right,
			// moving in x alone, instead of stopping on the point it stands on.
			carrier.update(0.01f, 1);
			defender.update(0.01f, 1, carrier.position);
			attacker.update(0.01f, 1, carrier.position);
			final Vector3[] now = { carrier.position, defender.position, attacker.position };
			for (int i = 0; i < 3; i++) {
				assertTrue(now[i].x > start[i].x);
				assertEquals(start[i].y, now[i].y, 1e-6f);
			}
			// one far point left after the one he stands on
			carrier.path.clear();
			carrier.path.add(carrier.position.cpy());
			carrier.path.add(carrier.position.cpy().add(0, 0.5f, 0));
			carrier.update(0.01f, 1);
			// The far point must still be there after he reaches the one he stood on.
			assertFalse(carrier.path.isEmpty());
		});
	}

	@Test
	public void aDoubleTapAwayFromPlayersPausesAndOneMoreTapPlaysOn() throws Throwable {
		gl(() -> {
			match(false, "regular");
			// y = 1.25 at the centre is pixel (240, 100), far up the field and away from the
			// players.
			final Vector3 field = new Vector3(0, 1.25f, 0);
			tapAt(field);
			// A single tap pauses only while held, and its release unpauses.
			assertFalse(sim.isPaused());
			steps(1);
			// After one step, the second tap makes the pause permanent, so its own release leaves
			// the clock stopped.
			tapAt(field);
			assertTrue(sim.isPermPaused());
			assertTrue(sim.isPaused());
			final Vector3 attacker = sim.attackers.get(4).position.cpy();
			// Five steps while paused must not move the walker.
			steps(5);
			assertEquals(attacker, sim.attackers.get(4).position);
			tapAt(field);
			assertFalse(sim.isPermPaused());
			assertFalse(sim.isPaused());
		});
	}

	@Test
	public void twoPlayerTurnsHandControlFromOffenseToDefenseAndBack() throws Throwable {
		gl(() -> {
			match(true, "regular");
			// Two-player matches open on the defense's turn, when the carrier cannot be selected.
			assertEquals("defense", sim.currentPlayer);
			down(sim.carrier.position, 0);
			assertFalse(sim.carrier.isSelected);
			up(0);
			// 32 steps, 3.2 s, end the defense's turn with a gap in which no one has control; four
			// more, 0.4 s, begin the offense's turn.
			steps(32);
			assertEquals("none", sim.currentPlayer);
			steps(4);
			assertEquals("offense", sim.currentPlayer);
			down(sim.carrier.position, 0);
			assertTrue(sim.carrier.isSelected);
		});
	}

	@Test
	public void turboRunsThreeTimesAsFastAsRegular() throws Throwable {
		gl(() -> {
			final float[] run = new float[2];
			final String[] modes = { "regular", "turbo" };
			// At 1/60 s a frame, thirty steps are half a second. The 0.4 path must be longer than
			// turbo covers in that time, or its run would stop short and the ratio would fall
			// below 3.
			delta = 1 / 60f;
			for (int i = 0; i < 2; i++) {
				match(false, modes[i]);
				attackersAway();
				final Vector3 start = sim.carrier.position.cpy();
				down(start, 0);
				in.touchDragged(px(start.x), py(start.y + 0.4f), 0);
				up(0);
				steps(30);
				run[i] = sim.carrier.position.y - start.y;
			}
			assertEquals(3f, run[1] / run[0], 0.05f);
		});
	}

	@Test
	public void theBackKeyOrEscapeCallsUpTheMenu() throws Throwable {
		gl(() -> {
			match(false, "regular");
			// Keys other than back and Escape are not consumed and change nothing.
			assertFalse(in.keyDown(Keys.A));
			// This game was never created, so its screen stays null until Escape in the match
			// leads it to open a Selection.
			assertNull(screen(game));
			assertTrue(in.keyDown(Keys.ESCAPE));
			assertTrue(screen(game) instanceof Selection);
		});
	}

	@Test
	public void aResizeKeepsPlayersWhereTheyStandOnTheField() throws Throwable {
		gl(() -> {
			// This match comes through the real menu, so it belongs to a game whose resize reaches
			// it.
			final RennoVex game = menu();
			loop = startMatch(game, 200, 200);
			sim = get(loop, "simulation");
			final float carrier = sim.carrier.position.y / sim.maxY;
			final float line = sim.lastDownPosition / sim.maxY;
			// Going from 480x800 to 480x600 makes maxY 600/480 = 1.25; positions scale so each
			// keeps its share of maxY.
			game.resize(480, 600);
			assertEquals(600f / 480f, sim.maxY, 1e-5f);
			assertEquals(carrier, sim.carrier.position.y / sim.maxY, 1e-5f);
			assertEquals(line, sim.lastDownPosition / sim.maxY, 1e-5f);
			final Renderer renderer = get(loop, "renderer");
			assertEquals(sim.maxY, renderer.toViewportY(0), 1e-5f);
		});
	}

	@Test
	public void aTouchdownScoresSevenPlusFourLessTheDownAndBringsTheNextWave() throws Throwable {
		gl(() -> {
			match(false, "regular");
			// On down 3 with the carrier at 95% of maxY, he crosses within 25 steps and scores 7 +
			// 4 - 3 = 8.
			sim.down = 3;
			sim.carrier.position.y = sim.maxY * 0.95f;
			steps(25);
			assertEquals(8, sim.score);
			// The next wave starts on first down with the line reset to 0.3 past minY.
			assertEquals(2, sim.wave);
			assertEquals(1, sim.down);
			assertEquals(sim.minY + 0.3f, sim.lastDownPosition, 1e-6f);
			// the match stands still while +points and BONUS show
			assertTrue(get(loop, "inAnimation"));
			// Each render at a one-second delta counts a second of the animation; after five of
			// them, one update clears it.
			delta = 1;
			for (int i = 0; i < 5; i++)
				loop.render(app, 480, 800);
			loop.update(app);
			assertFalse(get(loop, "inAnimation"));
		});
	}

	/** Puts an attacker beside the carrier, within reach of him. */
	private void hit() {
		// The tracking state and a spot 0.05 to his right put it within reach at once, with no
		// wait for it to move.
		sim.attackers.get(4).state = Attacker.STATE_TRACKING;
		sim.attackers.get(4).position.set(sim.carrier.position).add(0.05f, 0, 0);
	}

	/** The same with only one hit left. */
	private void lastHit() {
		// One life left and isExploding cleared, so the next hit ends the down with a message.
		sim.carrier.lives = 1;
		sim.carrier.isExploding = false;
		hit();
	}

	@Test
	public void hitsTacklesSacksAndOutOfBoundsEndTheDownsAndMoveTheLine() throws Throwable {
		gl(() -> {
			match(false, "regular");
			final Carrier carrier = sim.carrier;
			// 0.2 past the line, so the tackle spot differs from the old line.
			carrier.position.y = sim.lastDownPosition + 0.2f;
			hit();
			steps(1);
			// A first hit leaves two lives and shows no message, so the down goes on.
			assertEquals(2, carrier.lives);
			assertFalse(sim.isMessage);

			lastHit();
			final float spot = carrier.position.y;
			steps(1);
			assertEquals("Tackled", sim.message);
			// 25 steps, 2.5 s, run past the message into the next down, whose line is the tackle
			// spot.
			steps(25);
			assertEquals(2, sim.down);
			assertEquals(spot, sim.lastDownPosition, 1e-6f);

			// The new down begins with a countdown again; skipping it keeps play going.
			sim.remainingCountdown = -1;
			steps(1);
			lastHit();
			steps(1);
			assertEquals("Sacked!", sim.message);
			steps(25);
			assertEquals(3, sim.down);

			sim.remainingCountdown = -1;
			steps(1);
			// x = 1.1 is past the field's edge at 1, so one step calls it.
			sim.carrier.position.x = 1.1f;
			steps(1);
			assertEquals("Out of bounds", sim.message);
		});
	}

	@Test
	public void aForwardPassNeedsTheCarrierBehindTheLine() throws Throwable {
		gl(() -> {
			match(false, "regular");
			attackersAway();
			final Vector3 carrier = sim.carrier.position;
			carrier.set(0, sim.lastDownPosition + 0.2f, 0);
			final Defender ahead = sim.defenders.get(0);
			ahead.position.set(-0.5f, carrier.y + 0.3f, 0);
			final Defender behind = sim.defenders.get(6);
			behind.position.set(0.5f, carrier.y - 0.3f, 0);
			down(carrier, 0);
			// Pointer 1 while pointer 0 holds the path counts as a pass, and a forward one from
			// past the line makes no ball.
			down(ahead.position, 1);
			assertNull(sim.ball);
			// Releasing pointer 1 ends that pass attempt, so the next touch starts a fresh one.
			up(1);
			down(behind.position, 1);
			assertNotNull(sim.ball);
			// A pass behind him from there still makes a ball, yet passed stays false, unlike the
			// pass from behind the line in the swap test.
			assertFalse(sim.passed);
		});
	}

	/** Holds the carrier, passes to the receiver, holds the pass for some steps and lets go. */
	private void throwTo(final Defender receiver, final int held) {
		down(sim.carrier.position, 0);
		down(receiver.position, 1);
		steps(held);
		// Pointer 1 goes first and ends the pass through GameInput's isPassing branch; pointer 0
		// then hands over its one-point path and unpauses.
		up(1);
		up(0);
	}

	@Test
	public void aLobIsBlockedOnlyNearItsTargetAndAFlatBallAnywhere() throws Throwable {
		gl(() -> {
			match(false, "regular");
			attackersAway();
			final float line = sim.lastDownPosition;
			final Defender receiver = sim.defenders.get(3);
			receiver.position.set(0, line + 0.3f, 0);
			final Attacker attacker = sim.attackers.get(4);
			final Renderer renderer = get(loop, "renderer");
			// glGetError returns and clears any error left by earlier work, so the check after
			// render sees only this frame's.
			Gdx.gl10.glGetError();
			loop.render(app, 480, 800);
			assertEquals(GL10.GL_NO_ERROR, Gdx.gl10.glGetError());
			// held over a second: a lob
			throwTo(receiver, 11);
			assertTrue(sim.ball.isLob);
			// the ball flies up to its receiver, into the attacker
			attacker.position.set(sim.ball.position).add(0, 0.03f, 0);
			steps(1);
			assertFalse(sim.isMessage);
			// At 0.15 past the line, halfway to a receiver at 0.3, the lob is near enough its
			// target to be blocked.
			sim.ball.position.set(0, line + 0.15f, 0);
			attacker.position.set(sim.ball.position).add(0, 0.03f, 0);
			steps(1);
			assertEquals("Blocked!", sim.message);
			// the down ends and the line stays, since the ball was in the air
			steps(25);
			assertEquals(2, sim.down);
			assertEquals(line, sim.lastDownPosition, 1e-6f);
			// The render refreshes the renderer's down text from the simulation.
			loop.render(app, 480, 800);
			assertEquals("down: 2", get(renderer, "downStatus"));

			match(false, "regular");
			attackersAway();
			sim.defenders.get(3).position.set(0, line + 0.3f, 0);
			// With no hold the ball is flat, and a walker 0.1 from it, farther than the lob's
			// 0.03, still blocks it.
			throwTo(sim.defenders.get(3), 0);
			assertFalse(sim.ball.isLob);
			sim.attackers.get(4).position.set(sim.ball.position).add(0, 0.1f, 0);
			steps(1);
			assertEquals("Blocked!", sim.message);
		});
	}

	@Test
	public void aTapReachesAPlayerWithin027() throws Throwable {
		gl(() -> {
			match(false, "regular");
			attackersAway();
			// Taps 0.3 and then 0.28 to his right fall on either side of the reach.
			sim.carrier.position.set(0.5f, 0.5f, 0);
			down(new Vector3(0.5f + 0.3f, 0.5f, 0), 0);
			assertFalse(sim.carrier.isSelected);
			// The release between taps makes the second touch start a new path instead of counting
			// as a pass.
			up(0);
			down(new Vector3(0.5f + 0.28f, 0.5f, 0), 0);
			assertTrue(sim.carrier.isSelected);
		});
	}

	@Test
	public void onlyTheFullVersionStiffArmsAndSteersAttackers() throws Throwable {
		gl(() -> {
			for (int full = 0; full < 2; full++) {
				game.isFull = full == 1;
				match(false, "regular");
				final Attacker attacker = sim.attackers.get(4);
				attacker.position.set(sim.carrier.position).add(0.1f, 0, 0);
				// A tap on the walker 0.1 beside the carrier knocks it down only in the full
				// version.
				tapAt(attacker.position);
				assertEquals(game.isFull, attacker.isDown());

				// Two-player matches open on the defense's turn, when a drag from that walker may
				// give it a path.
				match(true, "regular");
				final Vector3 from = sim.attackers.get(4).position.cpy();
				down(from, 0);
				in.touchDragged(px(from.x + 0.2f), py(from.y), 0);
				up(0);
				assertEquals(game.isFull, !sim.attackers.get(4).path.isEmpty());
			}
		});
	}
}
