/*
 * Runs the intro screen: it shows the splash art, asks the host to load the application and, on a
 * first run, walks the player through a chain of notice pages in a message window before handing
 * off. The host calls create once, then activate each time the screen is entered, then update and
 * render every frame until isActive turns false. The state, okPressed and showPrivacyPolicy fields
 * are shared between update, activate and the window's button callback. A touch or the window's OK
 * button sets okPressed, and the next update consumes it to move exactly one step forward. The
 * callback object carries load, ad show and ad hide requests out to the host.
 */
package com.brinoria.idetic.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.items.IdeticButton;
import com.brinoria.idetic.items.IdeticWindow;
import com.brinoria.idetic.utils.IdeticTimedCallback;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;
import com.brinoria.idetic.utils.ThreadMessage;

public class IntroScreen implements Screen, IdeticButton.IdeticButtonHandler {
    /**
     * Loading lasts a single update, Loaded waits for a touch, the Show states are the notice
     * pages in the order update visits them, and LoadingFeint waits out the sign-in delay.
     */
    private enum State {
        ShowGeneralMessage,
        ShowFeintPrivacy1,
        ShowFeintPrivacy2,
        Show3DLogicPrivacy,
        LoadingFeint,
        Loading,
        Loaded,
        Exit,
    };    
    ScreenSize screenSize;
    IdeticWindow feintMessageWindow;
    private GroupsGameScreen ggScreen;
    private IdeticTimedCallback callback;
    private State state;
    /**
     * System time in ms at which the sign-in delay started; 0 means no delay is running.
     */
    private long openFeintLoadStart;
    /**
     * Returned by isActive; activate sets it and update clears it when the screen is done.
     */
    private boolean bActive;
    private SpriteBatch batch;
    private Sprite introSprite;
    private Sprite brinoRiaSprite;
    private BitmapFont helpFont;
    /**
     * True while notice pages remain to be shown; activate sets it only when no config file
     * exists.
     */
    private boolean showPrivacyPolicy;
    /**
     * Set by a touch or by the window button, and consumed by the next update.
     */
    private boolean okPressed;

    public IntroScreen(ScreenSize screenSize, GroupsGameScreen ggScreen, IdeticTimedCallback callback) {
        super();
        this.ggScreen = ggScreen;
        this.callback = callback;
        this.screenSize = screenSize;
        // Message window inset 10 pixels on every side of the current display, e.g. a 480x800
        // display gives a window at (10,10) sized 460x780.
        feintMessageWindow = new IdeticWindow(10, 10, Gdx.app.getGraphics().getWidth()-20, Gdx.app.getGraphics().getHeight()-20);
        openFeintLoadStart = 0;
        showPrivacyPolicy = true;
        okPressed = false;
    }

    /**
     * Must run before update or render, since it builds the batch, font and window contents they
     * use.
     */
    public void create(ResourceManager resMgr) {
        Texture introTex = resMgr.getTexture("intro");
        Texture brinoRiaTex = resMgr.getTexture("3dlogic"); 
        
        // Only Medium and Large set sprites. For XLarge or any other size both sprites stay null
        // and render() draws no art.
        switch (this.screenSize) {
        case Medium:
            introSprite = new Sprite(introTex, 266, 284);
            brinoRiaSprite = new Sprite(brinoRiaTex, 128, 57);
            break;
        case Large:
            introSprite = new Sprite(introTex, 399, 425);
            brinoRiaSprite = new Sprite(brinoRiaTex, 214, 95);
            break;
        case XLarge:
        default:
            break;
        }
        batch = new SpriteBatch();
        helpFont = resMgr.getFont("help");
        // Passes this screen as the window's button handler, so the OK button lands in
        // onButtonTouched.
        feintMessageWindow.create(resMgr, screenSize, this);
        feintMessageWindow.showButton(true);
    }

    public void update() {
        // The first update after activate sends the load request once and moves straight to
        // Loaded; this frame skips touch handling and the window update.
        if (State.Loading == state) {
            if (null != callback) {
                callback.call(ThreadMessage.LoadApplication);
            }
            state = State.Loaded;
        } else {
            // A bare touch anywhere counts only in Loaded; once a page is up, only the window
            // button, through onButtonTouched, can advance.
            if ((State.Loaded == state) && (false == okPressed)) {
                if (Gdx.input.justTouched()) {
                    okPressed = true;
                }
            } 
            if (true == okPressed) {
                // Clearing the flag before acting makes each press advance exactly one step.
                okPressed = false;
                if (true == showPrivacyPolicy) {
                    if (State.Loaded == state) {
                        if (null != callback) {
                            // Ads are hidden while the notice pages are on screen and shown again
                            // when the screen moves on.
                            callback.call(ThreadMessage.HideAds);
                        }
                        state = State.ShowGeneralMessage;
                        feintMessageWindow.show("Idetic comes integrated with a mobile gaming network called OpenFeint. " +
                                "When you play Idetic, all your scores and achievements are automatically posted on online leader boards. " +
                                "Enabling OpenFeint allows to compete with others who are playing Idetic, get your name on other leader boards, earn points, discover " +
                                "amazing games, play with friends, compare high scores and achievements, & a whole lot more.\n\n" + 
                                "Idetic can also be played without OpenFeint, but you will miss out on the online services provided. "+
                                "Please be sure to read the Privacy Policies in the following screen and ensure that the policies, as such, work for you. " +
                                "If you disagree with any or all of the policies of OpenFeint, please do not sign on or login to the network. " +
                                "The game will continue to work fine. You can turn on/off OpenFeint from the \"Options\" " +
                                "screen at any time. Please be sure to read the detailed OpenFeint privacy policy at http://openfeint.com/privacy");                        
                    } else if (State.ShowGeneralMessage == state) {
                        state = State.ShowFeintPrivacy1;
                        feintMessageWindow.show("OpenFeint Privacy Policy:\n\n" +                            
                                "OpenFeint record all of these events in our analytics for both OpenFeint users and non-OpenFeint users.\n" +
                                "* When the Game Feed was first shown and started loading.\n" + 
                                "* When the Game Feed completed loading.\n" + 
                                "* When the Game Feed is no longer displayed.\n" + 
                                "* When a specific feed item is shown.\n" + 
                                "* When the user clicks a feed item.\n" + 
                                "* When the user launches the OpenFeint dashboard from the Game Feed.\n" + 
                                "* When the user closes the OpenFeint dashboard after launching it from Game Feed.\n" + 
                                "* When a user logs in to OpenFeint from clicking a Game Feed item.\n" + 
                                "* When a user logs in to OpenFeint from clicking the OpenFeint button.");
                    } else if (State.ShowFeintPrivacy1 == state) {
                        state = State.ShowFeintPrivacy2;
                        feintMessageWindow.show("OpenFeint Privacy Policy (contd):\n\n" + 
                            "For each of the previous events OpenFeint also includes\n" +
                            "* Session id (a randomly generated id created for each game session)\n" +
                            "* User id (only if they are logged in to OpenFeint)\n" +
                            "* Game specific unique identifier (a unique id we create for each user. " + 
                            "This is unique for each game so we can\u2019t recognize a user as he " +
                            "moves between games)\n" +
                            "* Session length\n" +
                            "* Total game time across all sessions (only for OpenFeint users)\n" +
                            "* Time stamp\n" +
                            "* Hardware (Samsung, iPod2, etc)\n" +
                            "* Game id\n" +
                            "* Game version\n" +
                            "* Platform (iOS, Android etc)\n" +
                            "* Country\n" +
                            "* IP Address");
                    } else if (State.ShowFeintPrivacy2 == state) {
                        state = State.Show3DLogicPrivacy;
                        feintMessageWindow.show("Sample Games Studio Privacy Policy:\n\n" + 
                            "Sample Games Studio, DOES NOT collect your private iformation. The game Idetic Free " + 
                            "is an ad based free version of the game. We do monitor the ad interactions (clicks) of the players " +
                            "with the displayed ads. We also monitor the load times of the ads and the application start and stop time. " + 
                            "No specific user data is collected. All data is completely anonymous. \n\n" + 
                            "Idetic Free, Copyright (c) Sample Games Studio. All Rights Reserved.");
                        // After the last page the flag drops, so the next OK press takes the
                        // hand-off branch below.
                        showPrivacyPolicy = false;
                    }
                } else {
                    // Once the user pressed the OK button, we load OpenFeint ..
                    if (ggScreen.config.openFeint) {
                        feintMessageWindow.hide();
                        if (null != callback) {
                            callback.call(ThreadMessage.ShowAds);
                        }
                        state = State.LoadingFeint;
                        ggScreen.resetFeintConnection();
                        ggScreen.resetGameFeed();
                        // Starts the timer checked further down; a non-zero value is what arms
                        // that check.
                        openFeintLoadStart = System.currentTimeMillis();
                    } else {
                        if (null != callback) {
                            callback.call(ThreadMessage.ShowAds);
                        }
                        ggScreen.resetGameFeed();
                        feintMessageWindow.hide();
                        // Without sign-in the screen finishes on this same press.
                        bActive = false;
                    }
                }
            }
            // Ends the screen once more than 2000 ms have passed since sign-in started, e.g. a
            // start at 10000 ms ends at the first update after 12000 ms; the 0 check keeps this
            // idle until the timer is armed.
            if ((0 != openFeintLoadStart) && ((System.currentTimeMillis() - openFeintLoadStart) > 2000)) {
                bActive = false;
            }            
            // Runs on every update except the single loading one.
            feintMessageWindow.update();
        }
    }

    public void render() {
        batch.begin();
        if (null != introSprite) {
            // Centers the art horizontally with a 5 px nudge right and raises it by 10% of its
            // height: a 266x284 sprite on 480x800 lands at x 5+107=112, y 258+28.4=286.4. The
            // second sprite sits 5 px from the right and bottom edges; create sets both sprites
            // together, so one null check covers both.
            batch.draw(introSprite, 5 + (Gdx.app.getGraphics().getWidth() - introSprite.getWidth())/2, (Gdx.app.getGraphics().getHeight() - introSprite.getHeight())/2 + introSprite.getHeight() * 0.1f);
            batch.draw(brinoRiaSprite, Gdx.app.getGraphics().getWidth() - brinoRiaSprite.getWidth() - 5, 5);
        }
        if (State.Loading == state) {
            if (null != callback) {
                // The host's isLoading decides between the wait text and the continue prompt; with
                // no callback nothing is written.
                if (true == callback.isLoading()) { 
                    helpFont.drawWrapped(batch, "... Loading ...\nPlease Wait", 0, Gdx.graphics.getHeight()/5, Gdx.graphics.getWidth(), BitmapFont.HAlignment.CENTER);
                } else {
                    helpFont.drawWrapped(batch, "--- Touch to continue ---", 0, Gdx.graphics.getHeight()/5, Gdx.graphics.getWidth(), BitmapFont.HAlignment.CENTER);
                }
            }
        } else if (State.LoadingFeint == state) {
            helpFont.drawWrapped(batch, "... Loggin in to OpenFeint ...\nPlease Wait", 0, Gdx.graphics.getHeight()/5, Gdx.graphics.getWidth(), BitmapFont.HAlignment.CENTER);
        } else {
            // All other states, including the notice pages, show the continue prompt a fifth of
            // the way up the screen, centered across its full width.
            helpFont.drawWrapped(batch, "--- Touch to continue ---", 0, Gdx.graphics.getHeight()/5, Gdx.graphics.getWidth(), BitmapFont.HAlignment.CENTER);
        }
        // Drawn last so the window sits over the art and the prompt.
        feintMessageWindow.draw(batch);
        batch.end();        
    }

    public void dispose() {
        // Releases only the batch made in create; the textures and font were obtained from the
        // resource manager.
        batch.dispose();
    }

    public void pause() {
    }
    
    public void unPause() {
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * Resets the flow for a fresh entry; the config file check decides whether the notice pages
     * run again.
     */
    public void activate() {
        bActive = true;
        state = State.Loading;
        okPressed = false;
        openFeintLoadStart = 0;
        if (false == ggScreen.isConfigFilePresent()) {
            showPrivacyPolicy = true;
        } else {
            showPrivacyPolicy = false;
        }
    }

    public boolean isActive() {
        return bActive;
    }

    public void back() {
    }

    @Override
    public void onButtonTouched() {
        okPressed = true;        
    }

    @Override
    public void onButtonDown() {
    }

    @Override
    public void onButtonUp() {
    }
}
