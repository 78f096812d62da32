package com.rennovex;

import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.rennovex.defend.screens.GameLoop;
import com.rennovex.defend.screens.Screen;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Test harness: one real LwjglApplication for the whole test JVM, under Xvfb. A test's steps run
 * on its GL thread, with a test Application standing as Gdx.app: it hands on the real graphics,
 * files and audio, while its input is a Mockito Input that the test scripts and its frame time is
 * the test's own.
 */
public abstract class GdxTest {

	/**
	 * Shared by all test classes in the JVM, so the window opens once.
	 */
	private static LwjglApplication real;

	protected Application app;
	protected Input input;
	protected float delta = 0.1f;

	public interface Steps {
		void run() throws Exception;
	}

	@BeforeClass
	public static void startApp() throws InterruptedException {
		final String arch = System.getProperty("os.arch");
		// Skipped, not failed, on other architectures.
		Assume.assumeTrue("libGDX 0.9.9 and LWJGL 2.9.0 have desktop natives for x86-64 only; run with -Djvm=<an x86-64 java>",
				arch.equals("amd64") || arch.equals("x86_64"));
		if (real != null)
			return;
		final LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.width = 480;
		config.height = 800;
		config.useGL20 = false;
		final CountDownLatch ready = new CountDownLatch(1);
		real = new LwjglApplication(new ApplicationAdapter() {
			@Override
			public void create() {
				ready.countDown();
			}
		}, config);
		// Waits for create, so the GL thread is running before any test posts to it.
		ready.await();
	}

	@Before
	public void mocks() {
		input = mock(Input.class);
		final Graphics graphics = mock(Graphics.class, delegatesTo(real.getGraphics()));
		// Read on every call, so a test may change delta midway.
		doAnswer(i -> delta).when(graphics).getDeltaTime();
		// Everything else goes to the real app, so files, audio and preferences are real.
		app = mock(Application.class, delegatesTo(real));
		doReturn(graphics).when(app).getGraphics();
		doReturn(input).when(app).getInput();
	}

	/** Runs the steps on the GL thread, with the test's app, input and graphics as Gdx's. */
	protected void gl(final Steps steps) throws Throwable {
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		// Runs on the GL thread, where GL calls are valid.
		real.postRunnable(() -> {
			final Application realApp = Gdx.app;
			final Input realInput = Gdx.input;
			final Graphics realGraphics = Gdx.graphics;
			Gdx.app = app;
			Gdx.input = input;
			Gdx.graphics = app.getGraphics();
			try {
				steps.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				// Restored even on failure, so the next test starts from the real statics.
				Gdx.app = realApp;
				Gdx.input = realInput;
				Gdx.graphics = realGraphics;
				done.countDown();
			}
		});
		done.await();
		// The failure is rethrown on the JUnit thread, where it fails the test.
		if (failure[0] != null)
			throw failure[0];
	}

	/** A touch; on the desktop backend a mouse button then counts as pressed too. */
	protected void touch(final int x, final int y) {
		when(input.isTouched()).thenReturn(true);
		// Any button counts as pressed too.
		when(input.isButtonPressed(anyInt())).thenReturn(true);
		when(input.getX()).thenReturn(x);
		when(input.getY()).thenReturn(y);
	}

	protected void release() {
		when(input.isTouched()).thenReturn(false);
		when(input.isButtonPressed(anyInt())).thenReturn(false);
	}

	protected static Screen screen(final RennoVex game) throws Exception {
		return get(game, "screen");
	}

	/** Renders frames until the game's screen changes, at most n. */
	protected static Screen frames(final RennoVex game, final int n) throws Exception {
		final Screen before = screen(game);
		for (int i = 0; i < n && screen(game) == before; i++)
			game.render();
		return screen(game);
	}

	/** Holds a touch on (x, y) past the screens' half-second lockout, then lifts it for a frame. */
	protected Screen tap(final RennoVex game, final int x, final int y) throws Exception {
		touch(x, y);
		// At the default 0.1 seconds a frame, six frames make 0.6 seconds, past the lockout; fewer
		// if the screen changes sooner.
		frames(game, 6);
		release();
		game.render();
		return screen(game);
	}

	/** A short touch: one frame down, then two up, as between a person's taps. */
	protected Screen click(final RennoVex game) throws Exception {
		touch(240, 400);
		game.render();
		release();
		game.render();
		game.render();
		return screen(game);
	}

	/** Starts the game and touches the splash away. */
	protected RennoVex menu() throws Exception {
		final RennoVex game = new RennoVex();
		game.create();
		game.render();
		tap(game, 240, 400);
		return game;
	}

	/** Plays from the menu into a match, choosing players and mode by the rows' y. */
	protected GameLoop startMatch(final RennoVex game, final int playersY, final int modeY) throws Exception {
		tap(game, 100, 100);
		tap(game, 240, playersY);
		return (GameLoop) tap(game, 240, modeY);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(final Object owner, final String name) throws Exception {
		// Looks only in the object's own class, not its superclasses.
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
