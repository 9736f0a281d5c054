/*
 * Plays the whole program the way the desktop backend runs it, from IdeticListener's create
 * through its menus. It feeds touches at screen coordinates to GdxHarness and steps frames until
 * the listener's active screen or a game's state changes. Saved progress and options live in a
 * GroupsGameConfig file under the per-test temporary folder. A test sets up a past game by saving
 * a config before calling start, and checks results by reading the file back. A second start
 * builds a new listener over the same folder, so a test can check that what one run saved is what
 * the next run reads.
 */
package com.brinoria.idetic.screens;

import static com.brinoria.idetic.screens.GdxHarness.get;
import static com.brinoria.idetic.screens.GdxHarness.leds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brinoria.idetic.items.IdeticButton;
import com.brinoria.idetic.items.IdeticWindow;
import com.brinoria.idetic.items.Led;
import com.brinoria.idetic.utils.GameMessages;
import com.brinoria.idetic.utils.GroupsGameConfig;
import com.brinoria.idetic.utils.IdeticTimedCallback;
import com.brinoria.idetic.utils.ThreadMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 2 to 11, played through the listener as the desktop program runs it. */
public class DesktopJobsTest {
	/**
	 * Each test gets a fresh folder as external storage, so no saved config or board file carries
	 * over from another test.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private GdxHarness h;

	@Before
	public void open() {
		// The harness puts its mocks into Gdx's static fields, so it is built before anything in
		// the game is created.
		h = new GdxHarness(home.getRoot().toPath());
	}

	@After
	public void close() {
		// Ends the mocked construction of fonts, textures and sprite batches, so the next test's
		// harness can mock those classes again on this thread.
		h.close();
	}

	/**
	 * Writes a config as a past run would have left it; the tests below always save before start,
	 * so the new listener sees it.
	 */
	private GroupsGameConfig saved(int gameType, int level, long points, boolean gameOver) {
		GroupsGameConfig config = new GroupsGameConfig();
		config.gameType = gameType;
		config.level = level;
		config.points = points;
		config.gameOver = gameOver;
		config.save();
		return config;
	}

	private GroupsGameConfig read() {
		GroupsGameConfig config = new GroupsGameConfig();
		// read returns false for a missing or short file, so this assert also shows that the save
		// reached the disk in full.
		assertTrue(config.read());
		return config;
	}

	/** Presses a menu button and waits for the screen it leads to. */
	private <T extends Screen> T go(int x, int y, String screen) {
		// The target is fetched before the press so the wait compares against the listener's own
		// screen object; a wrong coordinate fails with "timed out" after 2 seconds.
		T next = h.screen(screen);
		h.press(x, y);
		h.runUntil(() -> h.screen() == next, 2000);
		return next;
	}

	/** After a finished game, New Game leads straight to game selection. */
	private void toGameSelection() {
		// A finished game (gameOver true) makes New Game lead to game selection; with no config
		// file at all it starts the tutorial instead, as
		// firstNewGameRunsTheTutorialThenGameSelection shows.
		saved(0, 0, 0, true);
		h.start(null);
		h.toMenu();
		go(114, 238, "selectGameScreen");
		// Half a second of frames lets the new screen settle before the next press.
		h.run(500);
	}

	/** After a finished game, the options screen at rest. */
	private OptionsScreen toOptions() {
		saved(0, 0, 0, true);
		h.start(null);
		h.toMenu();
		OptionsScreen options = go(114, 303, "optScreen");
		h.run(500);
		return options;
	}

	private void untilState(GroupsGameScreen game, GroupsGameScreen.State state, long millis) {
		// Polls once per frame and fails with "timed out" if the state is not reached within
		// millis.
		h.runUntil(() -> game.getState() == state, millis);
	}

	private static IdeticButton button(Object screen, String name) {
		// get reads a private field by reflection, searching superclasses too, and fails the test
		// if no class declares it.
		return get(screen, name);
	}

	@Test
	public void mainMenuShowsContinueOnlyWhileASavedGameIsInProgress() {
		// No config file exists yet, so no game is in progress and Continue is disabled.
		h.start(null);
		h.toMenu();
		MainMenuScreen menu = h.screen("mainMenuScreen");
		assertEquals(IdeticButton.State.Disabled, button(menu, "continueBtn").getState());
		assertFalse(((GroupsGameScreen) h.screen("ggScreen")).isGameInProgress());

		// gameOver false with a level set is what makes Continue usable; the second start rebuilds
		// every screen from this file.
		saved(0, 2, 3000, false);
		h.start(null);
		h.toMenu();
		assertEquals(IdeticButton.State.Normal, button(h.screen("mainMenuScreen"), "continueBtn").getState());
		assertTrue(((GroupsGameScreen) h.screen("ggScreen")).isGameInProgress());
	}

	@Test
	public void firstNewGameRunsTheTutorialThenGameSelection() {
		h.start(null);
		h.toMenu();
		GroupsGameScreen game = go(114, 238, "ggScreen");
		assertTrue(game.isPlayingTutorial());
		// Two presses at the bottom centre come before the board is touched; the same spot later
		// leads on to game selection.
		h.press(160, 446);
		h.frame();
		h.press(160, 446);
		h.frame();
		List<Led> leds = leds(game);
		// Touching every unlit button of one colour before moving to the next finishes each colour
		// as a single group; buttons already coloured are skipped because their state is no longer
		// Unlit.
		for (Led.Color color : new Led.Color[] { Led.Color.Red, Led.Color.Green, Led.Color.Blue }) {
			for (int i = 0; i < leds.size(); i++) {
				if (leds.get(i).getColor() == color && leds.get(i).getState() == Led.State.Unlit) {
					h.touchLed(i);
				}
			}
		}
		// Afterwards every button is either coloured in or was not part of the tutorial board.
		for (Led led : leds) {
			assertTrue(led.getState() == Led.State.UnlitColored || led.getState() == Led.State.Disabled);
		}
		assertTrue(h.drew("WELL-DONE!\n\nThat's about it. You can now select your game and start playing."));
		go(160, 446, "selectGameScreen");
		assertFalse(game.isPlayingTutorial());
	}

	@Test
	public void gameSelectionGoesBackToTheMenuOrStartsTheTutorial() {
		toGameSelection();
		go(116, 396, "mainMenuScreen");
		h.run(600);
		go(114, 238, "selectGameScreen");
		h.run(500);
		GroupsGameScreen game = go(116, 328, "ggScreen");
		assertTrue(game.isPlayingTutorial());
	}

	@Test
	public void relaxedGameScoresALevelAndGoesToTheNext() {
		toGameSelection();
		GroupsGameScreen game = go(116, 260, "ggScreen");
		assertTrue(h.drew("Level 1"));
		untilState(game, GroupsGameScreen.State.Waiting, 13000);
		List<Led> leds = leds(game);
		for (Led.Color color : Led.Color.values()) {
			// Level 0 has 24 active buttons, so only indices 0 to 23 are touched, colour by
			// colour.
			for (int i = 0; i < 24; i++) {
				if (leds.get(i).getColor() == color) {
					h.touchLed(i);
				}
			}
		}
		assertEquals(GroupsGameScreen.State.LevelComplete, game.getState());
		// Each colour is finished in one group, which scores 400 per button: 24 × 400 = 9600.
		assertEquals(24 * 400, game.config.points);
		// The level counter is saved as soon as the level completes, before the player moves on;
		// level 1 is shown as "Level 2".
		assertEquals(1, read().level);
		h.runUntil(() -> game.getMessageShown() == GameMessages.Message.LevelComplete, 3000);

		// A touch on the board after the level complete message starts the next level's hint.
		h.touch(160, 300);
		untilState(game, GroupsGameScreen.State.Hinting, 3000);
		assertTrue(h.drew("Level 2"));
		int active = 0;
		for (Led led : leds) {
			active += led.getState() == Led.State.Disabled ? 0 : 1;
		}
		// Level 1 enables 30 buttons, six more than level 0.
		assertEquals(30, active);
	}

	@Test
	public void hudHintPauseHelpAndBack() {
		// 5000 points cover the 1000-point hint; Continue at (114, 173) resumes this relaxed game.
		saved(0, 0, 5000, false);
		h.start(null);
		h.toMenu();
		GroupsGameScreen game = go(114, 173, "ggScreen");
		untilState(game, GroupsGameScreen.State.Waiting, 13000);

		// The hint is taken from Waiting and costs 1000 points: 5000 - 1000 = 4000.
		h.press(243, 457);
		assertEquals(GroupsGameScreen.State.Hinting, game.getState());
		assertEquals(4000, game.config.points);

		h.press(191, 457);
		assertTrue(game.isPaused());
		assertEquals(GameMessages.Message.Paused, game.getMessageShown());
		// A board touch while the pause message shows leaves the hint state as it was.
		h.touch(160, 300);
		assertEquals(GroupsGameScreen.State.Hinting, game.getState());

		h.press(295, 457);
		IdeticWindow help = get(game, "helpWnd");
		assertTrue(help.isShown());
		assertTrue(game.isPaused());
		// Closing the help window leaves the game paused until the next board touch.
		h.press(160, 401);
		assertFalse(help.isShown());
		assertTrue(game.isPaused());
		h.touch(160, 300);
		assertFalse(game.isPaused());

		// Going back to the menu does not end the game, so Continue still has a game to resume.
		go(26, 457, "mainMenuScreen");
		assertTrue(game.isGameInProgress());
	}

	@Test
	public void timedGameCountsDownToTimesUpAndEndsTheGame() {
		toGameSelection();
		// Choosing the timed game saves gameType 1 at once, before any level is played.
		TimedGGScreen timed = go(116, 192, "timedGGScreen");
		assertEquals(1, read().gameType);
		untilState(timed, GroupsGameScreen.State.Waiting, 13000);
		long allotted = get(timed, "allotedTime");
		// Level 0 allots 120 seconds.
		assertEquals(120000, allotted);
		// Leaving 50 ms on the clock lets real frames run the time out within the 1-second wait.
		timed.config.timeElapsed = allotted - 50;
		untilState(timed, GroupsGameScreen.State.TimeUp, 1000);
		assertEquals(GameMessages.Message.TimeUp, timed.getMessageShown());
		assertTrue(h.drew("00:00"));

		// A touch right after time runs out is ignored; after a further 1.1 s the same touch leads
		// to the menu.
		h.touch(160, 300);
		assertSame(timed, h.screen());
		h.run(1100);
		h.touch(160, 300);
		h.runUntil(() -> h.screen() == h.screen("mainMenuScreen"), 1000);
		// Running out of time ends the game: the saved gameOver flag is set and Continue no longer
		// has a game to resume.
		assertTrue(read().gameOver);
		assertFalse(((GroupsGameScreen) h.screen("ggScreen")).isGameInProgress());
	}

	@Test
	public void continueResumesTheSavedGameTypeLevelAndPoints() {
		saved(0, 3, 5000, false);
		h.start(null);
		h.toMenu();
		GroupsGameScreen game = go(114, 173, "ggScreen");
		// A saved level of 3 is shown as "Level 4", the saved level plus one.
		assertEquals(3, game.config.level);
		assertEquals(5000, game.config.points);
		assertTrue(h.drew("Level 4"));

		// gameType 1 makes Continue open the timed screen instead of the relaxed one.
		saved(1, 2, 700, false);
		h.start(null);
		h.toMenu();
		TimedGGScreen timed = go(114, 173, "timedGGScreen");
		assertEquals(2, timed.config.level);
		assertEquals(700, timed.config.points);
	}

	@Test
	public void optionTogglesAreSavedAndReadOnTheNextStart() {
		OptionsScreen options = toOptions();
		// With no saved options, openFeint is on and shows as Pressed; the sounds button is
		// likewise drawn with its pressed texture at 40, 290.
		assertEquals(IdeticButton.State.Pressed, button(options, "openfeintBtn").getState());
		SpriteBatch batch = get(options, "batch");
		verify(batch, atLeastOnce()).draw((TextureRegion) get(button(options, "soundsBtn"), "pressedTex"), 40f, 290f);
		// Each toggle is written to the config file at once, so read() sees it before the screen
		// is left; gamefeed is toggled twice and ends back on.
		h.touch(121, 160);
		assertFalse(read().playSounds);
		h.touch(121, 233);
		assertFalse(read().openFeint);
		h.touch(121, 306);
		assertFalse(read().gameFeed);
		h.touch(121, 306);
		assertTrue(read().gameFeed);
		go(116, 374, "mainMenuScreen");

		// A new listener over the same folder must show the saved choices: openfeint and sounds
		// off (Normal), gamefeed on (Pressed).
		h.start(null);
		h.toMenu();
		options = go(114, 303, "optScreen");
		assertEquals(IdeticButton.State.Normal, button(options, "openfeintBtn").getState());
		assertEquals(IdeticButton.State.Pressed, button(options, "gamefeedBtn").getState());
		assertEquals(IdeticButton.State.Normal, button(options, "soundsBtn").getState());
	}

	@Test
	public void exitClosesTheDesktopAppOrFinishesTheActivityWithoutDisposing() {
		h.start(null);
		h.toMenu();
		SpriteBatch introBatch = get(h.screen("introScreen"), "batch");
		// Exit on the desktop asks the application to exit but leaves resources alive; the intro's
		// batch is disposed only when the listener itself is disposed.
		h.press(114, 368);
		h.run(400);
		verify(h.app, atLeastOnce()).exit();
		verify(introBatch, never()).dispose();
		h.listener.dispose();
		verify(introBatch).dispose();
		// Clears the exit call so the never() check below only sees what the activity run does.
		clearInvocations(h.app);

		IdeticTimedCallback activity = mock(IdeticTimedCallback.class);
		when(activity.interval()).thenReturn(300000L);
		// With a callback, as on Android, a held back key at the intro asks the activity to finish
		// instead of calling exit.
		h.start(activity);
		when(h.input.isKeyPressed(Keys.BACK)).thenReturn(true);
		h.frame();
		verify(activity).call(ThreadMessage.FinishActivity);
		verify(h.app, never()).exit();
	}

	@Test
	public void aHeldBackKeyStepsBackOnceAndDoesNotExit() {
		toOptions();
		// The key stays held on every frame; it steps back once to the menu, and 600 ms later the
		// app has still not been asked to exit.
		when(h.input.isKeyPressed(Keys.BACK)).thenReturn(true);
		h.runUntil(() -> h.screen() == h.screen("mainMenuScreen"), 2000);
		h.run(600);
		verify(h.app, never()).exit();
	}

	@Test
	public void boardStatesRoundTripThroughTheSaveFile() {
		h.start(null);
		GroupsGameScreen game = h.screen("ggScreen");
		List<Led> leds = leds(game);
		Led.State[] states = Led.State.values();
		// i % states.length gives every button a known state, repeating the enum's values in
		// order.
		for (int i = 0; i < leds.size(); i++) {
			leds.get(i).setState(states[i % states.length]);
		}
		// Saving, wiping all buttons to Unlit and reloading shows that the states come back from
		// the file and not from memory.
		game.saveLedStatesToFile();
		for (Led led : leds) {
			led.setState(Led.State.Unlit);
		}
		game.reloadLedStatesFromFile();
		for (int i = 0; i < leds.size(); i++) {
			assertEquals(states[i % states.length], leds.get(i).getState());
		}
	}
}
