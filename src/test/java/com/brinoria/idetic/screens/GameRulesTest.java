/*
 * Checks the scoring, level layout, timing, achievement and config rules by driving one screen at
 * a time. Each test starts the listener for its resources, then sets GdxHarness.driven so every
 * frame updates and renders that screen alone and the listener is not rendered. waiting() lays out
 * a board by hand in the Waiting state, so touches go straight to scoring without the fade and
 * hint. Screens built here get a mocked IdeticTimedCallback, which records the scores,
 * achievements and ad requests the game sends out.
 */
package com.brinoria.idetic.screens;

import static com.brinoria.idetic.screens.GdxHarness.get;
import static com.brinoria.idetic.screens.GdxHarness.leds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.brinoria.idetic.items.AchievementsWindow;
import com.brinoria.idetic.items.Led;
import com.brinoria.idetic.utils.GameMessages;
import com.brinoria.idetic.utils.GroupsGameConfig;
import com.brinoria.idetic.utils.IdeticTimedCallback;
import com.brinoria.idetic.utils.ResourceArchive;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;
import com.brinoria.idetic.utils.ThreadMessage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the games rest on, each screen driven on its own. */
public class GameRulesTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private GdxHarness h;
	/**
	 * Receives setRecall, postScore, unlockAchivement and call from screens built with drive, and
	 * from the listener in the ad test.
	 */
	private final IdeticTimedCallback callback = mock(IdeticTimedCallback.class);

	@Before
	public void open() {
		h = new GdxHarness(home.getRoot().toPath());
		// Starting the listener creates its resource manager and built-in screens, which every
		// test borrows.
		h.start(null);
	}

	@After
	public void close() {
		h.close();
	}

	/** A game of this screen size and callback, built from the started program's resources. */
	private <T extends GroupsGameScreen> T drive(T game) {
		// Uses the listener's resource manager, so the new screen has the same textures and fonts;
		// after this, frames reach only this screen.
		game.create(get(h.listener, "resMgr"));
		h.driven = game;
		return game;
	}

	/**
	 * Starts a new game at this level, skips the fade and hint and colours its first buttons
	 * from pairs of colour and count; the rest are disabled.
	 */
	private List<Led> waiting(GroupsGameScreen game, int level, Object... colorsAndCounts) {
		// The level is set after newGame and before the frame that lays out the board for
		// config.level; setting the state afterwards skips the fade and hint.
		game.newGame("default");
		game.config.level = level;
		h.frame();
		game.setState(GroupsGameScreen.State.Waiting);
		List<Led> leds = leds(game);
		int i = 0;
		for (int c = 0; c < colorsAndCounts.length; c += 2) {
			// Example: Red, 5, Green, 5 colours buttons 0 to 4 red and 5 to 9 green; i carries on
			// across pairs.
			for (int n = 0; n < (Integer) colorsAndCounts[c + 1]; n++, i++) {
				leds.get(i).setColor((Led.Color) colorsAndCounts[c]);
				leds.get(i).setState(Led.State.Unlit);
			}
		}
		// Every button past the listed counts is disabled, so only the laid-out colours can be
		// touched or finish the level.
		for (; i < leds.size(); i++) {
			leds.get(i).setState(Led.State.Disabled);
		}
		return leds;
	}

	private void touch(int from, int to) {
		// Both ends are included: touch(6, 8) touches three buttons.
		for (int i = from; i <= to; i++) {
			h.touchLed(i);
		}
	}

	private void scored(GroupsGameScreen game, long points, GameMessages.Message message) {
		assertEquals(points, game.config.points);
		assertEquals(message, game.getMessageShown());
	}

	@Test
	public void groupsCloseAndScoreWithBonusesAndPerfectMatches() {
		GroupsGameScreen game = h.screen("ggScreen");
		h.driven = game;
		// Red 0-4, green 5-9, blue 10-16, yellow 17-24, cyan 25-33, purple 34-37; the rest are
		// disabled.
		List<Led> leds = waiting(game, 0, Led.Color.Red, 5, Led.Color.Green, 5, Led.Color.Blue, 7,
				Led.Color.Yellow, 8, Led.Color.Cyan, 9, Led.Color.Purple, 4);
		// Three reds then a green: the group of three closes for 0 points and goes back to Unlit,
		// while the green starts a new group.
		touch(0, 2);
		touch(5, 5);
		scored(game, 0, null);
		assertEquals(Led.State.Unlit, leds.get(0).getState());
		// Greens 5 to 8 make a group of four, closed by touching blue 10: 400 points, and the
		// group stays coloured.
		touch(6, 8);
		touch(10, 10);
		scored(game, 400, null);
		assertEquals(Led.State.UnlitColored, leds.get(5).getState());
		// Blues 10 to 15 (six) add 900 with Amazing; yellows 17 to 23 (seven) add 1750 with
		// Awesome; cyans 25 to 32 (eight) add 2400 with SuperMatch.
		touch(11, 15);
		touch(17, 17);
		scored(game, 1300, GameMessages.Message.Amazing);
		touch(18, 23);
		touch(25, 25);
		scored(game, 3050, GameMessages.Message.Awesome);
		touch(26, 32);
		touch(34, 34);
		scored(game, 5450, GameMessages.Message.SuperMatch);
		// Purples 34 to 37 are the whole colour and close without another touch: 4 × 400 = 1600
		// with PerfectMatch; all five reds then add 5 × 400 = 2000.
		touch(35, 37);
		scored(game, 7050, GameMessages.Message.PerfectMatch);
		touch(0, 4);
		assertEquals(9050, game.config.points);

		// Buttons 9, 16, 24 and 33 are the last of their colours; each adds 100 (9050 + 4 × 100 =
		// 9450), and the level completes only on the last one.
		for (int last : new int[] { 9, 16, 24, 33 }) {
			assertEquals(GroupsGameScreen.State.Waiting, game.getState());
			touch(last, last);
		}
		assertEquals(9450, game.config.points);
		assertEquals(GroupsGameScreen.State.LevelComplete, game.getState());
		GroupsGameConfig saved = new GroupsGameConfig();
		// The finished level is saved, moving level from 0 to 1.
		saved.read();
		assertEquals(1, saved.level);
	}

	@Test
	public void eachLevelHasItsButtonAndColourCounts() {
		GroupsGameScreen game = h.screen("ggScreen");
		h.driven = game;
		// Each row is {level, active buttons, colours}, with levels on both sides of each change:
		// 7 has 36 buttons and 3 colours, 8 has 36 and 4.
		int[][] levels = { { 0, 24, 2 }, { 1, 30, 3 }, { 5, 30, 3 }, { 6, 36, 3 }, { 7, 36, 3 }, { 8, 36, 4 },
				{ 15, 36, 4 }, { 16, 42, 5 }, { 20, 42, 5 }, { 21, 42, 6 }, { 25, 42, 6 }, { 26, 48, 6 },
				{ 30, 48, 6 }, { 31, 48, 6 } };
		for (int[] level : levels) {
			game.newGame("default");
			game.config.level = level[0];
			h.frame();
			List<Led> leds = leds(game);
			for (int i = 0; i < leds.size(); i++) {
				Led led = leds.get(i);
				// The first level[1] buttons are enabled and every later one is disabled.
				assertEquals("level " + level[0], i >= level[1], led.getState() == Led.State.Disabled);
				// Colours come only from the first level[2] values of Led.Color.
				assertTrue("level " + level[0], led.getColor().ordinal() < level[2]);
			}
		}
	}

	@Test
	public void aHintCostsAThousandPointsAndIsOnlyTakenWhileWaiting() {
		GroupsGameScreen game = h.screen("ggScreen");
		h.driven = game;
		waiting(game, 0, Led.Color.Red, 4, Led.Color.Green, 4);
		// With 0 points the hint still goes ahead: 0 - 1000 = -1000.
		h.press(243, 457);
		assertEquals(GroupsGameScreen.State.Hinting, game.getState());
		assertEquals(-1000, game.config.points);
		// A second press while Hinting is ignored, so points stay at -1000.
		h.press(243, 457);
		assertEquals(-1000, game.config.points);
	}

	@Test
	public void timedGameAllotsTimeByLevelAndEndsWhenItRunsOut() {
		TimedGGScreen timed = drive(new TimedGGScreen(ScreenSize.Medium, callback));
		// Each row is {level, seconds}, at the edges of each band: 15 gets 120, 16 to 20 get 150,
		// 21 to 30 get 140, 31 to 40 get 120, 41 to 50 get 100, 51 to 60 get 90, 61 to 70 get 80,
		// 71 to 80 get 75, 81 to 90 get 70 and 91 gets 60.
		int[][] levels = { { 15, 120 }, { 16, 150 }, { 20, 150 }, { 21, 140 }, { 30, 140 }, { 31, 120 },
				{ 40, 120 }, { 41, 100 }, { 50, 100 }, { 51, 90 }, { 60, 90 }, { 61, 80 }, { 70, 80 },
				{ 71, 75 }, { 80, 75 }, { 81, 70 }, { 90, 70 }, { 91, 60 } };
		for (int[] level : levels) {
			timed.newGame("default");
			timed.config.level = level[0];
			h.frame();
			assertEquals("level " + level[0], level[1] * 1000L, (long) get(timed, "allotedTime"));
		}

		timed.activate();
		waiting(timed, 0, Led.Color.Red, 4);
		timed.config.points = 1234;
		// 120001 ms is one past level 0's 120 s; two frames run before TimeUp is checked.
		timed.config.timeElapsed = 120001;
		h.frame();
		h.frame();
		assertEquals(GroupsGameScreen.State.TimeUp, timed.getState());
		// The final points are posted once, with the score the test set.
		verify(callback).postScore(1234, "919147");
		// The screen stays active for a touch right after TimeUp and leaves only on a touch after
		// a further 1.1 s, having saved gameOver.
		h.touch(160, 300);
		assertTrue(timed.isActive());
		h.run(1100);
		h.touch(160, 300);
		assertFalse(timed.isActive());
		GroupsGameConfig saved = new GroupsGameConfig();
		saved.read();
		assertTrue(saved.gameOver);

		// Elapsed times of 70, 60, 50, 40 and 30 seconds are each checked; over the five calls,
		// this achievement is unlocked exactly once.
		for (long seconds = 70; seconds > 20; seconds -= 10) {
			timed.config.timeElapsed = seconds * 1000;
			timed.handleAchievements();
		}
		verify(callback).unlockAchivement("1251252");
	}

	@Test
	public void levelMilestonesPostScoresAndUnlockAchievements() {
		GroupsGameScreen game = drive(new GroupsGameScreen(ScreenSize.Medium, callback));
		// The plain game registers itself as the callback's recall, which later receives
		// successfulScore.
		verify(callback).setRecall(game);
		// Level 9 is the tenth level: 60000 plus four reds completing their colour (4 × 400) makes
		// the 61600 posted at this milestone, along with two achievements.
		waiting(game, 9, Led.Color.Red, 4);
		game.config.points = 60000;
		touch(0, 3);
		verify(callback).postScore(61600, "919157");
		verify(callback).unlockAchivement("1261922");
		verify(callback).unlockAchivement("1251192");

		AchievementsWindow window = get(game, "achievementsWindow");
		assertFalse(window.isShown());
		// The score coming back through the recall opens the achievements window, whose message
		// quotes the score.
		game.successfulScore("919157");
		assertTrue(window.isShown());
		h.frame();
		assertTrue(h.drew("After 10 levels your score is 61600. Your name now goes up "
				+ "on the Feint Leaderboard. Keep playing to get your name on more boards."));
	}

	@Test
	public void adRequestsWaitUntilServicesLoadAndTheIntervalPasses() {
		when(callback.interval()).thenReturn(300000L);
		// The start frame runs while services still report loading, so no ad is asked for then.
		when(callback.isLoading()).thenReturn(true);
		h.start(callback);
		when(callback.isLoading()).thenReturn(false);
		// With the last request just now, the 300000 ms interval has not passed; 300001 ms ago
		// passes it by 1 ms and one request goes out.
		when(callback.lastCallTime()).thenReturn(System.currentTimeMillis());
		h.frame();
		verify(callback, never()).call(ThreadMessage.RequestNewAd);
		when(callback.lastCallTime()).thenReturn(System.currentTimeMillis() - 300001);
		h.frame();
		verify(callback).call(ThreadMessage.RequestNewAd);
	}

	@Test
	public void resourcesInNestedFoldersAreKeyedByTheirWholePath() throws IOException {
		// Two textures share the name x.png under different folders; keys are the path below each
		// type's folder without the extension, so both load as distinct textures.
		for (String file : new String[] { "images/a/b/x.png", "images/c/b/x.png", "fonts/a/b/f.fnt",
				"sounds/a/b/s.wav", "music/a/b/m.ogg" }) {
			File f = new File(home.getRoot(), "res/" + file);
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		Files files = mock(Files.class);
		// For this test, internal files come from the temporary folder instead of assets.
		when(files.internal(anyString())).thenAnswer(i -> new FileHandle(new File(home.getRoot(), i.getArgument(0))));
		Gdx.files = files;
		Audio audio = mock(Audio.class);
		when(h.app.getAudio()).thenReturn(audio);
		// Sound and music loads return mocks.
		when(audio.newSound(any())).thenReturn(mock(Sound.class));
		when(audio.newMusic(any())).thenReturn(mock(Music.class));
		ResourceManager resMgr = new ResourceManager();
		resMgr.cache(new ResourceArchive("res/"));
		assertNotNull(resMgr.getTexture("a/b/x"));
		assertNotNull(resMgr.getTexture("c/b/x"));
		assertNotSame(resMgr.getTexture("a/b/x"), resMgr.getTexture("c/b/x"));
		assertNotNull(resMgr.getFont("a/b/f"));
		assertNotNull(resMgr.getSound("a/b/s"));
		assertNotNull(resMgr.getMusic("a/b/m"));
	}

	@Test
	public void configRoundTripsAndAMissingOrShortFileReadsFalse() throws IOException {
		GroupsGameConfig config = new GroupsGameConfig();
		// A missing file reads false and leaves the defaults, where openFeint is on.
		assertFalse(config.read());
		assertTrue(config.openFeint);

		// A points value past the int range shows that points are stored as a long.
		config.points = 123456789012L;
		config.level = 7;
		config.isPlaying = true;
		config.timeElapsed = 65000;
		config.gameType = 1;
		config.gameOver = true;
		config.playSounds = false;
		config.openFeint = false;
		config.gameFeed = false;
		config.save();
		GroupsGameConfig read = new GroupsGameConfig();
		assertTrue(read.read());
		assertEquals(123456789012L, read.points);
		assertEquals(7, read.level);
		assertTrue(read.isPlaying);
		assertEquals(65000, read.timeElapsed);
		assertEquals(1, read.gameType);
		assertTrue(read.gameOver);
		assertFalse(read.playSounds || read.openFeint || read.gameFeed);

		// A file holding only points and level: read fills those two fields, then returns false
		// when the data runs out and keeps the other defaults.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(h.configFile()))) {
			out.writeLong(42);
			out.writeInt(3);
		}
		GroupsGameConfig shortRead = new GroupsGameConfig();
		assertFalse(shortRead.read());
		assertEquals(42, shortRead.points);
		assertEquals(3, shortRead.level);
		assertTrue(shortRead.openFeint);
	}
}
