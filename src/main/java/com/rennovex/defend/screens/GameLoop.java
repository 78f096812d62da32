/*
 * Runs one game session by tying a Simulation, a Renderer and a GameInput together and turning
 * simulation events into sounds. The constructor registers this screen as the simulation's
 * listener, so its callbacks arrive here and play the matching Sound unless pg.isMuted is set.
 * Each frame, update advances the simulation unless a touchdown animation is running, and render
 * clears the screen and hands drawing to the renderer. isDone reads the simulation's down counter
 * and carrier state to end the session.
 */
package com.rennovex.defend.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL10;
import com.rennovex.GameInput;
import com.rennovex.RennoVex;
import com.rennovex.Renderer;
import com.rennovex.defend.simulation.Simulation;
import com.rennovex.defend.simulation.SimulationListener;

public class GameLoop implements Screen, SimulationListener {

	private final RennoVex pg;
	/**
	 * Set by animateTouchdown and cleared in update once the renderer reports finishedAnimating;
	 * while true the simulation does not advance.
	 */
	private boolean inAnimation;
	private final Simulation simulation;
	private final Renderer renderer;
	/**
	 * Created in the constructor and installed as the global input processor, so touches reach the
	 * simulation and renderer.
	 */
	public final InputProcessor input;

	private final Sound	catch_sound;
	private final Sound	hit1_sound;
	private final Sound	hit2_sound;
	private final Sound	hit3_sound;
	private final Sound	beep_sound;
	private final Sound	single_whistle;
	private final Sound	double_whistle;
	private final Sound	throw_sound;
	private final Sound	block_sound;
	private final Sound	touchdown_sound;
	private final Sound	oh_sound;
	private final Sound	tick_sound;
	private final Sound	tock_sound;

	public GameLoop(final Application app, final RennoVex pg, final boolean twoPlayer, final String mode) {
		this.pg = pg;
		inAnimation = false;
		simulation = new Simulation(pg, twoPlayer, mode);
		// Without this assignment, simulation events such as touchdowns and hits would not reach
		// the sound and animation callbacks below.
		simulation.listener = this;
		renderer = new Renderer(app, pg);
		input = new GameInput(app, simulation, renderer);
		Gdx.input.setInputProcessor(input);
		// Catching the back key stops the Android back button from leaving the app while a game is
		// running.
		Gdx.input.setCatchBackKey(true);

		final Files files = app.getFiles();
		catch_sound = app.getAudio().newSound(files.getFileHandle("data/catch.ogg", FileType.Internal));
		hit1_sound = app.getAudio().newSound(files.getFileHandle("data/hit1.ogg", FileType.Internal));
		hit2_sound = app.getAudio().newSound(files.getFileHandle("data/hit2.ogg", FileType.Internal));
		hit3_sound = app.getAudio().newSound(files.getFileHandle("data/hit3.ogg", FileType.Internal));
		beep_sound = app.getAudio().newSound(files.getFileHandle("data/beep_sound.ogg", FileType.Internal));
		single_whistle = app.getAudio().newSound(files.getFileHandle("data/single_whistle.ogg", FileType.Internal));
		double_whistle = app.getAudio().newSound(files.getFileHandle("data/double_whistle.ogg", FileType.Internal));
		throw_sound = app.getAudio().newSound(files.getFileHandle("data/throw.ogg", FileType.Internal));
		block_sound = app.getAudio().newSound(files.getFileHandle("data/block.ogg", FileType.Internal));
		touchdown_sound = app.getAudio().newSound(files.getFileHandle("data/touchdown.ogg", FileType.Internal));
		oh_sound = app.getAudio().newSound(files.getFileHandle("data/oh.ogg", FileType.Internal));
		tick_sound = app.getAudio().newSound(files.getFileHandle("data/tick.ogg", FileType.Internal));
		tock_sound = app.getAudio().newSound(files.getFileHandle("data/tock.ogg", FileType.Internal));

		// Plays once on entry without checking pg.isMuted, unlike the beep callback.
		beep_sound.play();

	}

	@Override
	public void dispose() {
		renderer.dispose();
		catch_sound.dispose();
		hit1_sound.dispose();
		hit2_sound.dispose();
		hit3_sound.dispose();
		beep_sound.dispose();
		single_whistle.dispose();
		double_whistle.dispose();
		throw_sound.dispose();
		block_sound.dispose();
		touchdown_sound.dispose();
		oh_sound.dispose();
		catch_sound.dispose();
		tick_sound.dispose();
		tock_sound.dispose();
	}

	@Override
	public boolean isDone() {
		// Ends when the carrier is down on a down above 3, or on any down above 4. Example: down 4
		// with the carrier up keeps playing, and down 4 with the carrier down ends the game.
		return (simulation.carrier.isDown && (simulation.down > 3)) || ((simulation.down > 4));
	}

	@Override
	public void render(final Application app, final float width, final float height) {
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		renderer.render(app, simulation);
	}

	@Override
	public void update(final Application app) {
		// Frame time that passes during an animation is never added to the simulation, so play
		// resumes where it stopped.
		if (!inAnimation) {
			simulation.update(app.getGraphics().getDeltaTime());
		}

		// This runs after the skipped update, so the simulation resumes on the frame after the
		// renderer finishes.
		if (renderer.finishedAnimating) {
			inAnimation = false;
		}

		// Runs every frame. Ads show for waves 0 to 3 and for even waves above 5. Example: waves
		// 4, 5 and 7 hide them, and wave 6 shows them.
		if (simulation.wave < 4)
		{
			pg.showAds(true);
		}
		else if (simulation.wave > 5 && simulation.wave%2==0)
		{
			pg.showAds(true);
		}
		else {
			pg.showAds(false);
		}
	}

	@Override
	public void animateTouchdown(final int points, final int bonus) {
		inAnimation = true;
		// The renderer plays the animation with these values while the simulation stays frozen.
		renderer.animateTouchdown(points, bonus);

	}

	@Override
	public void explosion() {
		// Plays the catch sound; there is no separate explosion sound.
		if (!pg.isMuted)
			catch_sound.play();
	}

	@Override
	public void beep() {
		if (!pg.isMuted)
			beep_sound.play();
	}

	@Override
	public void single_whistle() {
		if (!pg.isMuted)
			single_whistle.play();
	}

	@Override
	public void double_whistle() {
		if (!pg.isMuted)
			double_whistle.play();
	}

	@Override
	public void hit1() {
		if (!pg.isMuted)
			hit1_sound.play();
	}

	@Override
	public void hit2() {
		if (!pg.isMuted)
			hit2_sound.play();
	}

	@Override
	public void hit3() {
		if (!pg.isMuted)
			hit3_sound.play();
	}

	@Override
	public void throw_ball() {
		if (!pg.isMuted)
			throw_sound.play();
	}

	@Override
	public void block() {
		if (!pg.isMuted)
			block_sound.play();
	}

	@Override
	public void touchdown() {
		if (!pg.isMuted)
			touchdown_sound.play();
	}

	@Override
	public void oh() {
		if (!pg.isMuted)
			oh_sound.play();
	}

	@Override
	public void catch_ball() {
		if (!pg.isMuted)
			catch_sound.play();
	}

	@Override
	public void tick() {
		if (!pg.isMuted)
			tick_sound.play();
	}

	@Override
	public void tock() {
		if (!pg.isMuted)
			tock_sound.play();
	}

	public int getScore(){
		return simulation.score;
	}

	public void resize(final int width, final int height) {
		renderer.resize(width, height);
		// Both the renderer and the simulation get the new size, so drawing and game coordinates
		// stay in step.
		simulation.resize(width, height);
	}

}
