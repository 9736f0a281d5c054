/*
 * Shows the options menu: three toggle buttons for sounds, OpenFeint and the game feed, plus a
 * back button. The buttons slide in from the left when the screen is activated and slide out again
 * on exit. activate copies the current settings into the toggle states and starts the slide-in.
 * update moves the buttons by elapsed time until they rest at xOffset, then passes input to them.
 * Each toggle handler writes its new value into both game screens' config objects and asks the
 * listener to save the config file.
 */
package com.brinoria.idetic.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.IdeticListener;
import com.brinoria.idetic.items.IdeticButton;
import com.brinoria.idetic.utils.GroupsGameConfig;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

public class OptionsScreen implements Screen 
{
	/**
	 * The handlers keep both game screens' configs equal, but activate reads only this one's.
	 */
	GroupsGameScreen ggScreen;
	TimedGGScreen timedGGScreen;
    private SpriteBatch batch;
	/**
	 * Time of the previous update call in milliseconds; each slide step moves one pixel per
	 * millisecond elapsed since then.
	 */
	private long lastUpdateTime;
	private IdeticButton soundsBtn;
	private IdeticButton openfeintBtn;
	private IdeticButton gamefeedBtn;
	private IdeticButton backBtn;
	private Texture btnTexture;
	IdeticListener listener;
	/**
	 * Set by activate and cleared once the exit slide finishes; isActive reports it.
	 */
	private boolean active;
	/**
	 * Layout values that create fills in for the current screen size; the back button has its own,
	 * smaller size.
	 */
	int xOffset;
    int yOffset;
    int buttonHeight;
    int buttonWidth;
    int backButtonWidth;
    int backButtonHeight;
    int distBetweenBtns;
    private ScreenSize screenSize;

    public OptionsScreen(GroupsGameScreen gScreen, TimedGGScreen tggs, IdeticListener l, ScreenSize screenSize)
    {
    	ggScreen = gScreen;
    	timedGGScreen = tggs;
    	listener = l;
    	this.screenSize = screenSize;
    }

    public void create(ResourceManager resMgr)
    {
    	// The Large values are roughly 1.5 times the Medium ones, e.g. 162 by 60 becomes 243 by
    	// 90.
    	switch( screenSize )
       	{
       	case Medium:
       		xOffset = 40;
       		yOffset = 130;
       		buttonWidth = 162;
       		buttonHeight = 60;
       		backButtonWidth = 152;
       		backButtonHeight = 50;
       		distBetweenBtns = 13;
       		break;
    		
       	case Large:
       		xOffset = 60;
       		yOffset = 200;
       		buttonWidth = 243;
       		buttonHeight = 90;
       		backButtonWidth = 227;
       		backButtonHeight = 75;
       		distBetweenBtns = 20;
       		break;
       	}
    	
    	btnTexture = resMgr.getTexture("optionbtns");
    	
    	// Row k sits at yOffset + (buttonHeight + distBetweenBtns) * k, so on Medium the rows are
    	// at 130, 203, 276 and 349: sounds is row 0, OpenFeint row 1, game feed row 2 and back row
    	// 3.
    	soundsBtn = new IdeticButton(btnTexture,xOffset, yOffset,
    			buttonWidth,buttonHeight,0,0,new SoundsBtnHandler());
    	
    	gamefeedBtn = new IdeticButton(btnTexture,xOffset, 
    			yOffset+(buttonHeight+distBetweenBtns)*2,
    			buttonWidth,buttonHeight,0,buttonHeight,new GamefeedBtnHandler());
    	
    	openfeintBtn = new IdeticButton(btnTexture,xOffset, 
    			yOffset+(buttonHeight+distBetweenBtns),
    			buttonWidth,buttonHeight,0,buttonHeight*2,new OpenfeintBtnHandler());
    	
    	// The back button uses the select-game texture, and its size and backButtonHeight*5 value
    	// match the back button in SelectGameScreen, which is 152 by 50 on Medium and 227 by 75 on
    	// Large.
    	btnTexture = resMgr.getTexture("selectgamebtns");
    	
    	backBtn = new IdeticButton(btnTexture,xOffset, 
    			yOffset+(buttonHeight+distBetweenBtns)*3,
    			backButtonWidth,backButtonHeight,0,backButtonHeight*5,new BackBtnHandler());
    	
    	batch = new SpriteBatch();
    	
        // The buttons are already at xOffset here, so the first update finds nothing to slide and
        // switches straight to Ready.
        state = State.Loading;
    	lastUpdateTime = 0;
    	
    	// Only the three settings buttons are toggles; their Pressed or Normal state is what the
    	// handlers read and what activate sets from the config.
    	soundsBtn.setToggledButton(true);
    	openfeintBtn.setToggledButton(true);
    	gamefeedBtn.setToggledButton(true);
    }

    private class BackBtnHandler implements IdeticButton.IdeticButtonHandler
    {
		public void onButtonDown() 
		{
			
		}

		public void onButtonTouched() 
		{
			back();
		}

		public void onButtonUp() 
		{
        }
    }
    
    private class SoundsBtnHandler implements IdeticButton.IdeticButtonHandler
    {
		public void onButtonDown() 
		{
			
		}

		public void onButtonTouched() 
		{
			// The chained assignment stores the same value in both configs, with Pressed meaning
			// sounds on; the file is saved only after the in-memory change.
			ggScreen.config.playSounds  = timedGGScreen.config.playSounds =
				(soundsBtn.getState() == IdeticButton.State.Pressed);
			listener.saveConfigFile();
		}

		public void onButtonUp() 
		{
        }
    }
    
    private class OpenfeintBtnHandler implements IdeticButton.IdeticButtonHandler
    {
		public void onButtonDown() 
		{
			
		}

		public void onButtonTouched() 
		{
			ggScreen.config.openFeint = timedGGScreen.config.openFeint =
				(openfeintBtn.getState() == IdeticButton.State.Pressed);
			// Only ggScreen's connection is reset, and only after both configs already hold the
			// new value.
			ggScreen.resetFeintConnection();
			listener.saveConfigFile();
		}

		public void onButtonUp() 
		{
        }
    }


    private class GamefeedBtnHandler implements IdeticButton.IdeticButtonHandler
    {
		public void onButtonDown() 
		{
			
		}

		public void onButtonTouched() 
		{
			ggScreen.config.gameFeed = timedGGScreen.config.gameFeed =
				(gamefeedBtn.getState() == IdeticButton.State.Pressed);
			// As with OpenFeint, the reset comes after both configs are updated and before the
			// file is saved.
			ggScreen.resetGameFeed();
			listener.saveConfigFile();
		}

		public void onButtonUp() 
		{
        }
    }

    /**
     * Loading slides the buttons in, Ready passes input to them and Exiting slides them out; after
     * the exit slide the state returns to Ready with active cleared.
     */
    private enum State
    {
    	Loading,
    	Ready,
    	Exiting
    }
    
    private State state;

    
    public void update()
    {
    	int newPos;
    	int delta;
    	
    	if( state == State.Ready )
    	{
    		// Can handle input
        	soundsBtn.update();
        	openfeintBtn.update();
        	gamefeedBtn.update();
        	backBtn.update();
    	}
    	else if( state == State.Loading)
    	{
        	boolean loaded = true;
    		// Milliseconds since the previous update; each button moves that many pixels and is
    		// clamped at xOffset. On Medium, sounds starts at -162 and needs 202 ms to reach 40,
    		// while back starts at -272 and needs 312 ms, so the staggered starts make the buttons
    		// arrive one after another.
    		delta = (int)(System.currentTimeMillis()-lastUpdateTime);

    		if( soundsBtn.getXPos() < xOffset )
    		{
    			newPos = soundsBtn.getXPos()+delta;
    			if( newPos > xOffset )
    				newPos = xOffset;
    			soundsBtn.setXPos(newPos);
    			loaded = false;
    		}
    		
    		if( openfeintBtn.getXPos() < xOffset )
    		{
    			newPos = openfeintBtn.getXPos()+delta;
    			if( newPos > xOffset )
    				newPos = xOffset;
    			openfeintBtn.setXPos(newPos);
    			loaded = false;
    		}
    		
    		if( gamefeedBtn.getXPos() < xOffset )
    		{
    			newPos = gamefeedBtn.getXPos()+delta;
    			if( newPos > xOffset )
    				newPos = xOffset;
    			gamefeedBtn.setXPos(newPos);
    			loaded = false;
    		}
    		
    		if( backBtn.getXPos() < xOffset )
    		{
    			newPos = backBtn.getXPos()+delta;
    			if( newPos > xOffset )
    				newPos = xOffset;
    			backBtn.setXPos(newPos);
    			loaded = false;
    		}
    		 		
    		// Loading ends only in an update where no button moved; the positions are set again
    		// before input is enabled.
    		if( loaded )
    		{
				soundsBtn.setXPos(xOffset);
				openfeintBtn.setXPos(xOffset);
				gamefeedBtn.setXPos(xOffset);
				backBtn.setXPos(xOffset);
				state = State.Ready;
    		}
    	}
    	else
    	{
        	boolean unloaded = true;
    		delta = (int)(System.currentTimeMillis()-lastUpdateTime);

    		// The exit target is the button's width plus 40 pixels left of zero, -202 on Medium;
    		// the back button uses its own width, giving -192.
    		int finalPos = -buttonWidth - 40;
        	if( soundsBtn.getXPos() > finalPos )
        	{
        		newPos = soundsBtn.getXPos()-delta;
        		if( newPos < finalPos )
        			newPos = finalPos;
    			soundsBtn.setXPos(newPos);
    			unloaded = false;
        	}

        	if( openfeintBtn.getXPos() > finalPos )
        	{
        		newPos = openfeintBtn.getXPos()-delta;
        		if( newPos < finalPos )
        			newPos = finalPos;
        		openfeintBtn.setXPos(newPos);
        		unloaded = false;
        	}

        	if( gamefeedBtn.getXPos() > finalPos )
        	{
        		newPos = gamefeedBtn.getXPos()-delta;
        		if( newPos < finalPos )
        			newPos = finalPos;
        		gamefeedBtn.setXPos(newPos);
        		unloaded = false;
        	}

    		int finalPosBack = -backButtonWidth - 40;
        	if( backBtn.getXPos() > finalPosBack )
        	{
        		newPos = backBtn.getXPos()-delta;
        		if( newPos < finalPosBack )
        			newPos = finalPosBack;
        		backBtn.setXPos(newPos);
        		unloaded = false;
        	}
        	
    		// isActive now returns false; the next activate restarts the cycle at Loading.
    		if( unloaded )
    		{
                soundsBtn.setXPos(finalPos);
                openfeintBtn.setXPos(finalPos);
                gamefeedBtn.setXPos(finalPos);
                backBtn.setXPos(finalPosBack);
                state = State.Ready;
                active = false;
    		}
    	}

    	// This is recorded in every state, so a slide step never includes time spent in Ready.
    	lastUpdateTime = System.currentTimeMillis();
    }
    
    public void render()
    {
        batch.begin();
        soundsBtn.draw(batch);
        openfeintBtn.draw(batch);
        gamefeedBtn.draw(batch);
        backBtn.draw(batch);
        
        batch.end();
    }
    
    public void pause()
    {
    	
    }
    
    public void unPause()
    {
    	
    }
    
    /**
     * This only starts the exit slide, because each toggle has already saved its setting.
     */
    public void back()
    {
    	state = State.Exiting;
    }
    
    public void dispose()
    {
    	batch.dispose();
    }
    
    /**
     * Places each button 40 pixels further off the left edge than the one before, and resets
     * lastUpdateTime so the first slide step measures from now.
     */
    public void activate()
    {
    	active = true;
    	lastUpdateTime = System.currentTimeMillis();
        state = State.Loading;
        soundsBtn.setXPos(-buttonWidth);
        openfeintBtn.setXPos(-buttonWidth - 40);
        gamefeedBtn.setXPos(-buttonWidth - 80);
        backBtn.setXPos(-backButtonWidth - 120);
        
        // The button states come from ggScreen's config alone; the handlers keep the timed
        // screen's config equal to it.
        if( ggScreen.config.playSounds )
        	soundsBtn.setState(IdeticButton.State.Pressed);
        else
        	soundsBtn.setState(IdeticButton.State.Normal);
        
        if( ggScreen.config.gameFeed )
        	gamefeedBtn.setState(IdeticButton.State.Pressed);
        else
        	gamefeedBtn.setState(IdeticButton.State.Normal);
        
        if( ggScreen.config.openFeint )
        	openfeintBtn.setState(IdeticButton.State.Pressed);
        else
        	openfeintBtn.setState(IdeticButton.State.Normal);
    }

    public boolean isActive()
    {
    	return active;
    }

   
    /**
     * Pause is not tracked, so this always reports false.
     */
    public boolean isPaused()
    {
    	return false;
    }

}
