/*
 * Runs one memory-game screen built on a grid of 48 Led buttons, six per row. The buttons are
 * colored for the current level and flashed as a hint. They then turn off, and the player must
 * light same-colored buttons from memory in groups of at least four. update() advances a state
 * machine (New, Hinting, Waiting, Paused, LevelComplete, Tutorial) once per frame, and render()
 * draws the grid, HUD, messages and overlays in a fixed layering order. Score, level and the
 * game-over flag live in the shared GroupsGameConfig, which is read on create and activate and
 * saved when a level or game starts or ends. The ledStates snapshot lets hints and pauses change
 * button lighting and later restore the player's real progress.
 */
package com.brinoria.idetic.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.items.AchievementsWindow;
import com.brinoria.idetic.items.Hud;
import com.brinoria.idetic.items.IdeticButton;
import com.brinoria.idetic.items.IdeticWindow;
import com.brinoria.idetic.items.Led;
import com.brinoria.idetic.utils.FloatingMessages;
import com.brinoria.idetic.utils.GameMessages;
import com.brinoria.idetic.utils.GroupsGameConfig;
import com.brinoria.idetic.utils.IdeticRecall;
import com.brinoria.idetic.utils.IdeticTimedCallback;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements IdeticRecall so that the timed callback can report posted scores and unlocked
 * achievements back through successfulScore and successfulAchivement.
 */
public class GroupsGameScreen implements Screen, IdeticRecall {
	

	private SpriteBatch batch;
	private Texture ledTex;
	private boolean bActive;
	
	/**
	 * Fixed grid size: create builds exactly this many Leds and ledStates entries, and the save
	 * and reload methods index both lists in parallel.
	 */
	private final int noOfLeds = 48;
	/**
	 * Pixel edge of one square Led, chosen by screen size in the constructor; it is also the
	 * spacing between grid cells.
	 */
	private int sizeOfLed;
	private final ArrayList<Led> leds; 
	/**
	 * Per-index snapshot of each Led's state, parallel to leds; seeded with Disabled in create and
	 * overwritten by saveLedStates before every hint.
	 */
	private final ArrayList<Led.State> ledStates; 
	private final ArrayList<Led.Color> ledPattern;
	private State state;
	/**
	 * Millisecond timestamp that showHint and showHintForTut measure the flash timeline from.
	 */
	private long hintStartTime;
	/**
	 * State to return to on unPause; pause stores it before switching to Paused.
	 */
	private State savedState;
	
	private int noOfGroupsCreated;
	/**
	 * NoColor means no group is currently open.
	 */
	private Led.Color groupColor; //color of the current group
	/**
	 * Leds pressed in the open group, in press order and all of groupColor; cleared when the group
	 * closes or when another color starts a new group.
	 */
	private ArrayList<Led> selLeds;
	
	protected Hud hud;
	protected GroupsGameConfig config;
	/**
	 * Result of the last config.read(); isGameInProgress combines it with config.gameOver.
	 */
	private boolean configFileIsPresent;
	private ScreenSize screenSize;
	private GameMessages messages;
	private FloatingMessages floatingMsg;
	private FloatingMessages pointsMsg;
	private FloatingMessages staticFloatingMsg;
	private Sprite pauseSprite;
	private Sprite fadeInFadeOutSprite;
	private long fadeInFadeOutDuration;
	/**
	 * Shared by handleNew and handleLevelComplete: 0 means a fade should start on the next frame,
	 * -1 means the last fade finished, any other value is the fade's start time in milliseconds.
	 */
	private long fadeInFadeOutStartTime;
	private IdeticWindow helpWnd;
	
	protected AchievementsWindow achievementsWindow;
	protected IdeticTimedCallback callback;
	/**
	 * Counts perfect matches over the life of this screen; createNewPattern does not reset it, so
	 * it accumulates across levels.
	 */
	protected int perfectMatches;
	protected long levelPoints; //Used to maintain level scores
	protected long sessionPoints; //Used to maintain session scores
	/**
	 * Hints taken in the current level; createNewPattern resets it, and handleAchievements
	 * requires it to be zero.
	 */
	private int noOfHints;
	
	/**
	 * Stays 0 for screen sizes that reach the default branch, which sets only sizeOfLed.
	 */
	private int adMargin;
	
	/**
	 * Sizes the grid and creates the empty containers; create(resMgr) must run before update or
	 * render because the batch, Leds, windows and messages are built there.
	 */
	public GroupsGameScreen(ScreenSize size, IdeticTimedCallback c) {
	    
		switch (size) {
			case Small:
				// Multiplying before dividing keeps integer precision: a 480-pixel-wide screen
				// gives 50*480/300 = 80 pixels.
				adMargin = 50 * Gdx.app.getGraphics().getWidth() / 300;
				sizeOfLed = 36;
				break;
			case Medium:
				adMargin = 50 * Gdx.app.getGraphics().getWidth() / 300;
				sizeOfLed = 50;
				break;
			case Large:
				adMargin = 50 * Gdx.app.getGraphics().getWidth() / 300;
				sizeOfLed = 80;
				break;
			case XLarge:
                adMargin = 50 * Gdx.app.getGraphics().getWidth() / 300;
				sizeOfLed = 90;
				break;
			default:
				sizeOfLed = 25;
				break;
		}
		
		leds = new ArrayList<Led>();
		// ensureCapacity only preallocates; the lists stay empty until create adds one entry per
		// Led.
		leds.ensureCapacity(noOfLeds);
		ledStates = new ArrayList<Led.State>();
		ledStates.ensureCapacity(noOfLeds);
		ledPattern = new ArrayList<Led.Color>();
		ledPattern.ensureCapacity(noOfLeds);
		groupColor = Led.Color.NoColor;
		selLeds = new ArrayList<Led>();
		hud = new Hud(size);
		config = new GroupsGameConfig();
		screenSize = size;
		floatingMsg = new FloatingMessages();
		pointsMsg = new FloatingMessages();
		fadeInFadeOutDuration = 1000;//msec
		fadeInFadeOutStartTime = 0;
		staticFloatingMsg = new FloatingMessages();
		callback = c;
		// Registers this screen as the recall target, so callback results return to the success
		// methods below.
		if(null != callback) {
			callback.setRecall(this);
		}
		perfectMatches = 0;
		levelPoints = 0;
		sessionPoints = 0;
	}

	@Override
	public void create(ResourceManager resMgr) {
		
		state = State.New;
		savedState = State.New;
		
		bActive = false;
	    final int ledsPerRow = 6;
		// Centers the six columns horizontally: width 480 with 50-pixel Leds gives (480 - 300) / 2
		// = 90.
		final int xmargin = (Gdx.app.getGraphics().getWidth() - (sizeOfLed * ledsPerRow)) / 2;
		final int ymargin = adMargin + 5; //For ADS
		int row = 0, col = 0;
		
		ledTex = resMgr.getTexture("buttonatlas");
		for(int i = 0; i < noOfLeds; i++) {
			// Wraps after six columns: index 6 becomes row 1, column 0, so the 48 Leds fill rows 0
			// through 7 upward from ymargin.
			if(col == ledsPerRow) {
				col = 0;
				row++;
			}
			leds.add(new Led(sizeOfLed*col+xmargin,sizeOfLed*row+ymargin,ledTex,sizeOfLed));
			// Adds one slot per Led so that saveLedStates can use set() by index.
			ledStates.add(Led.State.Disabled);
			col++;
		}
		
		batch = new SpriteBatch();
		messages = new GameMessages(resMgr,screenSize);
		// Routes the HUD's back, pause, hint and help buttons to the inner handler classes below.
		hud.create(resMgr, new BackBtnHandler(), new PauseBtnHandler(),new HintBtnHandler(), 
				new HelpBtnHandler(), config.points);
		
		//Help Window
		helpWnd = new IdeticWindow(10,hud.getHeight() + 10,
				Gdx.app.getGraphics().getWidth()-20,
				Gdx.app.getGraphics().getHeight() - hud.getHeight() - 10 - ymargin);
		helpWnd.create(resMgr, screenSize, null);
		
		// Stretches a 4x4 region of the window texture over the whole screen as the pause overlay.
		pauseSprite = new Sprite(resMgr.getTexture("window"),30,30,4,4);
		pauseSprite.setSize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
		
		fadeInFadeOutSprite = new Sprite(resMgr.getTexture("window"),30,30,4,4);
		fadeInFadeOutSprite.setSize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
		fadeInFadeOutSprite.setColor(1, 1, 10, 1);
		floatingMsg.create(resMgr);
		pointsMsg.create(resMgr);
		staticFloatingMsg.create(resMgr);
		
		// Gives updateTutorial a valid page even before startTutorial is called.
		tutPage = TutorialPage.Intro;
		
		tutWindow = new IdeticWindow(10,10,Gdx.app.getGraphics().getWidth()-20,Gdx.app.getGraphics().getHeight()/2 + 10);
		tutWindow.create(resMgr, screenSize, new TutBtnHandler());
		tutWindow.showButton(true);
		
		// Centers the achievements window vertically at one fifth of the height: height 800 gives
		// height 160 at y = (800 - 160) / 2 = 320.
		achievementsWindow = new AchievementsWindow(10,(Gdx.graphics.getHeight() - Gdx.graphics.getHeight()/5) / 2,
				Gdx.app.getGraphics().getWidth() - 20,Gdx.graphics.getHeight()/5);
		achievementsWindow.create(resMgr, screenSize, null);
		achievementsWindow.showButton(false);
		
		configFileIsPresent = config.read();
		
	}

	@Override
	public void update() {
		
		Iterator<Led> ledIte;
		
		// While the help window is open the HUD is kept paused; closing it clears the HUD flag,
		// but state stays Paused until the next touch.
		if(helpWnd.isShown() && !hud.isPaused()) {
			hud.setPause(true);
		}else if(!helpWnd.isShown() && hud.isPaused()) {
			hud.setPause(false);
		}
		
		switch(state) {
		case New:
			handleNew();
			break;
		case Hinting:
			showHint();
			hud.update(config.points);
			break;
		case Waiting:
			waitForPlayerInput();
			hud.update(config.points);
			break;
		case Paused:
			// A touch resumes only once the help window is closed, so the touch that dismisses
			// help does not also unpause.
			if(!helpWnd.isShown() && Gdx.app.getInput().justTouched()) {
				unPause();
			}
			break;
		case LevelComplete:
			handleLevelComplete();
			hud.update(config.points);
			break;
		case Tutorial:
			tutWindow.update();
			updateTutorial();
			break;
		default:
			break;
		}
		
		ledIte = leds.iterator();
		while(ledIte.hasNext()) {
			Led led = ledIte.next();
			led.update();
		}
		messages.update();
		floatingMsg.update();
		pointsMsg.update();
		staticFloatingMsg.update();
		helpWnd.update();
		achievementsWindow.update();
	}
	
	
	/**
	 * Tutorial pages advance in order: Intro, Hint, GetInput, FourInAGroup, Done.
	 */
	protected enum TutorialPage {
		Intro,
		Hint,
		GetInput,
		FourInAGroup,
		Done
	};
	
	private TutorialPage tutPage;
	/**
	 * Set by TutBtnHandler when OK is pressed and reset by updateTutorial once the page has acted
	 * on it.
	 */
	private boolean tutNextScreen;
	
	/**
	 * Runs one frame of the current tutorial page. The OK flag or the board state decides when to
	 * move on. Because state is Tutorial, handleLedPressed builds groups but awards no points.
	 */
	public void updateTutorial() {
		boolean areAllRedLedsLit;
		Iterator<Led> ledIte;
		switch(tutPage) {
		case Intro:
			tutWindow.show("Idetic (or Eidetic - meaning photographic memory) is a simple memory game that will keep " +
					"you glued for hours. On the screen are \"Colored Buttons\". You have to remember the colors of the buttons and" +
					" turn ON maximum buttons of a single color in one go. The more buttons of a color you can turn ON, the more" +
					" points you get.\n\n Press OK to start a sample game.");
			// OK on the intro turns off every active button, which startTutorial had lit, and
			// starts the hint clock for the next page.
			if(tutNextScreen) {
				tutNextScreen = false;
				ledIte = leds.iterator();
				while(ledIte.hasNext()) {
					Led led = ledIte.next();
					if(led.getState() != Led.State.Disabled) {
						led.setState(Led.State.Unlit);
					}
				}
				tutPage = TutorialPage.Hint;
				hintStartTime = System.currentTimeMillis();
			}
			break;
		case Hint:
			// The flash loops here until OK is pressed, because showHintForTut restarts its clock
			// rather than ending.
			showHintForTut();
			tutWindow.show("At the start of each game the buttons will flash briefly and stay lit for a few seconds. " +
					"This allows you to memorize the colors of the buttons. The buttons will then turn off and you have" +
					" to start your game. Taking subsequent hints will cause a hint penalty and will deduct points from your score.\n\n" +
					"Observe the buttons closely and try to memorize the colors. Hit OK to start.");
			if(tutNextScreen) {
				tutNextScreen = false;
				tutPage = TutorialPage.GetInput;
				ledIte = leds.iterator();
				while(ledIte.hasNext()) {
					Led led = ledIte.next();
					if(led.getState() != Led.State.Disabled) {
						led.setState(Led.State.Unlit);
					}
				}
			}
			break;
		case GetInput:
			tutWindow.showButton(false);
			tutWindow.show("Now try turning ON all the red buttons in the group above. I hope you have memorized them? If not use trial and error.");
			// Uses the normal press handling. The tutorial pattern has reds at indexes 0, 5, 10
			// and 15, so four reds exist among the 18 active buttons.
			waitForPlayerInput();
			areAllRedLedsLit = true;
			ledIte = leds.iterator();
			while(ledIte.hasNext()) {
				Led led = ledIte.next();
				if( Led.Color.Red == led.getColor() && Led.State.Unlit == led.getState()
						&& led.getState() != Led.State.Disabled) {
					areAllRedLedsLit = false;
					break;
				}
			}
			// Once no red is still Unlit, every red is marked as matched before the page advances.
			if(areAllRedLedsLit) {
				ledIte = leds.iterator();
				while(ledIte.hasNext()) {
					Led led = ledIte.next();
					if( Led.Color.Red == led.getColor() && led.getState() != Led.State.Disabled) {
						led.setState(Led.State.UnlitColored);
					}
				}
				tutPage = TutorialPage.FourInAGroup;
			}
			break;
		case FourInAGroup:
			tutWindow.show("Good! Look, the buttons have been disabled automatically. You have to match at least 4"
					+ " buttons at once to disable them. Matching more will give you more points. But since there were only 4 red buttons,"
					+ " you have a perfect match. Now try matching the green and blue leds");
			waitForPlayerInput();
			ledIte = leds.iterator();
			// The tutorial ends only when every button is either matched or disabled; one pressed
			// or unlit button keeps the page open.
			boolean done = true;
			while(ledIte.hasNext()) {
				Led led = ledIte.next();
				if(!(Led.State.UnlitColored == led.getState() || Led.State.Disabled == led.getState())) {
					done = false;
					break;
				}
			}
			if(done) {
				tutPage = TutorialPage.Done;
			}
			break;
		case Done:
			tutWindow.showButton(true);
			tutWindow.show("WELL-DONE!\n\nThat's about it. You can now select your game and start playing.");
			if(tutNextScreen) {
				tutNextScreen = false;
				// Deactivating the screen ends the tutorial; state itself remains Tutorial.
				setActive(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void render() {

		Iterator<Led> ledIte;
		
		batch.begin();
		
		//Draw LEDs
		ledIte = leds.iterator();
		while(ledIte.hasNext()) {
			Led led = ledIte.next();
			led.draw(batch);
		}

		// While paused the message is drawn later, above the pause overlay, so the overlay does
		// not hide it.
		if(state != State.Paused && messages.isShowing()) {
			messages.draw(batch);
		}
		
		if(State.Tutorial != state) {
			hud.draw(batch);
		}
		
		if(state == State.Tutorial) {
			tutWindow.draw(batch);
		}
		floatingMsg.draw(batch);
		pointsMsg.draw(batch);
		staticFloatingMsg.draw(batch);
		if(state == State.Paused) {
			pauseSprite.draw(batch);
			messages.draw(batch);
		}
		helpWnd.draw(batch);
		achievementsWindow.draw(batch);
		
		if(State.New == state || State.LevelComplete == state) {
			fadeInFadeOutSprite.draw(batch);
		}
		
		// Lets subclasses draw inside the same begin/end pair, above everything else.
		draw(batch);
		
		batch.end();
	}
	
	protected void draw(SpriteBatch batch) {
	};

	@Override
	public void dispose() {
		Iterator<Led> ledIte;
		ledIte = leds.iterator();
		while(ledIte.hasNext()) {
			Led led = ledIte.next();
			led.dispose();
		}
		ledTex.dispose();
		batch.dispose();
		hud.dispose();
	}
	
	@Override
	public void activate() {
		bActive = true;
		configFileIsPresent = config.read();
		if(state != State.Tutorial) {
			state = State.New;
			if(configFileIsPresent && config.gameOver) {
				newGame("default");
			}
		}else {
			staticFloatingMsg.showStaticMessage("Tutorial",0,Gdx.app.getGraphics().getHeight()/2 + 75);
		}
	}
	
	@Override
	public boolean isActive() {
		return bActive;
	}
	
	public void reReadConfigFile() {
		configFileIsPresent = config.read();
	}
	
	public boolean isGameInProgress() {
		// True only when a config was read and its game is not over.
		return (configFileIsPresent && !config.gameOver);
	}

	public boolean isConfigFilePresent() {
		return configFileIsPresent;
	}
	
	protected void setActive(boolean act) {
		bActive = act;
	}
	
	@Override
	public void back() {
		if(state == State.Hinting) {
			reloadLedStates();
			state = State.Waiting;
			saveLedStatesToFile();
		}
		state = State.Exit;
		messages.hide();
		achievementsWindow.hide();
		// Resetting the fade start to 0 makes the next handleNew begin a new fade and pattern.
		fadeInFadeOutStartTime = 0;
		fadeInFadeOutSprite.setColor(1, 1, 1, 1);
		bActive = false;
	}
	
	@Override
	public void pause() {
		if(State.Paused != state) {
			messages.hide();
			// Pausing mid-hint turns every active button Unlit, so colors cannot be studied while
			// paused; unPause restores the snapshot.
			if(state == State.Hinting) {
				Iterator<Led> ledIte = leds.iterator();
				while(ledIte.hasNext()) {
					Led led = ledIte.next();
					if(led.getState() != Led.State.Disabled) {
						led.setState(Led.State.Unlit);
					}
				}
			}
			savedState = state;
			state = State.Paused;
			messages.showMessage(GameMessages.Message.Paused);
			hud.setPause(true);
		}
	}
	
	@Override
	public void unPause() {
		messages.hide();
		if(savedState == State.Hinting) {
			reloadLedStates();
			hintStartTime = System.currentTimeMillis();
			showHint();
		}
		state = savedState;
		hud.setPause(false);
	}
	
	@Override
	public boolean isPaused() {
		return (state == State.Paused);
	}
	
	/**
	 * Chooses how many buttons are active and how many colors they use. The first leds2BeShown
	 * Leds in row order become Unlit and colored, and the rest become Disabled. Example: level 3
	 * gives 30 buttons, five rows, in 3 colors. Levels above 30 match no branch and keep 48
	 * buttons in 6 colors.
	 */
	private void createNewPattern(){
		int nCounter = 0;
		int leds2BeShown = 48;
		int colors2BeUsed = 6;
		// The tutorial uses a fixed 18-button, three-color layout; startTutorial sets state first
		// so that this branch is taken.
		if(state == State.Tutorial) {
			leds2BeShown = 18;
			colors2BeUsed = 3;
		}else  {
			if(config.level < 1) {
				leds2BeShown = 24;
				colors2BeUsed = 2;
			}else if(config.level <= 5) {
				leds2BeShown = 30;
				colors2BeUsed = 3;
			}else if(config.level <= 7) {
				leds2BeShown = 36;
				colors2BeUsed = 3;
			}else if(config.level <= 15) {
				leds2BeShown = 36;
				colors2BeUsed = 4;
			}else if(config.level <= 20) {
				leds2BeShown = 42;
				colors2BeUsed = 5;
			}else if(config.level <= 25) {
				leds2BeShown = 42;
				colors2BeUsed = 6;
			}else if(config.level <= 30) {
				leds2BeShown = 48;
				colors2BeUsed = 6;
			}
		}
		
		//reset all led states
		Iterator<Led> ledIte = leds.iterator();
		while(ledIte.hasNext()) {
			Led led = ledIte.next();
			if(nCounter < leds2BeShown) {
				led.setState(Led.State.Unlit);
				if(state == State.Tutorial) {
					if(nCounter % 5 == 0) {
						led.setColor(Led.Color.Red);
					}else if(nCounter % 2 == 0) {
						led.setColor(Led.Color.Green);
					}else {
						led.setColor(Led.Color.Blue);
					}
				}else {
					led.setColor(Led.Color.randomColor(colors2BeUsed));
				}
			}else {
				led.setState(Led.State.Disabled);
			}
			nCounter++;
		}
		
		// Starts the new level with no groups counted and no hints taken.
		noOfGroupsCreated = 0;
		noOfHints = 0;
	}
	
	
	/**
	 * Hint timeline in milliseconds since hintStartTime: lit for 0-500, off for 500-1000, lit for
	 * 1000-1500, off for 1500-2000, lit for 2000-2500, off for 2500-3000, lit from 3000 to 10000,
	 * then off. It flips only Lit and Unlit, so matched and pressed buttons keep their look.
	 */
	private void showHint(){
		long timeDiff = System.currentTimeMillis() - hintStartTime;

		messages.showMessage(GameMessages.Message.ShowingHint);
		if( (timeDiff >= 500 && timeDiff <= 1000) || 
				(timeDiff >= 1500 && timeDiff <= 2000) || (timeDiff >= 2500 && timeDiff <= 3000) || 
				timeDiff >= 10000 ) {
			//LED will go off for this time period.
			Iterator<Led> ledIte = leds.iterator();
			while(ledIte.hasNext()) {
				Led led = ledIte.next();
				if(Led.State.Lit == led.getState()) {
					led.setState(Led.State.Unlit);
				}
			}
			// At exactly 10000 ms the buttons go off but the state stays Hinting; the switch to
			// Waiting happens on the first later frame.
			if(timeDiff > 10000) {
				//Change the state from Hinting to Waiting.
				reloadLedStates();
				state = State.Waiting;
				messages.hide();
				staticFloatingMsg.showMessage("Start",0,Gdx.app.getGraphics().getHeight()/2 + 20);
			}
		}else{
			//LEDs will be ON for this interval.
			Iterator<Led> ledIte = leds.iterator();
			while(ledIte.hasNext()) {
				Led led = ledIte.next();
				if(Led.State.Unlit == led.getState()) {
					led.setState(Led.State.Lit);
				}
			}
			
		}
	}
	
	/**
	 * Same flash timeline as showHint, without the message. After 13000 ms it restarts the clock,
	 * so the flash repeats until the tutorial moves on.
	 */
	private void showHintForTut(){
		long timeDiff = System.currentTimeMillis() - hintStartTime;

		if( (timeDiff >= 500 && timeDiff <= 1000) || 
				(timeDiff >= 1500 && timeDiff <= 2000) || (timeDiff >= 2500 && timeDiff <= 3000) || 
				timeDiff >= 10000 ) {
			//LED will go off for this time period.
			Iterator<Led> ledIte = leds.iterator();
			while(ledIte.hasNext()) {
				Led led = ledIte.next();
				if(Led.State.Lit == led.getState()) {
					led.setState(Led.State.Unlit);
				}
			}
			if(timeDiff > 13000) {
				hintStartTime = System.currentTimeMillis();
			}
		}else{
			//LEDs will be ON for this interval.
			Iterator<Led> ledIte = leds.iterator();
			while(ledIte.hasNext()) {
				Led led = ledIte.next();
				if(Led.State.Unlit == led.getState()) {
					led.setState(Led.State.Lit);
				}
			}
		}
	}
	
	/**
	 * On a new touch, presses the first Unlit Led that contains the touch point; matched, pressed
	 * and disabled buttons ignore touches.
	 */
	private void waitForPlayerInput() {
		Input input = Gdx.app.getInput();
		
		if(input.justTouched()){
			boolean ledPressed = false;
			Iterator<Led> ledIte = leds.iterator();
			while(ledIte.hasNext()) {
				Led led = ledIte.next();
				if(!ledPressed && Led.State.Disabled != led.getState() && Led.State.Unlit == led.getState()) {
					ledPressed = led.isInside(input.getX(), input.getY());
					if(ledPressed){
						handleLedPressed(led);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Builds and closes color groups and scores closed groups. A group closes in two ways:
	 * pressing a different color, or pressing the last Unlit button of its color. Outside the
	 * tutorial it also detects level completion.
	 */
	private void handleLedPressed(Led led) {
		boolean perfectMatch = false;
		int ledsInGroup = 0;
		
		//Logic for making a group
		if(Led.State.Unlit == led.getState()){
			// Pressing a new color closes the open group. Four or more buttons are matched and
			// scored. Fewer are reset to Unlit without points. Example: three reds then a green
			// puts the reds back to Unlit and leaves selLeds holding only the green.
			if(Led.Color.NoColor != groupColor && led.getColor() != groupColor) {
				//Make the current group
				Iterator<Led> ite = selLeds.iterator();
				if(selLeds.size() >= 4) {
					while(ite.hasNext()){
						Led ledFin = ite.next();
						ledFin.setState(Led.State.UnlitColored);
					}
					ledsInGroup = selLeds.size();
					noOfGroupsCreated++;
				} else {
				    //Set all the leds back to unlit. So the user can start all over again.
					while(ite.hasNext()){
						Led ledFin = ite.next();
						ledFin.setState(Led.State.Unlit);
					}	
				}
				//Set the led to pressed and start a new group with it.
				led.setState(Led.State.Pressed);
				selLeds.clear();
				selLeds.add(led);
				groupColor = led.getColor();
			}else{
				//Set the led to pressed and append it to current group.
				led.setState(Led.State.Pressed);
				selLeds.add(led);
				groupColor = led.getColor();
			}
		}
		
		//Logic for closing the current group once no unlit led of its color is left.
		if(Led.Color.NoColor != groupColor) {
			//Loop through all the leds. Find if there is a led of color groupColor
			//and whose state is Unlit. 
			//If that is the case abandon this operation. 
			//If not then find out all the selected leds that have the same color and are in Pulsing 
			//or Pressed state, set them to UnlitColored. 
			//			Find out the total count of leds of the above color. 
			// 					Match with current count. If equal it's a perfect match.  
			Iterator<Led> ite = leds.iterator();
			boolean bFound = false;
			while(ite.hasNext()){
				Led ledFin = ite.next();
				if(ledFin.getColor() == groupColor && ledFin.getState() == Led.State.Unlit) {
					bFound = true;
					break;
				}
			}
			
			if(!bFound) {
				ite = selLeds.iterator();
				while(ite.hasNext()){
					Led ledFin = ite.next();
					if(ledFin.getColor() == groupColor && (ledFin.getState() == Led.State.Pulsing || 
							ledFin.getState() == Led.State.Pressed)) {
						ledFin.setState(Led.State.UnlitColored);
					}
				}
				
				// Counts every active button of the color, including ones matched earlier. A
				// perfect match therefore needs the group to hold every button of that color: four
				// reds in total, all pressed in one group, gives 4 == 4.
				int ledCount = 0;
				ite = leds.iterator();
				while(ite.hasNext()){
					Led ledFin = ite.next();
					if(ledFin.getState() != Led.State.Disabled && ledFin.getColor() == groupColor) {
						ledCount++;
					}
				}
				if(selLeds.size() == ledCount) {
					perfectMatch = true;
					perfectMatches++;
				}else {
					perfectMatch = false;
				}
				ledsInGroup = selLeds.size();
				groupColor = Led.Color.NoColor;
				selLeds.clear();
			}
		}
	
		// Base score is 100 per button, added to both config.points and levelPoints; bonuses go to
		// config.points only. A perfect match adds 300 per button. Otherwise 8 or more buttons add
		// 200 each, exactly 7 add 150 each, and exactly 6 add 50 each. Example: a non-perfect
		// 7-group scores 700 + 1050 = 1750.
		if(state != State.Tutorial) {
			if(ledsInGroup > 0){
				int currPoints = ledsInGroup * 100;
				config.points += currPoints;
				levelPoints += currPoints;
				pointsMsg.showMessage(ledsInGroup+" Match\n+"+currPoints, 
						Gdx.app.getGraphics().getWidth()/2 - 70, Gdx.app.getGraphics().getHeight()/2 - 90);
				if(perfectMatch) {
					int bonus = ledsInGroup * 300;
					config.points += bonus;
					messages.showMessage(GameMessages.Message.PerfectMatch);
					floatingMsg.showMessage("+"+bonus, 
							Gdx.app.getGraphics().getWidth()/2, Gdx.app.getGraphics().getHeight()/2);
				}else{ 
					if(ledsInGroup > 7){
						int bonus = ledsInGroup * 200;
						config.points += bonus;
						messages.showMessage(GameMessages.Message.SuperMatch);
						floatingMsg.showMessage("+"+bonus, 
								Gdx.app.getGraphics().getWidth()/2, Gdx.app.getGraphics().getHeight()/2);
					}else if(ledsInGroup > 6){
						int bonus = ledsInGroup * 150;
						config.points += bonus;
						messages.showMessage(GameMessages.Message.Awesome);
						floatingMsg.showMessage("+"+bonus, 
								Gdx.app.getGraphics().getWidth()/2, Gdx.app.getGraphics().getHeight()/2);
					}else if(ledsInGroup > 5){
						int bonus = ledsInGroup * 50;
						config.points += bonus;
						messages.showMessage(GameMessages.Message.Amazing);
						floatingMsg.showMessage("+"+bonus, 
								Gdx.app.getGraphics().getWidth()/2, Gdx.app.getGraphics().getHeight()/2);
					}
				}
			}
			
			//Check if all leds are either UnlitColored or Disabled
			int unlitColoredCount = 0;
			int disabledLedCount = 0;
			Iterator<Led> ite1 = leds.iterator();
			while(ite1.hasNext()){
				Led testLed = ite1.next();
				if(Led.State.UnlitColored == testLed.getState()) {
					unlitColoredCount++;
				}else if(Led.State.Disabled == testLed.getState()){
					disabledLedCount++;
				}
			}
			// The level is complete when every button is matched or disabled. The level number is
			// advanced and saved before the scores and achievements are checked, so those checks
			// see the new level.
			if((unlitColoredCount + disabledLedCount) == leds.size()) {
				//current level is complete
				config.level++;
				config.save();
				state = State.LevelComplete;
				//This is for the max points, session points
				sessionPoints += levelPoints;
				handleLevelScores();
				handleAchievements();
			}
		}
	}
	
	/**
	 * Two-phase level start. The first call (fade start 0) builds the pattern, makes the overlay
	 * opaque black and shows the one-based level label. Later calls fade the overlay out over
	 * fadeInFadeOutDuration, then begin the hint.
	 */
	private void handleNew() {
		if(0 == fadeInFadeOutStartTime) {
			createNewPattern();
			fadeInFadeOutStartTime = System.currentTimeMillis();
			fadeInFadeOutSprite.setColor(0, 0, 0, 1);
			staticFloatingMsg.showStaticMessage("Level "+(config.level+1),0,Gdx.app.getGraphics().getHeight()/2 + 20);
			levelPoints = 0;
		}else {
			long fadeTimeElapsed = System.currentTimeMillis() - fadeInFadeOutStartTime;
			if(fadeTimeElapsed >= fadeInFadeOutDuration) {
				state = State.Hinting;
				hintStartTime = System.currentTimeMillis();
				// The snapshot is taken while every active button is still Unlit, so the end of
				// the hint returns them all to Unlit.
				saveLedStates();
				fadeInFadeOutSprite.setColor(0, 0, 0, 0);
				fadeInFadeOutStartTime = -1;
			}else {
				// Alpha falls from 1 to 0: 250 ms into a 1000 ms fade gives (1000 - 250) / 1000 =
				// 0.75.
				float colorTransitionRatio = (float)(fadeInFadeOutDuration - fadeTimeElapsed) / 
						(float)fadeInFadeOutDuration;
				fadeInFadeOutSprite.setColor(0, 0, 0, colorTransitionRatio);
			}
		}
	}
	
	/**
	 * Waits for any other message, such as a match bonus, to disappear, then shows LevelComplete.
	 * A touch either closes the achievements window or starts a fade to black, and the next level
	 * begins when the fade finishes.
	 */
	private void handleLevelComplete() {
		
		if(!messages.isShowing() || messages.getMessageShown() == GameMessages.Message.LevelComplete) {
			if(messages.isShowing() && messages.getMessageShown() == GameMessages.Message.LevelComplete) {
				
				if(Gdx.app.getInput().justTouched()) {
					if(achievementsWindow.isShown()) {
						achievementsWindow.hide();
					}else {
						fadeInFadeOutStartTime = 0;
					}
				}
				// handleNew leaves the fade start at -1, so nothing fades until a touch resets it
				// to 0.
				if(0 == fadeInFadeOutStartTime) {
					fadeInFadeOutStartTime = System.currentTimeMillis();
					fadeInFadeOutSprite.setColor(0, 0, 0, 0);
				}else if(-1 != fadeInFadeOutStartTime) {
					long fadeTimeElapsed = System.currentTimeMillis() - fadeInFadeOutStartTime;
					if(fadeTimeElapsed >= fadeInFadeOutDuration) {
						messages.hide();
						newLevel();
						// Leaving the fade start at 0 makes handleNew build a new pattern on the
						// next frame.
						fadeInFadeOutStartTime = 0;
						fadeInFadeOutSprite.setColor(1, 1, 1, 1);
					}else {
						float colorTransitionRatio;
						// Alpha rises from 0 to 1: 250 ms into the fade gives 1 - 0.75 = 0.25.
						colorTransitionRatio = 1 - (float)(fadeInFadeOutDuration - fadeTimeElapsed) / 
								(float)fadeInFadeOutDuration;
						fadeInFadeOutSprite.setColor(0, 0, 0, colorTransitionRatio);
					}
				}
			}else {
				messages.showMessage(GameMessages.Message.LevelComplete);
			}
		}
	}
	
	private void newLevel() {
		if(config.level == 0 && config.points > 1000) {
			config.level = 1;
		}
		// Switching to New lets handleNew build the next level, because handleLevelComplete resets
		// the fade start to 0 right after this call.
		state = State.New;
	}
	
	/**
	 * Starts a fresh saved game. The fade start of 0 makes the next New frame build a new pattern.
	 */
	public void newGame(String playerName) {
		config.playerName = playerName;
		config.reset();
		config.gameType = 0;
		state = State.New;
		config.save();
		fadeInFadeOutStartTime = 0;
	}
	
	public int getGameType() {
		return config.gameType;
	}
	
	protected State getState(){
		return state;
	}
	
	protected void setState(State s){
		state = s;
	}
	
	protected GroupsGameConfig getConfig() {
		return config;
	}

	
	protected void showMessage(GameMessages.Message msg) {
		messages.showMessage(msg);
	}
	
	protected GameMessages.Message getMessageShown() {
		return messages.getMessageShown();
	}
	
	/* For Save and Restore */
	public void saveLedStates() {
		// Uses set(), so ledStates must already hold one entry per Led (create seeds it); Led
		// order never changes after create, so indexes stay aligned.
		Iterator<Led> ite = leds.iterator();
		int counter = 0;
		while(ite.hasNext()){
			Led ledFin = ite.next();
			ledStates.set(counter, ledFin.getState()); 
			counter++;
		}
	}

	public void reloadLedStates(){
		// Applies the snapshot back by index, undoing any lighting changed by a hint or a pause.
		Iterator<Led> ite = leds.iterator();
		int counter = 0;
		while(ite.hasNext()){
			Led ledFin = ite.next();
			ledFin.setState(ledStates.get(counter));
			counter++;
		}	
	}
	
	public void saveLedStatesToFile() {
		// Writes one int per Led in list order, replacing any earlier file. Failures are only
		// logged, and the finally block closes the stream even after a failed write.
		FileHandle statesFile = Gdx.files.external(config.getPath() + "/ggame.sav");
		OutputStream out = null;
		try {
			out = statesFile.write(false);
			DataOutputStream dos = new DataOutputStream(out);
			Iterator<Led> ite = leds.iterator();
			
			while(ite.hasNext()){
				Led ledFin = ite.next();
				dos.writeInt(Led.State.getInt(ledFin.getState()));
			}
		} catch (Exception e) {
			Gdx.app.log("Idetic error", "Could not write file. -" + e.getMessage());
		}finally{
			if(out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Gdx.app.log("Idetic error", "Could not close the file. - " + e.getMessage());
				}
			}
		}
	}

	public void reloadLedStatesFromFile() {
		// Reads the ints back in the same order they were written. A missing or short file is
		// logged, and Leds not yet reached keep their current state.
		FileHandle statesFile = Gdx.files.external(config.getPath() + "/ggame.sav");
		InputStream in = null;
		try {
			in = statesFile.read();
			DataInputStream din= new DataInputStream (in);
			
			Iterator<Led> ite = leds.iterator();
			
			while(ite.hasNext()){
				Led ledFin = ite.next();
				ledFin.setState(Led.State.getState(din.readInt()));
			}
		} catch (Exception e) {
			Gdx.app.log("Idetic error", "Could not read file. -" + e.getMessage());
		}finally {
			if(in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Gdx.app.log("Idetic error", "Could not close the file after read. - " + e.getMessage());
				}
			}
			
		}
		
	}
	
	private IdeticWindow tutWindow;
	
	/**
	 * Sets state before building the pattern so that the fixed tutorial layout is used, then
	 * lights every active button for the intro page.
	 */
	public void startTutorial() {
		state = State.Tutorial;
		tutPage = TutorialPage.Intro;
		messages.hide();
		createNewPattern();
		Iterator<Led> ledIte = leds.iterator();
		while(ledIte.hasNext()) {
			Led led = ledIte.next();
			if(led.getState() != Led.State.Disabled) {
				led.setState(Led.State.Lit);
			}
		}
	}
	
	/**
	 * handleNew rebuilds the pattern only when the fade start is 0; otherwise it measures elapsed
	 * time from the stored value.
	 */
	public void stopTutorial() {
		state = State.New;
	}
	
	public boolean isPlayingTutorial() {
		return (state == State.Tutorial);
	}
	
	private class PauseBtnHandler implements IdeticButton.IdeticButtonHandler {

		@Override
		public void onButtonTouched() {

		}

		@Override
		public void onButtonDown() {

		}

		/**
		 * Pauses on release rather than on press.
		 */
		@Override
		public void onButtonUp() {
			pause();
		}
		
	}
	
	private class HintBtnHandler implements IdeticButton.IdeticButtonHandler {

		@Override
		public void onButtonTouched() {

		}

		@Override
		public void onButtonDown() {

		}

		/**
		 * Hints are allowed only while waiting for input. The current progress is snapshotted
		 * first so that the hint's end can restore it. Each hint subtracts 1000 points with no
		 * floor in this code and blocks the no-hint achievement for this level.
		 */
		@Override
		public void onButtonUp() {
			if(state == State.Waiting) {
				saveLedStates();
				state = State.Hinting;
				hintStartTime = System.currentTimeMillis();
				floatingMsg.showMessage("Hint Penalty \n-1000", 
				Gdx.app.getGraphics().getWidth()/2, Gdx.app.getGraphics().getHeight()/2);
				config.points -= 1000;
				noOfHints++;
			}
		}
		
	}
	
	private class BackBtnHandler implements IdeticButton.IdeticButtonHandler {

		@Override
		public void onButtonTouched() {

		}

		@Override
		public void onButtonDown() {

		}

		@Override
		public void onButtonUp() {
			back();
		}
		
	}
	
	private class TutBtnHandler implements IdeticButton.IdeticButtonHandler {

		@Override
		public void onButtonTouched() {

		}

		@Override
		public void onButtonDown() {

		}

		@Override
		public void onButtonUp() {
			// Only raises the flag; updateTutorial acts on it next frame.
			tutNextScreen = true;
		}
		
	}

	private class HelpBtnHandler implements IdeticButton.IdeticButtonHandler {

		@Override
		public void onButtonTouched() {

		}

		@Override
		public void onButtonDown() {

		}

		@Override
		public void onButtonUp() {
			// Pauses first, so the message and overlay appear under the help window and play
			// resumes only after it is closed and the screen touched.
			pause();
			helpWnd.show("On the screen are rows of buttons. Touch the unlit buttons to light them. Light 4 or" +
					" more buttons of the same color to make a match. The objective of the game is to match as " +
					"many buttons as possible in one go. The more buttons you match the more points you get." +
					" Matching all the buttons of a color at once will give you a perfect match and an" +
					" added points bonus.\n\nA hint is given at the start of each game, during which time are" +
					" all the buttons are lit. Your job is to try and memorize the colors of the buttons" +
					" within that time. " +
					"Taking any subsequent hints will reduce your points. The game becomes increasingly challenging as more rows" +
					" and more colors are added at higher levels.");
		}
		
	}
	
	
	
	
	/**
	 * update() has no case for TimeUp or Exit, so in those states only the per-frame animations
	 * run.
	 */
	protected enum State {
		New,
		Hinting,
		Waiting,
		Paused,
		LevelComplete,
		TimeUp,
		Tutorial,
		Exit
	};
	

	/**
	 * Runs after the level number has been incremented, so config.level is the count of completed
	 * levels; at fixed milestones it posts total points with a fixed identifier that
	 * successfulScore matches.
	 */
	protected void handleLevelScores() {
		if(callback != null) {
			if(10 == config.level) {
				callback.postScore(config.points, "919157");
			}else if(20 == config.level) {
				callback.postScore(config.points, "922277");
			}else if(30 == config.level) {
				callback.postScore(config.points, "922287");
			}else if(50 == config.level) {
				callback.postScore(config.points, "922297");
			}else if(75 == config.level) {
				callback.postScore(config.points, "922397");
			}else if(100 == config.level) {
				callback.postScore(config.points, "926567");
			}
		}
	}

	/**
	 * Each threshold is tested independently and again after every level, so one completion can
	 * trigger several unlocks and repeat earlier ones. sessionPoints grows only by base points,
	 * not bonuses.
	 */
	protected void handleAchievements() {
		if(callback != null) {
			if(perfectMatches >= 6 && noOfHints == 0) {
				callback.unlockAchivement("1251182");
			}
			if(config.level >= 5) {
				callback.unlockAchivement("1261922");
			}
			if(config.points >= 50000) {
				callback.unlockAchivement("1251192");
			}
			if(config.points >= 100000) {
				callback.unlockAchivement("1251202");
			}
			if(config.points >= 150000) {
				callback.unlockAchivement("1251212");
			}
			if(config.points >= 200000) {
				callback.unlockAchivement("1251222");
			}
			if(config.points >= 350000) {
				callback.unlockAchivement("1251242");
			}
			if(sessionPoints >= 50000) {
				callback.unlockAchivement("1258992");
				achievementsWindow.show("");
			}
			if(sessionPoints >= 100000) {
				callback.unlockAchivement("1259002");
			}
			if(sessionPoints >= 150000) {
				callback.unlockAchivement("1259012");
			}
		}
	}
	
	/**
	 * Maps each achievement identifier sent by handleAchievements to the text shown in the
	 * achievements window; any other identifier shows nothing.
	 */
	@Override
	public void successfulAchivement(String achievement) {
		if("1251182" == achievement) {
			achievementsWindow.show("Wow! You have made 6 \"Perfect Matches\" in a single session. This achievement" +
					" has earned you Feint points. Keep playing!");
		}else if("1261922" == achievement) {
			achievementsWindow.show("Kudos! Having completed 5 levels, you are now a \"Beginner\" at Idetic." +
					" This earns you Feint points. Keep playing for more points!");
		}else if("1251192" == achievement) {
			achievementsWindow.show("Congratulations! You now an Idetic \"Apprentice\". For this achievement " +
					"you get bonus points. Keep playing for even more points!");
		}else if("1251202" == achievement) {
			achievementsWindow.show("That was Good! Your are now an Idetic \"Expert\". This will give you substantial" +
					" points. Further levels hold even more points!");
		}else if("1251212" == achievement) {
			achievementsWindow.show("Cool! Becoming an Idetic \"Champion\" isn't easy. But you made it, and you get a" +
					" lot of points. Play further to get even more!");
		}else if("1251222" == achievement) {
			achievementsWindow.show("Amazing! An Idetic \"Master\" is a significant achievement. " +
					"Fair to say you deserve a lot of points. Try getting to the Grandmaster stage!");
		}else if("1251242" == achievement) {
			achievementsWindow.show("Incredible achievement! You are now a \"Grandmaster\" at Idetic." +
					" You get maximum possible points. Keep playing and increase your score!");
		}else if("1258992" == achievement) {
			achievementsWindow.show("Good Show!!! You scored 50,000 points in a session! That took some doing." +
					" You get bonus feint points as a reward!");
		}else if("1259002" == achievement) {
			achievementsWindow.show("Amazing Work!!! You scored 100,000 points in a session! Wow that's better" +
					" than most people do. You get a big fat reward!");
		}else if("1259012" == achievement) {
			achievementsWindow.show("You are the Absolute Best!!! You scored 150,000 points in a session!" +
					" For this incredible achievement you get maximum points!");
		}
	}

	/**
	 * Maps each score identifier to a message that includes the current points; it also handles
	 * one identifier that handleLevelScores never posts.
	 */
	@Override
	public void successfulScore(String score) {
		if("919157" == score) {
			achievementsWindow.show("After 10 levels your score is "+config.points+". Your name now goes up " +
					"on the Feint Leaderboard. Keep playing to get your name on more boards.");
		}else if("922277" == score) {
			achievementsWindow.show("After 20 levels your score is "+config.points+". Your name now goes up " +
					"on the Feint Leaderboard. Keep playing to get your name on more boards.");
		}else if("922287" == score) {
			achievementsWindow.show("After 30 levels your score is "+config.points+". Your name now goes up " +
					"on the Feint Leaderboard. Keep playing to get your name on more boards.");
		}else if("922297" == score) {
			achievementsWindow.show("After 50 levels your score is "+config.points+". Your name now goes up " +
					"on the Feint Leaderboard. Keep playing to get your name on more boards.");
		}else if("922397" == score) {
			achievementsWindow.show("After 75 levels your score is "+config.points+". Your name now goes up " +
					"on the Feint Leaderboard. Keep playing to get your name on more boards.");
		}else if("926567" == score) {
			achievementsWindow.show("After 100 levels your score is "+config.points+". Your name now goes up " +
					"on the Feint Leaderboard. Keep playing to get your name on more boards.");
		}else if("919147" == score) {
			achievementsWindow.show("You played the timed version and came up with a score of "+config.points+"." +
					" Your score will be posted on the Speed Demons leaderboard.");
		}
	}
	
	/**
	 * Passes the config's openFeint flag to the callback; does nothing without a callback.
	 */
	public void resetFeintConnection() {
		if(callback != null) {
			callback.openfeintConnection(config.openFeint);
		}
	}
	
	/**
	 * Passes the config's gameFeed flag to the callback; does nothing without a callback.
	 */
	public void resetGameFeed() {
		if(callback != null) {
			callback.showhideGameFeed(config.gameFeed);
		}
	}
	
	public void saveConfig() {
		config.save();
	}

}
