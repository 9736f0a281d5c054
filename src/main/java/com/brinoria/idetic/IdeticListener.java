/*
 * Drives the whole game: create loads size-matched resource archives, builds every screen against
 * one ResourceManager and makes the intro screen active, and render runs one frame. Each frame
 * render checks the back key, draws a tiled metal grill and a blur overlay, then, when the active
 * screen has deactivated itself, picks and activates the next screen from that screen's result.
 * The relaxed game screen is shared with the intro, menu and options screens, which receive it at
 * construction. With a non-null activity callback, render also tells the host when to show or hide
 * the game feed, request ads or finish.
 */
package com.brinoria.idetic;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.screens.GroupsGameScreen;
import com.brinoria.idetic.screens.IntroScreen;
import com.brinoria.idetic.screens.MainMenuScreen;
import com.brinoria.idetic.screens.MainMenuScreen.NextScreen;
import com.brinoria.idetic.screens.OptionsScreen;
import com.brinoria.idetic.screens.Screen;
import com.brinoria.idetic.screens.SelectGameScreen;
import com.brinoria.idetic.screens.SelectGameScreen.GameType;
import com.brinoria.idetic.screens.TimedGGScreen;
import com.brinoria.idetic.utils.IdeticTimedCallback;
import com.brinoria.idetic.utils.ResourceArchive;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;
import com.brinoria.idetic.utils.ThreadMessage;

public class IdeticListener implements ApplicationListener {

	/**
	 * Null on desktop; every use is null-checked here or goes through exitApp, which checks it.
	 */
	private IdeticTimedCallback activityCallback;

	//screens
	private MainMenuScreen mainMenuScreen;
	private SelectGameScreen selectGameScreen;
	private Screen activeScreen;
	private GroupsGameScreen ggScreen;
	private TimedGGScreen timedGGScreen;
	private ResourceManager resMgr;

	private Texture metalGrillTex;
	private Texture blurTex;

	private Sprite metalGridSprite;
	private SpriteBatch batch;
	private Sprite blurSprite;
	private OptionsScreen optScreen;
	/**
	 * Makes the automatic tutorial on New Game happen at most once per run of create.
	 */
	private boolean tutorialTaken = false;
	private IntroScreen introScreen;
	/**
	 * Back key state from the previous frame.
	 */
	private boolean backKeyDown = false;

	public IdeticListener(IdeticTimedCallback callback) {
		activityCallback = callback;
	}

	@Override
	public void create() {
		// Only clockwise faces are drawn, the way SpriteBatch winds its quads. Depth testing is
		// off, so draw order alone decides what is on top.
		Gdx.gl.glEnable(GL10.GL_CULL_FACE);
		Gdx.gl.glCullFace(GL10.GL_BACK);
		Gdx.gl.glFrontFace(GL10.GL_CW);
		Gdx.gl.glDisable(GL10.GL_DEPTH_TEST);

		resMgr = new ResourceManager();

		int width = Gdx.app.getGraphics().getWidth();
		int height = Gdx.app.getGraphics().getHeight();

		Gdx.app.log("Idetic debug", "Screen size = " + width + "x" + height);

		// Catching the back key keeps the platform default from handling it, so render can.
		Gdx.app.getInput().setCatchBackKey(true);
		
		// Width picks the archive: 320 to 479 loads normal/ as Medium, 480 and up loads large/ as
		// Large, and anything narrower stays Small with no size archive; e.g. 320 wide gives
		// Medium.
		ScreenSize scrSize = ScreenSize.Small;
		if (width >= 320 && width < 480) {
			resMgr.cache(new ResourceArchive("normal/"));
			scrSize = ScreenSize.Medium;
		} else if (width >= 480) {
			resMgr.cache(new ResourceArchive("large/"));
			scrSize = ScreenSize.Large;
		} 

		// common/ is cached for every size, after the size-specific archive.
		resMgr.cache(new ResourceArchive("common/"));

		// Game screens are built first because the intro, main menu and options screens take
		// ggScreen, and options also takes timedGGScreen and this listener.
		ggScreen = new GroupsGameScreen(scrSize, activityCallback);
		ggScreen.create(resMgr);
		
		timedGGScreen = new TimedGGScreen(scrSize, activityCallback);
		timedGGScreen.create(resMgr);

		introScreen = new IntroScreen(scrSize, ggScreen, activityCallback);
		introScreen.create(resMgr);
		
		mainMenuScreen = new MainMenuScreen(ggScreen, scrSize);
		mainMenuScreen.create(resMgr);

		selectGameScreen = new SelectGameScreen(scrSize);
		selectGameScreen.create(resMgr);
		
		optScreen = new OptionsScreen(ggScreen, timedGGScreen, this, scrSize);
		optScreen.create(resMgr);
		
		// Activated only once every screen exists, since the intro holds ggScreen.
		activeScreen = introScreen;
		activeScreen.activate();

		metalGrillTex = resMgr.getTexture("metalgrill");
		blurTex = resMgr.getTexture("blur");

		// Repeat wrap with a source region the size of the screen tiles the grill instead of
		// stretching it.
		metalGrillTex.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		metalGridSprite = new Sprite(metalGrillTex, Gdx.app.getGraphics().getWidth(),
				Gdx.app.getGraphics().getHeight());
		// The blur uses a 256 by 256 region stretched to the screen.
		blurSprite = new Sprite(blurTex, 256, 256);
		blurSprite.setSize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());

		batch = new SpriteBatch();
		tutorialTaken = false;
	}

	@Override
	public void dispose() {
		resMgr.purge();

		introScreen.dispose();
		ggScreen.dispose();
		timedGGScreen.dispose();
		selectGameScreen.dispose();
		mainMenuScreen.dispose();
		optScreen.dispose();
		batch.dispose();
	}

	@Override
	public void pause() {
		activeScreen.pause();
	}

	@Override
	public void render() {
		// isKeyPressed stays true on every frame the key is held, so only the frame on which it
		// goes down counts as a press.
		boolean backPressed = Gdx.app.getInput().isKeyPressed(Keys.BACK);
		if (backPressed && !backKeyDown) {
			// Back on the intro or main menu exits; elsewhere the active screen's own back()
			// handles it.
			if (activeScreen == introScreen || activeScreen == mainMenuScreen) {
				exitApp();
			} else {
				activeScreen.back();
			}
		}
		backKeyDown = backPressed;
		
		Gdx.gl.glClearColor(0.357F, 0.357F, 0.357F, 0);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// The background is drawn in its own batch before the screen so the screen draws over it.
		batch.begin();
		metalGridSprite.draw(batch);
		blurSprite.draw(batch);
		batch.end();

		// A screen ends by turning inactive; this picks its successor, which is activated here
		// before its update and render below on the same frame.
		if (!activeScreen.isActive()) {
			if (activeScreen == introScreen) {
				activeScreen = mainMenuScreen;
				activeScreen.activate();
			} else if (activeScreen == mainMenuScreen) {
				handleMainMenuSelection();
			} else if (activeScreen == selectGameScreen) {
				handleSelectGame();
			} else if (activeScreen == ggScreen && ggScreen.isPlayingTutorial()) {
				ggScreen.stopTutorial();
				activeScreen = selectGameScreen;
				activeScreen.activate();
			} else if (activeScreen == ggScreen || activeScreen == timedGGScreen) {
				// Both game screens reload their config files before the menu shows, whichever one
				// was played.
				ggScreen.reReadConfigFile();
				timedGGScreen.reReadConfigFile();
				activeScreen = mainMenuScreen;
				activeScreen.activate();
			} else if (activeScreen == optScreen) {
				activeScreen = mainMenuScreen;
				activeScreen.activate();
			}
			
			// Runs only on frames that switch screens: menu, selection and options show the feed,
			// intro and game screens hide it.
			if (activityCallback != null) {
				if (activeScreen == mainMenuScreen ||
						activeScreen == selectGameScreen ||
						activeScreen == optScreen) {
					activityCallback.call(ThreadMessage.ShowGameFeed);
				} else {
					activityCallback.call(ThreadMessage.HideGameFeed);
				}
			}
		}

		activeScreen.update();
		activeScreen.render();
		
		// Ad requests are throttled: one is sent only once the callback has loaded and its
		// interval has passed since its last call.
		if (activityCallback != null && !activityCallback.isLoading() &&
				System.currentTimeMillis() - activityCallback.lastCallTime() > activityCallback.interval()) {
			activityCallback.call(ThreadMessage.RequestNewAd);
		}
	}

	/**
	 * Reads the menu's choice once it has closed; Continue resumes whichever game type ggScreen
	 * reports, New Game may force the tutorial, and Exit leaves the menu as active screen while
	 * the app closes.
	 */
	private void handleMainMenuSelection() {
		if (NextScreen.ContinueGame == mainMenuScreen.getNextScreen()) {
			// game type 0 is the relaxed game
			if (ggScreen.getGameType() == 0) {
				activeScreen = ggScreen;
			} else {
				activeScreen = timedGGScreen;
			}
			activeScreen.activate();
		} else if (NextScreen.NewGame == mainMenuScreen.getNextScreen()) {
			// e.g. the first New Game with no config file and tutorialTaken false starts the
			// tutorial; any later New Game goes to game selection.
			if (!ggScreen.isConfigFilePresent() && !tutorialTaken) {
				activeScreen = ggScreen;
				ggScreen.startTutorial();
				tutorialTaken = true;
			} else {
				activeScreen = selectGameScreen;
			}
			activeScreen.activate();
		} else if (NextScreen.Options == mainMenuScreen.getNextScreen()) {
			activeScreen = optScreen;
			activeScreen.activate();
		} else if (NextScreen.Exit == mainMenuScreen.getNextScreen()) {
			exitApp();
		}
	}

	/**
	 * Asks the activity to finish, or with no callback the desktop application to exit; either
	 * way libGDX then calls dispose() once.
	 */
	private void exitApp() {
		if (activityCallback != null) {
			activityCallback.call(ThreadMessage.FinishActivity);
		} else {
			Gdx.app.exit();
		}
	}

	/**
	 * Each game type starts a fresh "default" game before activation; Back returns to the menu,
	 * and a type matching no branch reactivates the selection screen itself.
	 */
	private void handleSelectGame() {
		if (selectGameScreen.getNextGameType() == GameType.Back) {
			activeScreen = mainMenuScreen;
		} else if (selectGameScreen.getNextGameType() == GameType.Timed) {
			activeScreen = timedGGScreen;
			timedGGScreen.newGame("default");
		} else if (selectGameScreen.getNextGameType() == GameType.Relaxed) {
			activeScreen = ggScreen;
			ggScreen.newGame("default");
		} else if (selectGameScreen.getNextGameType() == GameType.Tutorial) {
			activeScreen = ggScreen;
			ggScreen.startTutorial();
		}
		activeScreen.activate();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
	}

	/**
	 * Saves through the same screen that ContinueGame would resume, choosing by ggScreen's game
	 * type.
	 */
	public void saveConfigFile() {
		if (ggScreen.getGameType() == 0) {
			ggScreen.saveConfig();
		} else {
			timedGGScreen.saveConfig();
		}
	}

}
