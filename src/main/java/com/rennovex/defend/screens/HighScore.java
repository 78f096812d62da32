/*
 * Shows a score string in the centre of the field while a defender and an attacker sprite travel
 * around a circle. The animation runs on total, a timer that render moves back and forth between 0
 * and 6 seconds. update finishes the screen only after a full tap: a release, then a press, then
 * another release. That way a touch still held from the previous screen does not end it.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.rennovex.RennoVex;

public class HighScore implements Screen {

	/**
	 * Direction of the total timer; when true it grows, when false it shrinks.
	 */
	private boolean up;
	private boolean isDone = false;
	private final Matrix4 viewMatrix = new Matrix4();
	private final Matrix4 transformMatrix = new Matrix4();
	private final SpriteBatch spriteBatch;
	private final Texture	background,defender,attacker;
	private final BitmapFont	font;
	private final BitmapFont	bigfont;
	private final Sound	beep_sound;
	private boolean	wasTapped	= false;
	private boolean	init	= false;
	private int		state	= 0;
	/**
	 * Swings between about 0 and 6. It can overshoot by one frame's delta before up flips.
	 */
	private float total = 0;
	private String score;

	public HighScore(final Application app, final RennoVex pg, final String score) {
		this.score = score;
		spriteBatch = new SpriteBatch();
		background = new Texture(Gdx.files.internal("data/field.jpg"));
		defender = new Texture(Gdx.files.internal("data/defender.png"));
		attacker = new Texture(Gdx.files.internal("data/attacker.png"));
		font = new BitmapFont(Gdx.files.internal("data/monospaced26white_bold.fnt"), Gdx.files.internal("data/monospaced26white_bold.png"), false);
		bigfont = new BitmapFont(Gdx.files.internal("data/monospaced30black.fnt"), Gdx.files.internal("data/monospaced30black.png"), false);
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
		spriteBatch.draw(background, 0, 0, width, height, 0, 0, 512, 512, false, false);

		String text = "Touch to continue";
		
		float delta = app.getGraphics().getDeltaTime();
		if(up)
			total+=delta;
		else
			total-=delta;
		
		// The bounds are checked after stepping, so total can overshoot by one frame's delta
		// before it turns back.
		if(total > 6)
			up = false;
		
		if(total < 0)
			up = true;
		
		// the two sprites circle the centre, one on each half
		float x = (total-3)/3 * width/2;
		float rad = width/2;
		
		// Math.max keeps the square root from getting a negative value when an overshooting total
		// pushes |x| past the radius.
		float y = (float)Math.sqrt(Math.max(0, (rad*rad)-(x*x)));
		
		// When the timer runs down, y is flipped so the way back traces the other half of the
		// circle.
		if(!up)
			y*=-1;
		
		// Each sprite is 32 pixels, and x is shifted by 16 so the sprite is centred on the path.
		// The attacker uses -y, so it sits opposite the defender.
		spriteBatch.draw(defender, width/2 + x-(32/2), height/2 + y, 32, 32, 0, 0, 32, 32, false, false);
		spriteBatch.draw(attacker, width/2 + x-(32/2), height/2 - y, 32, 32, 0, 0, 32, 32, false, false);
		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		float fontwidth = font.getBounds(text).width;
		font.draw(spriteBatch, text, width / 2 - fontwidth / 2, (height - width) / 4);

		text = score;
		fontwidth = bigfont.getBounds(text).width;
		float fontheight = bigfont.getBounds(text).height;
		// The score string is centred both ways using its measured bounds.
		bigfont.draw(spriteBatch, text, (width-fontwidth)/2, (height-fontheight)/2);

		spriteBatch.end();

	}

	@Override
	public void update(final Application app) {
		// A press counts only once init is set, which needs a frame with no touch.
		if (app.getInput().isTouched()) {
			if (init)
				wasTapped = true;
		}
		else {
			init = true;
			if (wasTapped) {
				init = false;
				wasTapped = false;
				// Done is set on the release that follows a counted press, and the flags are
				// cleared with it.
				isDone = true;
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
		background.dispose();
		defender.dispose();
		attacker.dispose();
		font.dispose();
		bigfont.dispose();
		beep_sound.dispose();
	}

}
