/*
 * A two-step chooser: first one or two players, then regular or turbo mode. The result is left in
 * the public players and mode strings. Each step fills the screen with a button image split into
 * top and bottom halves. A touch in the top half picks the first label, and one in the bottom half
 * picks the second. A half-second delay after entering the screen and after each choice ignores
 * input, so one touch cannot make both choices. Back steps from the mode choice to the player
 * choice, or ends the screen with players still null.
 */
package com.rennovex.defend.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.rennovex.RennoVex;

public class PlayerModeSelection implements Screen {

	/**
	 * Saved by render so that update tests touches against the height last drawn.
	 */
	private float lastHeight;
	private boolean isDone = false;
	private final Matrix4 viewMatrix = new Matrix4();
	private final Matrix4 transformMatrix = new Matrix4();

	/**
	 * Seconds since the screen opened or since the last step change; input is ignored until it
	 * passes 0.5.
	 */
	private float delay = 0;
	private final SpriteBatch spriteBatch = new SpriteBatch();
	private final Texture	button1;
	private final Texture	button2;
	private final BitmapFont	font;
	private final Sound	beep_sound;
	
	/**
	 * Either "one" or "two", or null while the player step is showing. mode becomes "regular" or
	 * "turbo", and it stays null if back ends the screen.
	 */
	public String players;
	public String mode;

	public PlayerModeSelection(final Application app, final RennoVex pg) {

		// The back key is caught so that the back key handling below can step back instead of
		// leaving the app.
		Gdx.input.setCatchBackKey(true);
		
		button1 = new Texture(Gdx.files.internal("data/player_one_two.jpg"));
		button2 = new Texture(Gdx.files.internal("data/turbo_regular.jpg"));
		font = new BitmapFont(Gdx.files.internal("data/monospaced32black_bold.fnt"), Gdx.files.internal("data/monospaced32black_bold.png"), false);
		beep_sound = app.getAudio().newSound(app.getFiles().getFileHandle("data/beep_sound.ogg", FileType.Internal));
	}

	@Override
	public void render(final Application app, final float width, final float height) {
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);

		viewMatrix.setToOrtho2D(0, 0, width, height);
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.setTransformMatrix(transformMatrix);
		spriteBatch.begin();
		spriteBatch.disableBlending();
		spriteBatch.setColor(Color.WHITE);
		spriteBatch.enableBlending();
		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		if (players == null) 
			spriteBatch.draw(button1, 0, 0, width, height, 0, 0, 512, 512, false, false);
		else
			spriteBatch.draw(button2, 0, 0, width, height, 0, 0, 512, 512, false, false);
		
		lastHeight = height;

		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		String text;
		if (players == null)
			text = "One Player";
		else
			text = "Regular";
		
		float fontwidth = font.getBounds(text).width;
		float fontheight = font.getBounds(text).height;
		// offset is half the height and ioff a quarter, so the first label sits near 3/4 of the
		// height and the second near 1/4. For height 800 these are 600 and 200, each plus half the
		// text height.
		final float offset = height/2;
		float ioff = offset/2;
		font.draw(spriteBatch, text, (width - fontwidth)/2, height - ioff + fontheight/2);

		if (players == null)
			text = "Two Players";
		else
			text = "Turbo";
		
		fontwidth = font.getBounds(text).width;
		font.draw(spriteBatch, text, (width - fontwidth)/2, height - offset-ioff + fontheight/2);

		spriteBatch.end();

	}

	@Override
	public void update(final Application app) {
		delay += app.getGraphics().getDeltaTime();
		
		if (delay > 0.5) {
			
			// The back key (Escape on the desktop) steps back from the mode choice. On the player
			// step it ends the screen with players still null.
			if(app.getInput().isKeyPressed(Keys.BACK) || app.getInput().isKeyPressed(Keys.ESCAPE))
			{
				if (players == null)	isDone = true;
				else 					players = null;
				
				// Resetting the delay keeps a held back key from going back two steps at once.
				delay = 0;
			}
			else {

				if (app.getInput().isTouched()) {
					// getY is measured from the top of the screen, so touchy below half the height
					// is the top half, where the first label is drawn.
					int touchy = app.getInput().getY();

					if (players == null) {
						if(touchy < lastHeight/2)
							players = "one";
						else
							players = "two";
						
						// The delay restarts, so the touch that chose players cannot also choose
						// the mode on the next frame.
						delay = 0;
					}
					else {
						
						if(touchy < lastHeight/2)
							mode = "regular";
						else
							mode = "turbo";
						
						// The mode step does not reset delay, because choosing a mode ends the
						// screen.
						isDone = true;
					}
				}
			}
		}
	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	@Override
	public void dispose() {
		spriteBatch.dispose();
		button1.dispose();
		button2.dispose();
		font.dispose();
		beep_sound.dispose();
	}

}
