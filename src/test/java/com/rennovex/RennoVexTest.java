/*
 * Walks the game through its screen changes the way a player would, with the harness's scripted
 * Input giving the touches and keys. After each move it checks which screen RennoVex holds,
 * reading screens and fields by reflection through screen and get. Most tests start from menu and
 * then use tap, whose held touch outlasts the choice screens' half-second lockout, or click for a
 * short press. A few build one screen or GameLoop directly and update it by hand.
 */
package com.rennovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.rennovex.defend.screens.GameLoop;
import com.rennovex.defend.screens.GameOver;
import com.rennovex.defend.screens.HighScore;
import com.rennovex.defend.screens.MainMenu;
import com.rennovex.defend.screens.PlayerModeSelection;
import com.rennovex.defend.screens.Selection;
import com.rennovex.defend.screens.Tutorial;
import com.rennovex.defend.simulation.Simulation;

import org.junit.Test;

/** The screens as RennoVex joins them. */
public class RennoVexTest extends GdxTest {

	@Test
	public void splashLeadsToMenu() throws Throwable {
		gl(() -> {
			final RennoVex game = new RennoVex();
			game.create();
			// The first render leaves the splash in place; a touch and one more render move on to
			// the menu.
			game.render();
			assertTrue(screen(game) instanceof MainMenu);
			touch(240, 400);
			game.render();
			assertTrue(screen(game) instanceof Selection);
		});
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Throwable {
		gl(() -> {
			// Each row is tapped on a fresh game, since every tap leaves the menu.
			assertTrue(tap(menu(), 240, 100) instanceof PlayerModeSelection);
			assertTrue(tap(menu(), 240, 400) instanceof HighScore);
			assertTrue(tap(menu(), 240, 700) instanceof Tutorial);
		});
	}

	@Test
	public void playersAndModeStartAMatchWithThem() throws Throwable {
		gl(() -> {
			// The players row at y 600 on the first choice screen, then the mode row at y 600 on
			// the second.
			final GameLoop loop = startMatch(menu(), 600, 600);
			final Simulation sim = get(loop, "simulation");
			assertTrue(sim.isTwoPlayer);
			assertEquals(0.3f, sim.multiplier, 1e-6f);
		});
	}

	@Test
	public void backStepsBackFromTheModeThenOutToTheMenu() throws Throwable {
		gl(() -> {
			final RennoVex game = menu();
			final PlayerModeSelection choice = (PlayerModeSelection) tap(game, 240, 100);
			tap(game, 240, 600);
			assertEquals("two", choice.players);
			// With Escape held, the first back clears the players choice on the same screen; the
			// second leaves, since a PlayerModeSelection with no players leads back to Selection.
			when(input.isKeyPressed(Keys.ESCAPE)).thenReturn(true);
			frames(game, 6);
			assertSame(choice, screen(game));
			assertNull(choice.players);
			assertTrue(frames(game, 6) instanceof Selection);
		});
	}

	@Test
	public void backKeepsTheMatchForContinueAndNewGameDropsIt() throws Throwable {
		gl(() -> {
			final RennoVex game = menu();
			final GameLoop loop = startMatch(game, 200, 200);
			// Back keeps the match in backgroundScreen and takes input away from it.
			loop.input.keyDown(Keys.BACK);
			assertTrue(screen(game) instanceof Selection);
			assertSame(loop, game.backgroundScreen);
			verify(input).setInputProcessor(null);

			// Continue, at the right of the top row, brings back the same match and sets its input
			// again, the second such call.
			assertSame(loop, tap(game, 400, 100));
			assertNull(game.backgroundScreen);
			verify(input, times(2)).setInputProcessor(loop.input);

			loop.input.keyDown(Keys.BACK);
			// A new game, at the left, disposes the kept match before opening the choice of
			// players.
			assertTrue(tap(game, 100, 100) instanceof PlayerModeSelection);
			assertNull(game.backgroundScreen);
		});
	}

	@Test
	public void finishedMatchShowsGameOverAndKeepsTheBestScore() throws Throwable {
		gl(() -> {
			final Preferences best = app.getPreferences("RennoVex");
			// Clearing and flushing the stored best makes it read 0, so 17 is a new high score.
			best.clear();
			best.flush();
			final RennoVex game = menu();
			final Simulation sim = get(startMatch(game, 200, 200), "simulation");
			sim.score = 17;
			sim.down = 4;
			// Going down on the fourth down ends the match on the next render, which opens
			// GameOver and clears input.
			sim.carrier.goDown();
			game.render();
			assertEquals(17, ((GameOver) screen(game)).finalScore);
			verify(input).setInputProcessor(null);
			assertEquals(17, best.getInteger("highscore"));

			// A click leaves GameOver for the menu, and the scores row then shows the kept 17 as
			// text.
			assertTrue(click(game) instanceof Selection);
			assertEquals("17", get(tap(game, 240, 400), "score"));
		});
	}

	@Test
	public void tutorialEndsAfterFiveTaps() throws Throwable {
		gl(() -> {
			final RennoVex game = menu();
			final Tutorial tutorial = (Tutorial) tap(game, 240, 700);
			for (int i = 0; i < 4; i++)
				assertSame(tutorial, click(game));
			assertTrue(click(game) instanceof Selection);
		});
	}

	@Test
	public void mutingSilencesTheMatchSoundsFromTheNextEvent() throws Throwable {
		// Audio is mocked before the loop exists, so every sound it loads is this mock and its
		// plays can be counted.
		final Audio audio = mock(Audio.class);
		final Sound sound = mock(Sound.class);
		when(audio.newSound(any(FileHandle.class))).thenReturn(sound);
		doReturn(audio).when(app).getAudio();
		gl(() -> {
			final RennoVex game = new RennoVex();
			final GameLoop loop = new GameLoop(app, game, false, "regular");
			// the start beep
			verify(sound).play();
			loop.hit1();
			verify(sound, times(2)).play();
			// Muting applies to a match built unmuted, so neither event adds a play.
			game.isMuted = true;
			loop.hit1();
			loop.touchdown();
			verify(sound, times(2)).play();
		});
	}

	@Test
	public void adsAreAskedForBelowWaveFourAndOnEvenWavesFromSix() throws Throwable {
		gl(() -> {
			final GameLoop loop = new GameLoop(app, new RennoVex(), false, "regular");
			final Simulation sim = get(loop, "simulation");
			// showAds logs only a change: waves 1 and 6 turn ads on, 4 and 7 turn them off, and 3
			// and 5 repeat the last request silently, giving two logs of each.
			final int[] waves = { 1, 3, 4, 5, 6, 7 };
			for (int i = 0; i < waves.length; i++) {
				sim.wave = waves[i];
				loop.update(app);
			}
			verify(app, times(2)).log("RennoVex", "ads shown");
			verify(app, times(2)).log("RennoVex", "ads hidden");
		});
	}

	@Test
	public void choiceScreensIgnoreTouchesForHalfASecond() throws Throwable {
		// At 0.125 s a frame, four updates make exactly the half second of lockout, and the fifth
		// acts.
		delta = 0.125f;
		gl(() -> {
			final RennoVex game = new RennoVex();
			final Selection menu = new Selection(app, game);
			menu.render(app, 480, 800);
			touch(240, 400);
			for (int i = 0; i < 4; i++)
				menu.update(app);
			assertFalse(menu.isDone());
			menu.update(app);
			assertEquals("scores", menu.next);

			// the touch that picks the players does not also pick the mode
			final PlayerModeSelection choice = new PlayerModeSelection(app, game);
			choice.render(app, 480, 800);
			// Five updates pick two players, and the same held touch then needs another full half
			// second before it picks turbo.
			for (int i = 0; i < 5; i++)
				choice.update(app);
			assertEquals("two", choice.players);
			for (int i = 0; i < 4; i++)
				choice.update(app);
			assertNull(choice.mode);
			choice.update(app);
			assertEquals("turbo", choice.mode);
		});
	}

	@Test
	public void highScoreAndTutorialCountOnlyAFreshPressAndRelease() throws Throwable {
		gl(() -> {
			final HighScore scores = new HighScore(app, new RennoVex(), "0");
			final Tutorial tutorial = new Tutorial(app, new RennoVex());
			// a touch held over from the last screen, then lifted
			touch(240, 400);
			scores.update(app);
			tutorial.update(app);
			release();
			scores.update(app);
			tutorial.update(app);
			assertFalse(scores.isDone());
			assertEquals(0, (int) get(tutorial, "state"));

			// A fresh press and its release finish HighScore and move the tutorial to its next
			// state.
			touch(240, 400);
			scores.update(app);
			tutorial.update(app);
			assertFalse(scores.isDone());
			release();
			scores.update(app);
			tutorial.update(app);
			assertTrue(scores.isDone());
			assertEquals(1, (int) get(tutorial, "state"));
		});
	}

	@Test
	public void theMatchEndsWhenTheFourthDownEnds() throws Throwable {
		gl(() -> {
			final GameLoop loop = new GameLoop(app, new RennoVex(), false, "regular");
			final Simulation sim = get(loop, "simulation");
			for (int down = 3; down <= 4; down++) {
				sim.down = down;
				sim.remainingCountdown = -1;
				loop.update(app);
				// out of bounds
				sim.carrier.position.x = 2;
				for (int i = 0; i < 25 && !sim.carrier.isDown; i++)
					loop.update(app);
				assertTrue(sim.carrier.isDown);
				// Only the end of the fourth down finishes the match; the end of the third leads
				// to another down.
				assertEquals(down == 4, loop.isDone());
				loop.update(app);
			}
		});
	}
}
