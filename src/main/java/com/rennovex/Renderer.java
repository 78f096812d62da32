/*
 * Draws each game frame with libgdx's fixed-function GL10 pipeline: textured quads for the field,
 * carrier, defenders, attackers and ball in a world where x runs from -1 to 1 and y from
 * -1/aspectRatio to 1/aspectRatio, then a pixel-space HUD through a SpriteBatch. resize stores the
 * screen size and rebuilds the camera, the batch and every mesh whose shape depends on it. The
 * constructor then loads textures and fonts, so it must finish before render or dispose run.
 * render reads the Simulation every frame and draws the layers in a fixed order, turning blending
 * off around the immediate-mode path lines. animateTouchdown starts a score overlay that render
 * advances until finishedAnimating turns true.
 */
package com.rennovex;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.rennovex.defend.simulation.Attacker;
import com.rennovex.defend.simulation.Ball;
import com.rennovex.defend.simulation.Carrier;
import com.rennovex.defend.simulation.Defender;
import com.rennovex.defend.simulation.Simulation;

import java.util.ArrayList;

public class Renderer {

	/**
	 * Replaced by every initResizeableComponents call, so its default projection matches the pixel
	 * size at that moment; the HUD coordinates in render are therefore pixels with y pointing up.
	 */
	private SpriteBatch spriteBatch;
	/**
	 * Sized 2 by 2/aspectRatio in resize, so one world unit is half the screen width whatever the
	 * resolution.
	 */
	private OrthographicCamera camera;
	
	/**
	 * Red and blue turn markers for two-player mode; their vertices carry packed colors instead of
	 * texture coordinates.
	 */
	private Mesh offenseMesh;
	private Mesh defenseMesh;
	
	private Mesh carrierMesh;
	private Mesh attackerMesh;
	private Mesh defenderMesh;
	private Mesh backgroundMesh;
	private Mesh throwHintMesh;
	private Mesh ballMesh;
	
	private float width;
	private float height;
	private float aspectRatio;

	private String downStatus = "";
	private String scoreStatus = "";
	private String roundStatus = "";
	private String hitsStatus = "";
	private int lastScore = 0;
	private int lastLives = 0;
	private int lastWave = 0;
	private int lastDown = 0;
	
	/**
	 * Half the side of each square sprite mesh: 0.06 gives quads 0.12 wide, which is 6% of the
	 * field width of 2; the ball mesh uses half this.
	 */
	private float objWidth = 0.06f;

	private Matrix4 viewMatrix = new Matrix4();
	private Matrix4 transformMatrix = new Matrix4();

	final Vector3 dir = new Vector3();
	float[] direction = { 1, 0.5f, 0, 0};

	/**
	 * Seconds the touchdown overlay lasts; the bonus text replaces the points text after half of
	 * it.
	 */
	private float totalAnimationTime = 4;
	
	// Is ammount of time animated so far
	private float elapsedAnimationTime = 0;
	
	// Is animating 
	public boolean inAnimation = false;
	
	private RennoVex pg;
	
	private ImmediateModeRenderer10 imd;
	
	// Textures
	private Texture attackerTexture;
	private Texture attackerDownTexture;
	private Texture attackerFloorTexture;
	private Texture attackerPausedTexture;
	private Texture attackerCloseTexture;
	
	private Texture defenderTexture;
	private Texture defenderPausedTexture;
	private Texture defenderSelectedTexture;
	
	private Texture backgroundTexture;
	private Texture backgroundPausedTexture;
	private Texture throwFastHintTexture;
	private Texture throwSlowHintTexture;
	
	private Texture carrierTexture;
	private Texture carrierSelectedTexture;
	private Texture carrierPausedTexture;
	
	private Texture ballTexture;
	
	// Fonts
	private BitmapFont whitefont;
	private BitmapFont blackfont;
	private BitmapFont whitebigfont;
	private BitmapFont blackbigfont;
	private BitmapFont orangebigfont;
	private BitmapFont dirtyfont;
	
	/**
	 * Set by animate once the elapsed time passes totalAnimationTime, and left true until the next
	 * animateTouchdown because animate is no longer called after inAnimation turns false.
	 */
	public boolean finishedAnimating;
	/**
	 * Values shown by the touchdown overlay, set only by animateTouchdown.
	 */
	private int points;
	private int bonus;

	
	/**
	 * resize runs first so that aspectRatio and the camera exist before anything else is built.
	 * Any exception is printed and swallowed, which leaves every field assigned after the failing
	 * step null.
	 */
	public Renderer(Application app, RennoVex pg){
			
		try {
	
			// Save the width, height and aspect ratio
			resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			
			this.pg = pg;
			// create immediate mode renderer.
			imd = new ImmediateModeRenderer10();
			
			// Load the textures
			attackerTexture = new Texture(Gdx.files.internal("data/attacker.png"), true);
			attackerDownTexture = new Texture(Gdx.files.internal("data/attacker_down.png"), true);
			attackerFloorTexture = new Texture(Gdx.files.internal("data/attacker_floor.png"), true);
			attackerPausedTexture = new Texture(Gdx.files.internal("data/attacker_paused.png"), true);
			attackerCloseTexture = new Texture(Gdx.files.internal("data/attacker_close.png"), true);
			defenderTexture = new Texture(Gdx.files.internal("data/defender.png"), true);
			defenderPausedTexture = new Texture(Gdx.files.internal("data/defender_paused.png"), true);
			defenderSelectedTexture = new Texture(Gdx.files.internal("data/defender_selected.png"), true);

			backgroundTexture = new Texture(Gdx.files.internal("data/field.jpg"), true);
			backgroundPausedTexture = new Texture(Gdx.files.internal("data/field_paused.jpg"), true);
			throwFastHintTexture = new Texture(Gdx.files.internal("data/fastpass.png"), true);
			throwSlowHintTexture = new Texture(Gdx.files.internal("data/slowpass.png"), true);

			// The carrier and ball textures use the constructor without the mipmap flag that the
			// textures above pass as true.
			carrierTexture = new Texture(Gdx.files.internal("data/carrier.png"));
			carrierSelectedTexture = new Texture(Gdx.files.internal("data/carrier_selected.png"));
			carrierPausedTexture = new Texture(Gdx.files.internal("data/carrier_paused.png"));

			ballTexture = new Texture(Gdx.files.internal("data/football.png"));
			
			// resize has already built these components once; this call frees them and builds them again.
			initResizeableComponents();
			 
			// The white and black fonts draw the HUD (white while paused), the big fonts draw the
			// countdown, and dirtyfont draws the simulation message and the Paused banner.
			whitefont = new BitmapFont(Gdx.files.internal("data/monospaced20white.fnt"), Gdx.files.internal("data/monospaced20white.png"), false);
			blackfont = new BitmapFont(Gdx.files.internal("data/monospaced20black.fnt"), Gdx.files.internal("data/monospaced20black.png"), false);
			whitebigfont = new BitmapFont(Gdx.files.internal("data/monospaced30white.fnt"), Gdx.files.internal("data/monospaced30white.png"), false);
			blackbigfont = new BitmapFont(Gdx.files.internal("data/monospaced30black.fnt"), Gdx.files.internal("data/monospaced30black.png"), false);
			orangebigfont = new BitmapFont(Gdx.files.internal("data/monospaced32orange.fnt"), Gdx.files.internal("data/monospaced32orange.png"), false);
			dirtyfont = new BitmapFont(Gdx.files.internal("data/dirty.fnt"), Gdx.files.internal("data/dirty.png"), false);
		
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds everything whose shape depends on the screen: the batch, the sprite quads, the field
	 * quad sized to the camera view, and the markers pinned to the top and bottom edges.
	 * aspectRatio must already be set; with aspectRatio 1.6 the field spans y from -0.625 to
	 * 0.625.
	 */
	private void initResizeableComponents(){
		
		// The batch and meshes of an earlier call are freed before they are replaced.
		if(spriteBatch != null)
			disposeResizeableComponents();
		
		spriteBatch = new SpriteBatch();
		
		carrierMesh = createSquareMesh(objWidth);
		attackerMesh = createSquareMesh(objWidth);
		defenderMesh = createSquareMesh(objWidth);
		ballMesh = createSquareMesh(objWidth/2);
		
		backgroundMesh = new Mesh(true, 4, 4,
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));

		// Each vertex is x, y, z followed by u, v; the corners match the camera's visible area, so
		// the field image fills the screen.
		backgroundMesh.setVertices(new float[] { 	-1f, -1f / aspectRatio, 0, 	0, 1,
													1, -1f / aspectRatio, 0, 		1, 1,
													-1, 1f / aspectRatio, 0, 	0, 0,
													1, 1f / aspectRatio, 0, 		1, 0 });

		backgroundMesh.setIndices(new short[] { 0, 1, 2, 3 });
		
		throwHintMesh = new Mesh(true, 4, 4,
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));

		// The hint quad is 1 wide and 1 tall with its bottom edge on y=0, so it rises from the
		// field center toward the top.
		throwHintMesh.setVertices(new float[] { 	-0.5f, 0, 0, 	0, 1,
													0.5f, 0, 0, 	1, 1,
													-0.5f, 1, 0, 	0, 0,
													0.5f, 1, 0, 	1, 0 });

		throwHintMesh.setIndices(new short[] { 0, 1, 2, 3 });
		
		offenseMesh = new Mesh(true, 3, 3,
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
		
		defenseMesh = new Mesh(true, 3, 3,
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
		
		// The red triangle sits with its base on the bottom edge and its apex 3*objWidth (0.18)
		// above it; the blue one mirrors it downward from the top edge.
		offenseMesh.setVertices(new float[] {-objWidth, -1f/aspectRatio, 0, 	Color.toFloatBits(255, 0, 0, 255),
											objWidth,  -1f/aspectRatio, 0, 		Color.toFloatBits(255, 0, 0, 255),
											0, 		-1f/aspectRatio + 3*objWidth, 0, 	Color.toFloatBits(255, 0, 0, 255)});
		defenseMesh.setVertices(new float[] {-objWidth, 1f/aspectRatio, 0, 	Color.toFloatBits(0, 0, 255, 255),
											objWidth, 1f/aspectRatio, 0, 		Color.toFloatBits(0, 0, 255, 255),
											0, 		1f/aspectRatio - 3*objWidth, 0, 	Color.toFloatBits(0, 0, 255, 255)});
	}
	
	/**
	 * Frees the batch and all eight meshes; each must be non-null, which holds once
	 * initResizeableComponents has run.
	 */
	private void disposeResizeableComponents(){
		spriteBatch.dispose();
		carrierMesh.dispose();
		attackerMesh.dispose();
		defenderMesh.dispose();
		ballMesh.dispose();
		backgroundMesh.dispose();
		throwHintMesh.dispose();
		offenseMesh.dispose();
		defenseMesh.dispose();
	}
	
	
	/**
	 * Builds a textured square centered on the origin, and callers translate the model-view matrix
	 * to place it. The parameter hides the field of the same name, which is how ballMesh gets half
	 * the size.
	 */
	private Mesh createSquareMesh(float objWidth){
		
		Mesh m = new Mesh(true, 4, 4,
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));
	
		// Corners go bottom-left, bottom-right, top-left, top-right so GL_TRIANGLE_STRIP fills the
		// square with two triangles; v is 1 at the bottom because image rows run top-down.
		m.setVertices(new float[] { 	-objWidth, -objWidth, 0, 	0, 1,
										objWidth, -objWidth, 0, 	1, 1,
										-objWidth,  objWidth,0, 	0, 0,
										objWidth, objWidth, 0, 		1, 0 });

		m.setIndices(new short[] { 0, 1, 2, 3 });
		return m;
	}
	
	/**
	 * Draws the field and overlays, the carrier and its lines, the defenders, the attackers, the
	 * ball and then the HUD, so each later layer covers the earlier ones. The simulation's carrier
	 * and both lists must be non-null.
	 */
	public void render (Application app, Simulation simulation) {
		// update the camera
		camera.update();
		camera.apply(Gdx.gl10);
		GL10 gl = app.getGraphics().getGL10();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);	
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		spriteBatch.enableBlending();
		// The batch uses GL_ONE as the source factor, so glyph colors are not scaled by their
		// alpha, unlike the SRC_ALPHA blending used for the world quads.
		spriteBatch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glLineWidth(3.0f);
		// World
		renderBackground(gl, simulation);

		renderCarrier(gl, simulation.carrier, app, simulation);
		
		// renderCarrier returns with blending disabled after its lines, so blending is switched
		// back on before the defender quads.
		gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		renderDefenders(gl, simulation.defenders, simulation);
		
		gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
	    renderAttackers(gl, simulation.attackers, simulation);

	    renderBall(gl, simulation.ball, simulation);

		spriteBatch.begin();
		// The HUD strings are rebuilt only when lives, score, wave or down change. Since the last
		// values start at 0, the strings stay empty until one of these becomes nonzero.
		if(simulation.carrier.lives != lastLives || simulation.score != lastScore||  simulation.wave != lastWave || simulation.down != lastDown){
			roundStatus = "round: " + simulation.wave;
			scoreStatus = "score: " + simulation.score;
			downStatus = "down: " + simulation.down;
			hitsStatus = "hits left: " + simulation.carrier.lives;
			lastLives = simulation.carrier.lives;
			lastScore = simulation.score;
			lastWave = simulation.wave;
			lastDown = simulation.down;
		}
		
		// HUD
		BitmapFont font;
		if(simulation.isPaused())
			font = whitefont;
		else
			font = blackfont;
		// Right-aligned text subtracts its measured width from the screen width to keep a 2-pixel
		// margin, e.g. width 800 and a 150-pixel string give x 648. Text is drawn downward from y,
		// so 18 lands near the bottom and height-2 near the top.
		float fontwidth = font.getBounds(hitsStatus).width;
		font.draw(spriteBatch, downStatus, 2, 18);
		font.draw(spriteBatch, hitsStatus, width - fontwidth - 2, 18);
		
		fontwidth = font.getBounds(scoreStatus).width;	
		font.draw(spriteBatch, roundStatus, 2, height -2);
		font.draw(spriteBatch, scoreStatus, width - fontwidth - 2, height -2);		
		
		// Draw countdown
		if(simulation.isCountdown && !inAnimation){
			// The countdown is truncated to whole seconds; above 6 it names the coming down
			// instead, e.g. 7.4 with down 2 shows "2nd Down", while 3.9 shows "3" in orange. A
			// down outside 1 to 4 keeps the number, giving for example "8Down".
			String cntdown = String.valueOf((int)simulation.remainingCountdown);
			if(simulation.remainingCountdown > 6){
				if(simulation.down == 1){
					cntdown = "1st ";
				}else if(simulation.down == 2){
					cntdown = "2nd ";
				}else if(simulation.down == 3){
					cntdown = "3rd ";
				}else if(simulation.down == 4){
					cntdown = "4th ";
				}
				cntdown  += "Down";
				if(simulation.isPaused())
					font = whitebigfont;
				else
					font = blackbigfont;
			}
			else
				font = orangebigfont;
			float cntwidth = font.getBounds(cntdown).width;
			font.draw(spriteBatch, cntdown, (width - cntwidth)/2, height/2);
		}
		if(simulation.isMessage){
			float cntwidth = dirtyfont.getBounds(simulation.message).width;
			dirtyfont.draw(spriteBatch, simulation.message, (width - cntwidth)/2, height/2);
		
		}
		
		if(simulation.isPermPaused()){
			// The banner is lowered by its own height, so it sits just below a message centered at
			// the same height.
			float cntwidth = dirtyfont.getBounds("Paused").width;
			float cntheight = dirtyfont.getBounds("Paused").height;
			dirtyfont.draw(spriteBatch, "Paused", (width - cntwidth)/2, height/2 - cntheight);
			
		}
		
		// The overlay draws into the open batch, so it has to run before end().
		if(inAnimation){
			animate(app.getGraphics().getDeltaTime());
		}
		spriteBatch.end();
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * Draws the field in the paused or normal image, then, in two-player mode, three markers for
	 * the side whose turn it is, then a throw hint while an unstamped ball exists.
	 */
	private void renderBackground(GL10 gl, Simulation simulation){
		gl.glPushMatrix();
		// Renders the backgrounds, both the background picture as well as any
		// offense/defense overlays
		if(simulation.isPaused())
			backgroundPausedTexture.bind();
		else
			backgroundTexture.bind();
		
		backgroundMesh.render(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		if(simulation.isTwoPlayer){
			if(simulation.currentPlayer == "offense"){
				offenseMesh.render(GL10.GL_TRIANGLES, 0, 3);
				gl.glPushMatrix();
				// Translations add up: -0.5 followed by +1 puts the third copy at +0.5, and the
				// pop restores the untranslated matrix.
				gl.glTranslatef(-0.5f, 0, 0);
				offenseMesh.render(GL10.GL_TRIANGLES, 0, 3);
				gl.glTranslatef(1, 0, 0);
				offenseMesh.render(GL10.GL_TRIANGLES, 0, 3);
				gl.glPopMatrix();
			}else if(simulation.currentPlayer == "defense"){
				defenseMesh.render(GL10.GL_TRIANGLES, 0, 3);
				gl.glPushMatrix();
				gl.glTranslatef(-0.5f, 0, 0);
				defenseMesh.render(GL10.GL_TRIANGLES, 0, 3);
				gl.glTranslatef(1, 0, 0);
				defenseMesh.render(GL10.GL_TRIANGLES, 0, 3);
				gl.glPopMatrix();
			}
		}
		// Fast and slow throws show different hint images; a stamped ball gets no hint and is
		// drawn by renderBall instead.
		if(simulation.ball != null && !simulation.ball.stamped){
			if(simulation.ball.isFast()){
				throwFastHintTexture.bind();				
			}else{
				throwSlowHintTexture.bind();
			}
			throwHintMesh.render(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	    
	    
	}
	
	private void setProjectionAndCamera (Graphics graphics, Carrier car, Application app) {
	}
	
	/**
	 * Maps pixel x to world x, with the screen center at 0 and the edges at -1 and 1; at width
	 * 800, 600 becomes (600-400)/400 = 0.5.
	 */
	public float toViewportX(float pix){
		float zeroPoint = width/2;
		float diff = pix - zeroPoint;
		return diff/(width/2);
	}
	/**
	 * Maps pixel y counted from the top to world y: the sign flips so up is positive, and the
	 * division by aspectRatio matches the camera height; at 800x480, 120 gives (240-120)/240/1.667
	 * = 0.3.
	 */
	public float toViewportY(float pix){
		float zeroPoint = height/2;
		float diff = zeroPoint - pix;
		return diff/(height/2)/aspectRatio;
	}

	/**
	 * aspectRatio is set before initResizeableComponents reads it, and the camera is replaced so
	 * the field still spans 2 units across.
	 */
	public void resize(int width, int height) {
		// Save width, height and aspect ratio
		this.width = width;
		this.height = height;
		aspectRatio = (float)width/(float)height;

		// Reinitialize onscreen objects to keep same size kind of
		initResizeableComponents();
		
		camera= new OrthographicCamera(2f, 2f/aspectRatio);
	}
	
	private void setLighting(GL10 gl){
		
	}
	
	/**
	 * Only a stamped ball is drawn, as the half-size quad at its position; a null ball draws
	 * nothing.
	 */
	private void renderBall(GL10 gl, Ball ball, Simulation simulation){
		// Renders the ball
		if(ball != null){
			if(ball.stamped){
				
				ballTexture.bind();
				// Draw ball over carrier
				gl.glPushMatrix();
				gl.glTranslatef(ball.position.x, ball.position.y, ball.position.z);
				ballMesh.render(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				
			}
		}
	}
	
	/**
	 * The selected image appears only while paused. After the quad, blending stays off for the
	 * black path lines and the full-width line at lastDownPosition, drawn 1 wide before the width
	 * of 3 set in render is restored.
	 */
	private void renderCarrier(GL10 gl, Carrier carrier, Application app, Simulation simulation){
		if(carrier.isSelected && simulation.isPaused())
			carrierSelectedTexture.bind();
		else{
			if(simulation.isPaused()){
				carrierPausedTexture.bind();
			}else{
				carrierTexture.bind();
			}
		}
		// Draw carrier
		gl.glPushMatrix();
		gl.glTranslatef(carrier.position.x, carrier.position.y, carrier.position.z);
		carrierMesh.render(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);

	    
		// Draw any lines
		if(!carrier.path.isEmpty())
			drawPath(carrier.path);
		
		// Draw down position line
		gl.glLineWidth(1.0f);
		imd.begin(GL10.GL_LINE_STRIP);
		imd.vertex(-1, simulation.lastDownPosition, 0);
		imd.vertex(1, simulation.lastDownPosition, 0);
		imd.end();
		gl.glLineWidth(3.0f);

		
	}
	
	/**
	 * Texture priority is down and on the floor, then down, close, paused and normal, so a down
	 * attacker keeps its down image even while paused. Blending is off only around each path and
	 * is on again for the next quad.
	 */
	private void renderAttackers(GL10 gl, ArrayList<Attacker> attackers, Simulation simulation){
		// Renders all of the attackers
		Attacker attacker;
		for (int i = 0; i < attackers.size(); i++) {
			attacker = attackers.get(i);

			gl.glPushMatrix();
			gl.glTranslatef(attacker.position.x, attacker.position.y, attacker.position.z);

			if (attacker.isDown() && attacker.isOnFloor()) {
				attackerFloorTexture.bind();
			} else if (attacker.isDown()) {
				attackerDownTexture.bind();
			} else if (attacker.isClose) {
				attackerCloseTexture.bind();
			} else if(simulation.isPaused()){
				attackerPausedTexture.bind();				
			}else{
				attackerTexture.bind();
			}
			
		    
			attackerMesh.render(GL10.GL_TRIANGLE_STRIP, 0, 4);

			gl.glPopMatrix();
			gl.glDisable(GL10.GL_BLEND);

			if (!attacker.path.isEmpty())
				drawPath(attacker.path);
			
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
	
	/**
	 * The defenders follow the same per-item pattern as the attackers; the selected image applies
	 * only while paused.
	 */
	private void renderDefenders(GL10 gl, ArrayList<Defender> defenders, Simulation simulation){
		// Render defenders
		for(int i = 0; i < defenders.size(); i++){
			Defender defender = defenders.get(i);
			if(defender.isSelected && simulation.isPaused())
				defenderSelectedTexture.bind();
			else if (simulation.isPaused())
				defenderPausedTexture.bind();
			else
				defenderTexture.bind();
			
			gl.glPushMatrix();
			gl.glTranslatef(defender.position.x, defender.position.y, defender.position.z);
			defenderMesh.render(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();			

			gl.glDisable(GL10.GL_BLEND);

		    
			if(!defender.path.isEmpty())
				drawPath(defender.path);
			
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		}
	}
	/**
	 * GL_LINES takes the vertices in pairs, so points 0-1 and 2-3 form separate segments and an
	 * odd last point draws nothing; every vertex is black and z is forced to 0.
	 */
	private void drawPath(ArrayList<Vector3> path){
		imd.begin(GL10.GL_LINES);
		for(int j = 0; j < path.size(); j++){
			imd.color(0, 0, 0, 1.0f);
			imd.vertex(path.get(j).x, path.get(j).y, 0);
		}
		imd.end();
	}

	/**
	 * Same pairing as above, drawn with one gray level for all channels: 0 gives black and 1 gives
	 * white.
	 */
	private void drawPath(ArrayList<Vector3> path, float color){
		imd.begin(GL10.GL_LINES);
		for(int j = 0; j < path.size(); j++){
			imd.color(color, color, color, 1.0f);
			imd.vertex(path.get(j).x, path.get(j).y, 0);
		}
		imd.end();
	}
	
	/**
	 * Advances the touchdown overlay by delta seconds and draws it centered in white.
	 * finishedAnimating is cleared on each call, so it turns true only on the call that passes
	 * totalAnimationTime, and that frame still draws the text. With bonus 0 the points text stays
	 * for the whole 4 seconds; otherwise the bonus shows after 2.
	 */
	private void animate(float delta){

		
		finishedAnimating=false;
		// Animate touchdown
		elapsedAnimationTime+=delta;
		if(elapsedAnimationTime > totalAnimationTime){
			// No longer in animation
			inAnimation = false;
			finishedAnimating = true;
		}
		String displayString;
		if(elapsedAnimationTime > totalAnimationTime/2 && bonus > 0){
			// If more than halfway through, switch to display bonus
			displayString = "BONUS +" +String.valueOf(bonus);
		}else{
			displayString = "+" +String.valueOf(points);
		}
		
		float fontwidth = whitebigfont.getBounds(displayString).width;
		
	    whitebigfont.draw(spriteBatch, displayString, (width-fontwidth)/2, height/2);
		
	}
	
	// Call this when touchdown happens
	public void animateTouchdown(int points, int bonus){
		this.points=points;
		this.bonus=bonus;
		elapsedAnimationTime=0;
		// While this is true, render hides the countdown and calls animate once per frame.
		inAnimation=true;
		finishedAnimating = false;
	}
	
	/**
	 * Frees everything the constructor and resize created. Every field must be non-null, so the
	 * constructor must have completed, and render must not run afterward.
	 */
	public void dispose () {
		disposeResizeableComponents();
		imd.dispose();
		carrierTexture.dispose();
		ballTexture.dispose();
		attackerTexture.dispose();
		attackerDownTexture.dispose();
		attackerFloorTexture.dispose();
		attackerPausedTexture.dispose();
		attackerCloseTexture.dispose();
		backgroundTexture.dispose();
		throwSlowHintTexture.dispose();
		throwFastHintTexture.dispose();
		defenderTexture.dispose();
		defenderPausedTexture.dispose();
		defenderSelectedTexture.dispose();
		backgroundPausedTexture.dispose();
		carrierSelectedTexture.dispose();
		carrierPausedTexture.dispose();
		whitefont.dispose();
		blackfont.dispose();
		whitebigfont.dispose();
		blackbigfont.dispose();
		orangebigfont.dispose();
		dirtyfont.dispose();
		
	}
}
