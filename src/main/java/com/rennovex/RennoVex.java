package com.rennovex;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.rennovex.defend.screens.GameLoop;
import com.rennovex.defend.screens.GameOver;
import com.rennovex.defend.screens.HighScore;
import com.rennovex.defend.screens.MainMenu;
import com.rennovex.defend.screens.PlayerModeSelection;
import com.rennovex.defend.screens.Screen;
import com.rennovex.defend.screens.Selection;
import com.rennovex.defend.screens.Tutorial;

/**
 * The game. It runs one screen at a time and opens the next one when it is done.
 */
public class RennoVex implements ApplicationListener {

	// set by the host app
	public boolean isMuted = false;
	// the full (paid) version; this build is the free one
	public boolean isFull = false;
	// the match left with back, offered by the menu as Continue
	public Screen backgroundScreen;

	private Screen screen;
	private boolean adsShown = false;

	@Override
	public void create() {
		screen = new MainMenu(Gdx.app, this);
	}

	@Override
	public void render() {
		final Application app = Gdx.app;
		screen.update(app);
		screen.render(app, app.getGraphics().getWidth(), app.getGraphics().getHeight());
		// The switch comes after the frame is drawn, so the next screen first updates on the next
		// frame.
		if (screen.isDone()) {
			screen.dispose();
			screen = next(app, screen);
		}
	}

	private Screen next(final Application app, final Screen done) {
		if (done instanceof Selection) {
			final String next = ((Selection) done).next;
			if (next.equals("continue")) {
				final GameLoop match = (GameLoop) backgroundScreen;
				backgroundScreen = null;
				// backToMenu took the match's input processor away; without setting it again the
				// match gets no touches.
				Gdx.input.setInputProcessor(match.input);
				return match;
			}
			if (next.equals("scores"))
				return new HighScore(app, this, String.valueOf(getBest(app).getInteger("highscore")));
			if (next.equals("tutorial"))
				return new Tutorial(app, this);
			// a new game drops the kept match
			if (backgroundScreen != null) {
				backgroundScreen.dispose();
				backgroundScreen = null;
			}
			return new PlayerModeSelection(app, this);
		}
		if (done instanceof PlayerModeSelection) {
			final PlayerModeSelection choice = (PlayerModeSelection) done;
			// No players means back was pressed on that screen.
			if (choice.players == null)
				return new Selection(app, this);
			return new GameLoop(app, this, choice.players.equals("two"), choice.mode);
		}
		if (done instanceof GameLoop) {
			// The finished match stops getting input before it is disposed.
			Gdx.input.setInputProcessor(null);
			final int score = ((GameLoop) done).getScore();
			final Preferences best = getBest(app);
			// Only a better score is written, and flush stores it.
			if (score > best.getInteger("highscore")) {
				best.putInteger("highscore", score);
				best.flush();
			}
			return new GameOver(app, score, this);
		}
		// the splash, game over, high score and tutorial all lead to the menu
		return new Selection(app, this);
	}

	private Preferences getBest(final Application app) {
		return app.getPreferences("RennoVex");
	}

	/**
	 * Called by the match when back is pressed: the match is kept and the menu opens.
	 */
	public void backToMenu() {
		// The match is not disposed here: it waits for Continue, a new game or dispose.
		backgroundScreen = screen;
		Gdx.input.setInputProcessor(null);
		screen = new Selection(Gdx.app, this);
	}

	/**
	 * Stand-in for the ad service, which is not part of this build: it logs each change of the
	 * request.
	 */
	public void showAds(final boolean show) {
		// Only changes are logged, so asking every frame logs once per switch.
		if (show != adsShown) {
			adsShown = show;
			Gdx.app.log("RennoVex", show ? "ads shown" : "ads hidden");
		}
	}

	@Override
	public void resize(final int width, final int height) {
		// Only the match lays itself out to the window size.
		if (screen instanceof GameLoop)
			((GameLoop) screen).resize(width, height);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		screen.dispose();
		if (backgroundScreen != null)
			backgroundScreen.dispose();
	}
}
