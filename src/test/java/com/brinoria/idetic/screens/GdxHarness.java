package com.brinoria.idetic.screens;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.IdeticListener;
import com.brinoria.idetic.items.Led;
import com.brinoria.idetic.utils.IdeticTimedCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.mockito.MockedConstruction;
import org.mockito.invocation.Invocation;

/**
 * Runs the game as the desktop backend does, a 320x480 window, without libGDX's natives: Gdx's
 * services are mocks, GL objects are mocked on construction, files come from the assets folder
 * and external storage is a temporary folder.
 */
public class GdxHarness implements AutoCloseable {
	public final Input input = mock(Input.class);
	public final Graphics graphics = mock(Graphics.class);
	public final Application app = mock(Application.class);
	public final File home;
	private final MockedConstruction<BitmapFont> fonts = mockConstruction(BitmapFont.class);
	private final MockedConstruction<Texture> textures = mockConstruction(Texture.class);
	private final MockedConstruction<SpriteBatch> batches = mockConstruction(SpriteBatch.class);
	public IdeticListener listener;
	/** A screen driven on its own, instead of through the listener. */
	public Screen driven;
	private boolean touched;
	private int touchX, touchY;

	public GdxHarness(Path home) {
		this.home = home.toFile();
		when(graphics.getWidth()).thenReturn(320);
		when(graphics.getHeight()).thenReturn(480);
		when(graphics.getDeltaTime()).thenReturn(0.016f);
		when(app.getGraphics()).thenReturn(graphics);
		when(app.getInput()).thenReturn(input);
		when(input.justTouched()).thenAnswer(i -> touched);
		when(input.getX()).thenAnswer(i -> touchX);
		when(input.getY()).thenAnswer(i -> touchY);
		Files files = mock(Files.class);
		when(files.internal(anyString())).thenAnswer(i -> new FileHandle(new File("assets", i.getArgument(0))));
		when(files.external(anyString())).thenAnswer(i -> new FileHandle(new File(this.home, i.getArgument(0))));
		Gdx.app = app;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.files = files;
		Gdx.gl = mock(GLCommon.class);
	}

	public IdeticListener start(IdeticTimedCallback callback) {
		listener = new IdeticListener(callback);
		listener.create();
		frame();
		return listener;
	}

	public void frame() {
		if (driven != null) {
			driven.update();
			driven.render();
		} else {
			listener.render();
		}
		touched = false;
	}

	/** From the intro, with or without the first-run pages, to the main menu at rest. */
	public void toMenu() {
		IntroScreen intro = screen("introScreen");
		touch(160, 200);
		for (int page = 0; page < 4 && intro.feintMessageWindow.isShown(); page++) {
			press(160, 446);
			frame();
		}
		runUntil(() -> screen() == screen("mainMenuScreen"), 3000);
		run(600);
	}

	@SuppressWarnings("unchecked")
	public static List<Led> leds(GroupsGameScreen game) {
		return (List<Led>) get(game, "leds");
	}

	/** Touches the button at index i of the 6-wide grid (50 px buttons from 10, 58). */
	public void touchLed(int i) {
		touch(35 + 50 * (i % 6), 83 + 50 * (i / 6));
		frame();
	}

	/** One frame with a new touch at x, y (from the top, as the input reports it). */
	public void touch(int x, int y) {
		touchX = x;
		touchY = y;
		touched = true;
		frame();
	}

	/** Touches a plain button and lets it come back up (it releases after 200 ms). */
	public void press(int x, int y) {
		touch(x, y);
		run(250);
	}

	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			frame();
			sleep();
		}
	}

	public void runUntil(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			frame();
			sleep();
		}
	}

	public Screen screen() {
		return get(listener, "activeScreen");
	}

	public <T> T screen(String name) {
		return get(listener, name);
	}

	public File configFile() {
		return new File(home, ".3dlogicsoftware/idetic/cfg/default/ggame.cfg");
	}

	/** Whether any font was asked to draw this text since the last call. */
	public boolean drew(String text) {
		boolean found = false;
		for (BitmapFont font : fonts.constructed()) {
			for (Invocation i : mockingDetails(font).getInvocations()) {
				found |= Arrays.asList(i.getArguments()).contains(text);
			}
			clearInvocations(font);
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String name) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void close() {
		fonts.close();
		textures.close();
		batches.close();
	}
}
