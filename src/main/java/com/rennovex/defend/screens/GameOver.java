/*
 * Shows the final score over the field background and plays a boo sound once when it is created.
 * Each render clears the screen, draws the background, a centred game-over image and text with one
 * SpriteBatch in screen-pixel coordinates. update copies the touch state into isDone, so the
 * screen reports done on any frame the screen is pressed.
 */
package com.rennovex.defend.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.rennovex.RennoVex;

public class GameOver implements Screen {

	private boolean isDone = false;
	private final Matrix4 viewMatrix = new Matrix4();
	private final Matrix4 transformMatrix = new Matrix4();
	private final SpriteBatch spriteBatch = new SpriteBatch();

	private final Sound		boo_sound;
	private final Texture	background;
	private final Texture	gameOverImage;
	private final BitmapFont	font;
	public int finalScore;
	private boolean showPromo;

	public GameOver(final Application app, final int score, RennoVex pg){
		boo_sound = app.getAudio().newSound(app.getFiles().getFileHandle("data/game_over_boo.ogg", FileType.Internal));
		background = new Texture(Gdx.files.internal("data/field.jpg"));
		gameOverImage = new Texture(Gdx.files.internal("data/gameover.png"));
		background.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		font = new BitmapFont(Gdx.files.internal("data/monospaced26white_bold.fnt"),Gdx.files.internal("data/monospaced26white_bold.png"), false);
		finalScore = score;
		boo_sound.play();
		
		// Stored when the screen is built, from whether pg.isFull is false.
		showPromo = !pg.isFull;
	}

	@Override
	public void dispose() {
		spriteBatch.dispose();
		background.dispose();
		gameOverImage.dispose();
		boo_sound.dispose();
		font.dispose();
	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	@Override
	public void render(final Application app, final float width, final float height) {
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);
		viewMatrix.setToOrtho2D(0, 0, width, height);

		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.setTransformMatrix(transformMatrix);
		spriteBatch.begin();
		// The background is drawn opaque with blending off; blending is turned back on so the
		// transparent parts of the game-over image blend.
		spriteBatch.disableBlending();
		spriteBatch.setColor(Color.WHITE);
		// The 512x512 texture region is stretched to fill the whole screen.
		spriteBatch.draw(background, 0, 0, width, height, 0, 0, 512, 512, false, false);
		spriteBatch.enableBlending();
		// The 256-pixel image is centred horizontally, with its bottom edge at a quarter of the
		// screen height.
		spriteBatch.draw(gameOverImage, (width - 256) / 2, height / 4, 256, 256, 0, 0, 256, 256, false, false);

		String text = "Touch to return.";
		float fontwidth = font.getBounds(text).width;
		// Vertical position is (height - width) / 4; for an 800x480 screen that is 80 pixels. A
		// landscape screen gives a negative value.
		font.draw(spriteBatch, text, width / 2 - fontwidth / 2, (height - width) / 4);
		text = "Game Over.\n\nYour final score is\n" + String.valueOf(finalScore);
		// Drawn across the full width, centred, starting 40 pixels below the top.
		font.drawMultiLine(spriteBatch, text, 0, height - 40, width, HAlignment.CENTER);

		spriteBatch.end();

	}

	@Override
	public void update(final Application app) {
		// The value is overwritten each frame, so it holds only while a touch is held.
		isDone = app.getInput().isTouched();
	}

}
