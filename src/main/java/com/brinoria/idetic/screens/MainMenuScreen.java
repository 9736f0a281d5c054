/*
 * Shows the main menu, whose buttons sit in a column, slide in from the left when the screen is
 * entered and slide back out after one is chosen. create sets the layout and builds the buttons,
 * activate parks them off screen and starts the slide-in, and update moves them by elapsed time
 * through Loading, Ready and Exiting. A button handler records the chosen NextScreen and switches
 * to Exiting. Once the buttons are off screen, isActive turns false and the host reads
 * getNextScreen.
 */
package com.brinoria.idetic.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.items.IdeticButton;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

public class MainMenuScreen implements Screen {
    /**
     * Loading is the slide-in, Ready takes input, and Exiting is the slide-out; the slide-out ends
     * back in Ready with active cleared.
     */
    private enum State {
        Loading,
        Ready,
        Exiting,
    }
    
    public enum NextScreen {
        ContinueGame,
        NewGame,
        Options,
        Credits,
        Exit,
    }
    
    /**
     * Layout in pixels, set per screen size in create; XLarge and unknown sizes leave all five at
     * 0.
     */
    int xOffset;
    int yOffset;
    int buttonWidth;
    int buttonHeight;
    int distBetweenBtns;
    private boolean active;
    private State state;
    private SpriteBatch batch;
    private Texture btnTexture;
    private IdeticButton continueBtn, newGameBtn, optionsBtn, exitBtn, creditsBtn;
    /**
     * Set by the button handlers and read by the host after the screen deactivates.
     */
    private NextScreen nextScreen;
    private GroupsGameScreen ggScreen;
    /**
     * Time of the previous update in ms; the slide distance each frame equals the ms elapsed since
     * then.
     */
    private long lastUpdateTime;
    private ScreenSize screenSize;
    
    public MainMenuScreen(GroupsGameScreen ggScreen, ScreenSize screenSize) {
        this.ggScreen = ggScreen;
        this.screenSize = screenSize;
    }

    /**
     * Must run before activate, which positions the buttons built here.
     */
    public void create(ResourceManager resMgr) {
        switch (this.screenSize) {
        case Medium:
            xOffset = 40;
            yOffset = 150;
            buttonWidth = 148;
            buttonHeight = 47;
            distBetweenBtns = 18;
            break;
        case Large:
            xOffset = 60;
            yOffset = 250;
            buttonWidth = 223;
            buttonHeight = 71;
            distBetweenBtns = 30;
            break;
        case XLarge:
        default:
            break;
        }
        
        btnTexture = resMgr.getTexture("mainbuttons");
        // Buttons stack down from yOffset in steps of buttonHeight+distBetweenBtns. For Medium the
        // step is 65, so continue, new game and options sit at 150, 215 and 280, exit at 345 and
        // credits at 410.
        continueBtn = new IdeticButton(btnTexture, xOffset, yOffset, buttonWidth, buttonHeight, 0, 0, new ContinueBtnHandler());
        newGameBtn = new IdeticButton(btnTexture, xOffset, yOffset + buttonHeight + distBetweenBtns, buttonWidth, buttonHeight, 0, buttonHeight*2, new NewGameBtnHandler());
        optionsBtn = new IdeticButton(btnTexture, xOffset, yOffset + (buttonHeight + distBetweenBtns)*2, buttonWidth, buttonHeight, 0, buttonHeight*4, new OptionsBtnHandler());
        // The field is reassigned, so after create it holds the second texture.
        btnTexture = resMgr.getTexture("mainbuttons2");
        creditsBtn = new IdeticButton(btnTexture, xOffset, yOffset + (buttonHeight + distBetweenBtns)*4, buttonWidth, buttonHeight, 0, 0, new CreditsBtnHandler());        
        exitBtn = new IdeticButton(btnTexture, xOffset, yOffset + (buttonHeight + distBetweenBtns)*3, buttonWidth, buttonHeight, 0, buttonHeight*2, new ExitBtnHandler());
        batch = new SpriteBatch();
        
        state = State.Loading;
        lastUpdateTime = 0;
    }

    public void update() {
        // Buttons get their update only while Ready, not during either slide.
        if (state == State.Ready) {
            continueBtn.update();
            newGameBtn.update();
            optionsBtn.update();
            creditsBtn.update();
            exitBtn.update();
        } else if (state == State.Loading) {
            int newPos;
            boolean loaded = true;
            // lastUpdateTime is set in activate(), so the first delta is small. With the 0 from
            // create() it would be a huge jump.
            final int delta = (int)(System.currentTimeMillis() - lastUpdateTime);
            // Each button moves right one pixel per elapsed ms, clamped at xOffset. With Medium
            // sizes continue starts at -148 and needs 188 ms, while exit starts at -268 and needs
            // 308 ms, so the buttons arrive about 40 ms apart.
            if (continueBtn.getXPos() < xOffset) {
                newPos = continueBtn.getXPos()+delta;
                if (newPos > xOffset) {
                    newPos = xOffset;
                }
                continueBtn.setXPos(newPos);
                loaded = false;
            }
            if (newGameBtn.getXPos() < xOffset) {
                newPos = newGameBtn.getXPos()+delta;
                if (newPos > xOffset) {
                    newPos = xOffset;
                }
                newGameBtn.setXPos(newPos);
                loaded = false;
            }
            if (optionsBtn.getXPos() < xOffset) {
                newPos = optionsBtn.getXPos()+delta;
                if (newPos > xOffset) {
                    newPos = xOffset;
                }
                optionsBtn.setXPos(newPos);
                loaded = false;
            }
            if (exitBtn.getXPos() < xOffset) {
                newPos = exitBtn.getXPos()+delta;
                if (newPos > xOffset) {
                    newPos = xOffset;
                }
                exitBtn.setXPos(newPos);
                loaded = false;
            }
            // loaded stays true only when every button was already at xOffset as this update
            // began, so Ready starts one frame after the last arrives.
            if (true == loaded) {
                continueBtn.setXPos(xOffset);
                newGameBtn.setXPos(xOffset);
                optionsBtn.setXPos(xOffset);
                exitBtn.setXPos(xOffset);
                state = State.Ready;
            }
        } else {
            boolean unloaded = true;
            int newPos;
            final int delta = (int)(System.currentTimeMillis() - lastUpdateTime);
            // Off-screen target one button width plus 40 px left of the edge, e.g. -188 for
            // Medium.
            final int finalPos = -buttonWidth-40;
            if (continueBtn.getXPos() > finalPos) {
                newPos = continueBtn.getXPos()-delta;
                if (newPos < finalPos) {
                    newPos = finalPos;
                }
                continueBtn.setXPos(newPos);
                unloaded = false;
            }
            if (newGameBtn.getXPos() > finalPos) {
                newPos = newGameBtn.getXPos()-delta;
                if (newPos < finalPos) {
                    newPos = finalPos;
                }
                newGameBtn.setXPos(newPos);
                unloaded = false;
            }
            if (optionsBtn.getXPos() > finalPos) {
                newPos = optionsBtn.getXPos()-delta;
                if (newPos < finalPos) {
                    newPos = finalPos;
                }
                optionsBtn.setXPos(newPos);
                unloaded = false;
            }
            if (exitBtn.getXPos() > finalPos) {
                newPos = exitBtn.getXPos()-delta;
                if (newPos < finalPos) {
                    newPos = finalPos;
                }
                exitBtn.setXPos(newPos);
                unloaded = false;
            }
            // Once all four are parked, the state returns to Ready and active drops; activate
            // later moves them back to their start positions.
            if (true == unloaded) {
                continueBtn.setXPos(finalPos);
                newGameBtn.setXPos(finalPos);
                optionsBtn.setXPos(finalPos);
                exitBtn.setXPos(finalPos);
                state = State.Ready;
                active = false;
            }
        }
        // Recorded on every path so the next delta measures only one frame.
        lastUpdateTime = System.currentTimeMillis();
    }

    public void render() {
        batch.begin();
        // Continue is drawn only while a game is in progress; activate also disables it otherwise.
        if (ggScreen.isGameInProgress()) {
            continueBtn.draw(batch);
        }
        newGameBtn.draw(batch);
        optionsBtn.draw(batch);
        exitBtn.draw(batch);
        batch.end();        
    }

    public void pause() {
    }

    public void unPause() {
    }    

    @Override
    public boolean isPaused() {
        return false;
    }
    
    public void dispose() {
        batch.dispose();
    }

    /**
     * Must follow create. The start positions are staggered 40 px apart so the buttons slide in
     * one after another, and lastUpdateTime is reset so the first slide step is small.
     */
    public void activate() {
        active = true;
        if (ggScreen.isGameInProgress()) {
            continueBtn.setState(IdeticButton.State.Normal);
        } else {
            continueBtn.setState(IdeticButton.State.Disabled);
        }
        lastUpdateTime = System.currentTimeMillis();
        state = State.Loading;
        continueBtn.setXPos(-buttonWidth);
        newGameBtn.setXPos(-buttonWidth-40);
        optionsBtn.setXPos(-buttonWidth-80);
        exitBtn.setXPos(-buttonWidth-120);
    }

    public boolean isActive() {
        return active;
    }

    public void back() {
    }
    
    public NextScreen getNextScreen() {
        return nextScreen;
    }
    
    /**
     * Each handler only records the choice and starts the slide-out; the host acts on it after
     * isActive turns false.
     */
    private class ContinueBtnHandler implements IdeticButton.IdeticButtonHandler {
        @Override
        public void onButtonTouched() {
            nextScreen = NextScreen.ContinueGame;
            state = State.Exiting;
        }

        @Override
        public void onButtonDown() {
        }

        @Override
        public void onButtonUp() {
        }
    }
    
    /**
     * Same pattern, for starting a new game.
     */
    private class NewGameBtnHandler implements IdeticButton.IdeticButtonHandler {
        @Override
        public void onButtonTouched() {
            nextScreen = NextScreen.NewGame;
            state = State.Exiting;
        }

        @Override
        public void onButtonDown() {
        }

        @Override
        public void onButtonUp() {
        }
    }
    
    /**
     * Same pattern, for the options screen.
     */
    private class OptionsBtnHandler implements IdeticButton.IdeticButtonHandler {
        @Override
        public void onButtonTouched() {
            nextScreen = NextScreen.Options;
            state = State.Exiting;
        }

        @Override
        public void onButtonDown() {
        }

        @Override
        public void onButtonUp() {
        }
    }

    /**
     * Same pattern, for leaving the game.
     */
    private class ExitBtnHandler implements IdeticButton.IdeticButtonHandler {
        @Override
        public void onButtonTouched() {
            nextScreen = NextScreen.Exit;
            state = State.Exiting;
        }

        @Override
        public void onButtonDown() {
        }

        @Override
        public void onButtonUp() {
        }
    }    

    /**
     * Same pattern, for the credits screen.
     */
    private class CreditsBtnHandler implements IdeticButton.IdeticButtonHandler {
        @Override
        public void onButtonTouched() {
            nextScreen = NextScreen.Credits;
            state = State.Exiting;
        }

        @Override
        public void onButtonDown() {
        }

        @Override
        public void onButtonUp() {
        }
    }    
}
