/*
 * Starts the program with no saved config and follows the first run from the intro's touch prompt,
 * through four info pages each closed by a press at the bottom centre, to the main menu. It checks
 * the menu buttons' x position and that nothing was saved. A second test builds an intro for
 * another screen size by hand and drives it alone to check that it still draws its prompt.
 */
package com.brinoria.idetic.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinoria.idetic.items.IdeticButton;
import com.brinoria.idetic.utils.ScreenSize;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private GdxHarness h;

	@After
	public void close() {
		h.close();
	}

	@Test
	public void firstRunGoesFromIntroThroughInfoPagesToMainMenu() {
		h = new GdxHarness(home.getRoot().toPath());
		h.start(null);
		IntroScreen intro = h.screen("introScreen");
		assertEquals(intro, h.screen());
		assertTrue(h.drew("--- Touch to continue ---"));

		h.touch(160, 200);
		// The window must still be up before each of the four presses and gone after the last.
		for (int page = 0; page < 4; page++) {
			assertTrue("info page " + page, intro.feintMessageWindow.isShown());
			h.press(160, 446);
			h.frame();
		}
		assertFalse(intro.feintMessageWindow.isShown());

		MainMenuScreen menu = h.screen("mainMenuScreen");
		h.runUntil(() -> h.screen() == menu, 3000);
		h.run(600);
		IdeticButton newGame = GdxHarness.get(menu, "newGameBtn");
		IdeticButton options = GdxHarness.get(menu, "optionsBtn");
		IdeticButton exit = GdxHarness.get(menu, "exitBtn");
		assertEquals(40, newGame.getXPos());
		assertEquals(40, options.getXPos());
		assertEquals(40, exit.getXPos());
		// Reaching the menu writes no config file.
		assertFalse(h.configFile().exists());
	}

	@Test
	public void anIntroOfAnotherSizeDrawsNoArtAndStillRuns() {
		h = new GdxHarness(home.getRoot().toPath());
		h.start(null);
		IntroScreen intro = new IntroScreen(ScreenSize.XLarge, h.screen("ggScreen"), null);
		intro.create(GdxHarness.get(h.listener, "resMgr"));
		intro.activate();
		h.driven = intro;
		h.frame();
		assertTrue(h.drew("--- Touch to continue ---"));
	}
}
