/*
 * Shows the game mode menu: Timed, Relaxed, Tutorial and back buttons that slide in from the left
 * on activate and slide out once one is touched. Touching a mode or going back records the choice
 * in selectedGameType and starts the exit slide. When every button has left the screen, active is
 * cleared and getNextGameType returns the choice. update drives both slides by elapsed time and
 * passes input to the buttons only while they rest in place.
 */
package com.brinoria.idetic.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.items.IdeticButton;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

public class SelectGameScreen implements Screen 
{
    /**
     * Back marks that the user left the menu without picking a mode.
     */
    public static enum GameType
    {
    	Timed,Relaxed,Tutorial,Back
    }
    
	/**
	 * This stays null until the first choice and activate does not clear it, so it holds the last
	 * choice until a new one is made.
	 */
	private GameType selectedGameType;
    private SpriteBatch batch;
    
    private long lastUpdateTime;
    private IdeticButton timedBtn;
    private IdeticButton relaxedBtn;
    private IdeticButton tutBtn;
    private IdeticButton backBtn;
    private Texture btnTexture;
    private boolean active;
    
    int xOffset;
    int yOffset;
    int buttonHeight;
    int buttonWidth;
    int distBetweenBtns;
    ScreenSize screenSize;

    public SelectGameScreen(ScreenSize ss)
    {
    	screenSize = ss;
    }

    public void create(ResourceManager resMgr)
    {
    	// The Large sizes are about 1.5 times the Medium ones, e.g. 152 by 50 becomes 227 by 75.
    	switch( screenSize )
       	{
       	case Medium:
       		xOffset = 40;
       		yOffset = 167;
       		buttonWidth = 152;
       		buttonHeight = 50;
       		distBetweenBtns = 18;
       		break;
    		
       	case Large:
       		xOffset = 60;
       		yOffset = 250;
       		buttonWidth = 227;
       		buttonHeight = 75;
       		distBetweenBtns = 30;
       		break;
       	}
    	
    	btnTexture = resMgr.getTexture("selectgamebtns");
    	
    	// Rows follow yOffset + (buttonHeight + distBetweenBtns) * k, which gives 167, 235, 303
    	// and 371 on Medium for timed, relaxed, tutorial and back.
    	timedBtn = new IdeticButton(btnTexture,xOffset, yOffset,
    			buttonWidth,buttonHeight,0,0,new TimedBtnHandler());
    	
    	relaxedBtn = new IdeticButton(btnTexture,xOffset, 
    			yOffset+buttonHeight+distBetweenBtns,
    			buttonWidth,buttonHeight,0,buttonHeight*2,new RelaxedBtnHandler());
    	
    	tutBtn = new IdeticButton(btnTexture,xOffset, 
    			yOffset+(buttonHeight+distBetweenBtns)*2,
    			buttonWidth,buttonHeight,0,buttonHeight*4,new TutBtnHandler());
    	
    	backBtn = new IdeticButton(btnTexture,xOffset, 
    			yOffset+(buttonHeight+distBetweenBtns)*3,
    			buttonWidth,buttonHeight,0,buttonHeight*5,new BackBtnHandler());
    	
    	batch = new SpriteBatch();
    	
        state = State.Loading;
    	lastUpdateTime = 0;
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
    
    private class TimedBtnHandler implements IdeticButton.IdeticButtonHandler
    {
		public void onButtonDown() 
		{
			
		}

		public void onButtonTouched() 
		{
			// The choice is stored before the exit starts, so it is already set when the screen
			// turns inactive.
			selectedGameType = GameType.Timed;
			state = State.Exiting;
		}

		public void onButtonUp() 
		{
        }
    }
    
    private class RelaxedBtnHandler implements IdeticButton.IdeticButtonHandler
    {
		public void onButtonDown() 
		{
			
		}

		public void onButtonTouched() 
		{
			selectedGameType = GameType.Relaxed;
			state = State.Exiting;
		}

		public void onButtonUp() 
		{
        }
    }


    private class TutBtnHandler implements IdeticButton.IdeticButtonHandler
    {
		public void onButtonDown() 
		{
			
		}

		public void onButtonTouched() 
		{
			selectedGameType = GameType.Tutorial;
			state = State.Exiting;
		}

		public void onButtonUp() 
		{
        }
    }
    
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
    		timedBtn.update();
    		relaxedBtn.update();
    		tutBtn.update();
    		backBtn.update();
    	}
    	else if( state == State.Loading)
    	{
        	boolean loaded = true;
    		// Buttons move one pixel per elapsed millisecond, clamped at xOffset. On Large, timed
    		// starts at -227 and reaches 60 after 287 ms, while back starts at -347 and needs 407
    		// ms.
    		delta = (int)(System.currentTimeMillis()-lastUpdateTime);

    		if( timedBtn.getXPos() < xOffset )
    		{
    			newPos = timedBtn.getXPos()+delta;
    			if( newPos > xOffset )
    				newPos = xOffset;
    			timedBtn.setXPos(newPos);
    			loaded = false;
    		}
    		
    		if( relaxedBtn.getXPos() < xOffset )
    		{
    			newPos = relaxedBtn.getXPos()+delta;
    			if( newPos > xOffset )
    				newPos = xOffset;
    			relaxedBtn.setXPos(newPos);
    			loaded = false;
    		}
    		
    		if( tutBtn.getXPos() < xOffset )
    		{
    			newPos = tutBtn.getXPos()+delta;
    			if( newPos > xOffset )
    				newPos = xOffset;
    			tutBtn.setXPos(newPos);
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
    		 		
    		// Only an update with no movement finishes loading and enables input.
    		if( loaded )
    		{
    			timedBtn.setXPos(xOffset);
    			relaxedBtn.setXPos(xOffset);
    			tutBtn.setXPos(xOffset);
    			backBtn.setXPos(xOffset);
    			state = State.Ready;
    		}
    	}
    	else
    	{
        	boolean unloaded = true;
    		delta = (int)(System.currentTimeMillis()-lastUpdateTime);

    		// All four buttons share one width, so one exit target serves them all: -192 on
    		// Medium.
    		int finalPos = -buttonWidth - 40;
        	if( timedBtn.getXPos() > finalPos )
        	{
        		newPos = timedBtn.getXPos()-delta;
        		if( newPos < finalPos )
        			newPos = finalPos;
        		timedBtn.setXPos(newPos);
        		unloaded = false;
        	}

        	if( relaxedBtn.getXPos() > finalPos )
        	{
        		newPos = relaxedBtn.getXPos()-delta;
        		if( newPos < finalPos )
        			newPos = finalPos;
        		relaxedBtn.setXPos(newPos);
        		unloaded = false;
        	}

        	if( tutBtn.getXPos() > finalPos )
        	{
        		newPos = tutBtn.getXPos()-delta;
        		if( newPos < finalPos )
        			newPos = finalPos;
        		tutBtn.setXPos(newPos);
        		unloaded = false;
        	}

        	if( backBtn.getXPos() > finalPos )
        	{
        		newPos = backBtn.getXPos()-delta;
        		if( newPos < finalPos )
        			newPos = finalPos;
        		backBtn.setXPos(newPos);
        		unloaded = false;
        	}
        	
    		// The exit is done: isActive now returns false and getNextGameType holds the choice.
    		if( unloaded )
    		{
                timedBtn.setXPos(finalPos);
                relaxedBtn.setXPos(finalPos);
                tutBtn.setXPos(finalPos);
                backBtn.setXPos(finalPos);
                state = State.Ready;
                active = false;
    		}
    	}

    	// This is recorded in every state, so the next delta covers only the time since this call.
    	lastUpdateTime = System.currentTimeMillis();
    }
    
    public void render()
    {
        batch.begin();
        timedBtn.draw(batch);
        relaxedBtn.draw(batch);
        tutBtn.draw(batch);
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
     * Records Back as the choice and starts the exit slide, the same path the back button takes.
     */
    public void back()
    {
        selectedGameType = GameType.Back;
        state = State.Exiting;
    }
    
    public void dispose()
    {
    	batch.dispose();
    }
    
    /**
     * Places each button 40 pixels further off screen than the one before so they arrive in turn,
     * and resets lastUpdateTime so the first delta is small.
     */
    public void activate()
    {
    	active = true;
    	lastUpdateTime = System.currentTimeMillis();
        state = State.Loading;
        timedBtn.setXPos(-buttonWidth);
        relaxedBtn.setXPos(-buttonWidth - 40);
        tutBtn.setXPos(-buttonWidth - 80);
        backBtn.setXPos(-buttonWidth - 120);
    }

    public boolean isActive()
    {
    	return active;
    }

    /**
     * The value is meaningful once the exit slide completes, and is null if no choice has ever
     * been made.
     */
    public GameType getNextGameType()
    {
    	return selectedGameType;
    }
    
    public boolean isPaused()
    {
    	return false;
    }

}
