/*
 * Shows a start menu of three text rows, each a third of the screen tall, over a stretched
 * background texture, and turns one touch into a choice. render saves the width and height it drew
 * at, and update tests touches against those saved values, so render must run at least once before
 * update can place a touch in the right row. A touch sets next to "play", "continue", "tutorial"
 * or "scores" and latches isDone, which the caller polls to switch screens.
 */
package com.rennovex.defend.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.rennovex.RennoVex;

public class Selection implements Screen {
	private boolean isDone = false;
	private final Matrix4 viewMatrix = new Matrix4();
	private final Matrix4 transformMatrix = new Matrix4();
	private final SpriteBatch spriteBatch;
	private final Texture button1;
	private final BitmapFont font;
	private final Sound beep_sound;
	/**
	 * Set only in the constructor, when pg.backgroundScreen is non-null; it splits the top row
	 * into New Game on the left and Continue on the right.
	 */
	private boolean continueAvailable;
	public boolean isContinue;
	private float lheight;
	private float lwidth;
	public String next;
	/**
	 * Seconds since this screen began updating; touches are ignored until it passes 0.5, so a
	 * finger still down from the previous screen does not pick an entry.
	 */
	private float delay = 0;

	public Selection(Application app, RennoVex pg) {
		spriteBatch = new SpriteBatch();
		if(pg.backgroundScreen != null)
			continueAvailable = true;
		button1 = new Texture(Gdx.files.internal("data/button2.jpg"));
		font = new BitmapFont(Gdx.files.internal("data/monospaced32black_bold.fnt"), Gdx.files
		   .internal("data/monospaced32black_bold.png"), false);
		beep_sound = app.getAudio().newSound(app.getFiles().getFileHandle("data/beep_sound.ogg", Files.FileType.Internal));
	}

	public void render(Application app, float width, float height) {
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);
		viewMatrix.setToOrtho2D(0, 0, width, height);
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.setTransformMatrix(transformMatrix);
		spriteBatch.begin();
		spriteBatch.disableBlending();
		spriteBatch.setColor(Color.WHITE);
		spriteBatch.enableBlending();
		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The 512x512 texture region is stretched over the whole screen, so its aspect ratio
		// follows the display.
		spriteBatch.draw(button1, 0, 0, width, height, 0, 0, 512, 512, false, false);
		// Saved for update, which gets no size and must map touch coordinates to rows.
		this.lheight = height;
		this.lwidth = width;
		
		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		String text;
		if(continueAvailable)
			text = "<New Game> / <Continue>";
		else
			text = "Play some football";
		float fontwidth = font.getBounds(text).width;
	   float fontheight = font.getBounds(text).height;
	   // Each row is a third of the height and ioff is half a row, so text sits at each row's
	   // middle; with height 480, offset is 160, ioff is 80 and the top label is centred on y 400.
	   float offset = height/3;
	   float ioff = offset/2;
	   // BitmapFont.draw treats y as the top of the text, so adding half the text height puts the
	   // text's middle on the row centre.
	   font.draw(spriteBatch, text, (width  - fontwidth)/2, height - ioff + (fontheight/2));
	   text = "High Score";
	   fontwidth = font.getBounds(text).width;
	   font.draw(spriteBatch, text, (width  - fontwidth)/2, height - offset - ioff + (fontheight/2));
	   text = "How to play";
	   fontwidth = font.getBounds(text).width;
	   font.draw(spriteBatch, text, (width  - fontwidth)/2, height - (2*offset) - ioff + (fontheight/2));
		spriteBatch.end();
	}

	public void update(Application app) {
		delay += app.getGraphics().getDeltaTime();
		if(delay > 0.5 && app.getInput().isTouched()) {
			int touchy = app.getInput().getY();
			// Input y grows downward from the top edge, so values under a third of lheight fall in
			// the top row, the one drawn highest.
			if(touchy < (lheight/3)) {
				if(continueAvailable && app.getInput().getX() > lwidth/2)
					next = "continue";
				else
					next = "play";
			}
			else if(touchy >  (lheight*2)/3) {
				next = "tutorial";
			}
			else
				next = "scores";
			// Never cleared here, so the screen reports done on every later call.
			isDone = true;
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
		font.dispose();
		beep_sound.dispose();
	}
}
