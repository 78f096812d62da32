/*
 * Shows the opening splash image with a "Touch to continue" prompt and a centred title. The
 * texture, font and batch are built in the field initialisers, so they load before the constructor
 * body, which only loads the beep sound. update beeps and sets isDone on any frame the screen is
 * touched.
 */
package com.rennovex.defend.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.rennovex.RennoVex;

public class MainMenu implements Screen {

	private boolean isDone = false;
	private final Matrix4 viewMatrix = new Matrix4();
	private final Matrix4 transformMatrix = new Matrix4();
	private final SpriteBatch spriteBatch = new SpriteBatch();
	private final Texture background = new Texture(Gdx.files.internal("data/openingsplash.png"));
	private final BitmapFont	font = new BitmapFont(Gdx.files.internal("data/monospaced26white_bold.fnt"),Gdx.files.internal("data/monospaced26white_bold.png"), false);
	private final Sound	beep_sound;

	public MainMenu(final Application app, final RennoVex pg) {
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
		// The image is drawn 512 pixels tall across the full width, and its bottom sits at (height
		// - width) / 2. For a 480x800 screen that is y = 160.
		spriteBatch.draw(background, 0, (height - width)/2, width, 512, 0, 0, 512, 512, false, false);

		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		String text = "Touch to continue...";
		float fontwidth = font.getBounds(text).width;
		// The prompt is centred horizontally at one eighth of the screen height.
		font.draw(spriteBatch, text, (width - fontwidth)/2, height/8);
		
		text = "Sample Games\npresents";
		font.getMultiLineBounds(text);
		// The title lines are centred across the full width, 30 pixels below the top.
		font.drawMultiLine(spriteBatch, text, 0, height - 30, width, HAlignment.CENTER);
		
		spriteBatch.end();

	}

	@Override
	public void update(final Application app) {
		if(app.getInput().isTouched()){
			// The beep plays on every frame the screen is held, and the same frame sets isDone.
			beep_sound.play();
		}

		isDone = app.getInput().isTouched();

	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	@Override
	public void dispose() {
		spriteBatch.dispose();
		background.dispose();
		font.dispose();
		beep_sound.dispose();
	}

}
