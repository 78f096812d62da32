/*
 * Steps through five instruction pages (states 0 to 4) over a field background, the first three
 * with a picture, moving one page forward per full tap. update counts a tap only as a press
 * followed by a release, and only after the screen has seen an untouched frame, so a finger
 * already down when the screen opens does not skip a page. render chooses the picture and text
 * from state, and once state passes 4, isDone reports true.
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

public class Tutorial implements Screen {
	private boolean isDone = false;
	private final Matrix4 viewMatrix = new Matrix4();
	private final Matrix4 transformMatrix = new Matrix4();
	private final SpriteBatch spriteBatch;
	private final Sound beep_sound;
	private final Texture background;
	/**
	 * Set by a press seen while init is true; the following release advances the page.
	 */
	private boolean wasTapped;
	/**
	 * True once an untouched frame has been seen, so a press held over from before that frame is
	 * never counted.
	 */
	private boolean init;
	/**
	 * Current page index; 0 to 4 select content in render, and 5 ends the screen.
	 */
	private int state;
	private final Texture t1;
	private final Texture t2;
	private final Texture t3;
	private final BitmapFont font;
	private final BitmapFont whitefont;

	public Tutorial(Application app, RennoVex pg) {
		wasTapped = false;
		init = false;
		state = 0;
		spriteBatch = new SpriteBatch();
		background = new Texture(Gdx.files.internal("data/field.jpg"));
		t1 = new Texture(Gdx.files.internal("data/tut1.png"));
		t2 = new Texture(Gdx.files.internal("data/tut2.png"));
		t3 = new Texture(Gdx.files.internal("data/tut3.png"));
		font = new BitmapFont(Gdx.files.internal("data/monospaced26black_bold.fnt"), Gdx.files
		   .internal("data/monospaced26black_bold.png"), false);
		whitefont = new BitmapFont(Gdx.files.internal("data/monospaced26white_bold.fnt"), Gdx.files
		   .internal("data/monospaced26white_bold.png"), false);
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
		spriteBatch.draw(background, 0, 0, width, height, 0, 0, 512, 512, false, false);
		
		Texture picture = null;
		
		// Replaced for states 0 to 4; it is shown only while state is outside that range, such as
		// the frame after state reaches 5.
		String text = "Touch screen to continue...";
		if(state == 0) {
			picture = t1;
			text = "These are the\nplayers on the field.";
		}
		else if(state == 1) {
			picture = t2;
			text = "Use your finger\nto touch a player\nand drag it\nto give them a path.";
		}
		else if(state == 2) {
			picture = t3;
			text = "While touching your\nquarterback, touch one of\n your other players\nto pass the ball.\nRemember, to pass it\nforward, you must\nbe behind the line.";
		}
		else if(state == 3) {
			text = "Remember, to throw,\nfirst hold down your\nquarterback. Then, while\nstill holding,\ntap another player\nwith another finger.";
		}
		else if(state == 4) {
			text = "You can pause\nthe game by\ndouble tapping any\npart of the field\nthat is NOT a player.\nTap once more\nto continue play.";
		}
		if(picture != null) {
			// Draws the 256x256 picture centred across the width with its bottom edge at a quarter
			// of the height.
			spriteBatch.draw(picture, ((width - 256)/2), (height)/4, 256, 256, 0, 0, 256, 256, false, false);
		}
		
		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		font.getMultiLineBounds(text);
		
		// The text block's top starts 30 units below the top edge; on the picture-less pages 3 and
		// 4 it moves another 100 down.
		float dirHeight = height - 30;
		if(picture == null)
			dirHeight -= 100;
		
		// With the full screen width and CENTER alignment, each line of the multi-line text is
		// centred on its own.
		font.drawMultiLine(spriteBatch, text, 0, dirHeight, width, BitmapFont.HAlignment.CENTER);
		
		
		text = "Touch to continue...";
		float fontwidth = whitefont.getBounds(text).width;
		// The white prompt sits an eighth of the height above the bottom, centred by its measured
		// width.
		whitefont.draw(spriteBatch, text, (width  - fontwidth)/2, height/8);
		
		spriteBatch.end();
	}

	public void update(Application app) {
		// Example: a press at open leaves init false, so releasing only sets init; the next press
		// sets wasTapped and its release raises state by one and clears both flags.
		if(app.getInput().isTouched()) {
		   if(init)
		      wasTapped = true;
		 } 
		else {
		   init = true;
		   if(wasTapped) {
		      init = false;
		      wasTapped = false;
		      state++;
		   }
		}
		// Checked after every update, so the release that lifts state from 4 to 5 finishes the
		// screen at once.
		if(state > 4) {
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
		background.dispose();
		t1.dispose();
		t2.dispose();
		t3.dispose();
		font.dispose();
		whitefont.dispose();
		beep_sound.dispose();
	}
}
