/*
 * Holds one sprite per banner message and shows at most one at a time through current. The four
 * match messages start at scale zero and rotated -180 degrees, are animated into place by update
 * over 200 ms, and hide themselves after 2.5 seconds. The level-complete, hint, paused and time-up
 * banners stay at full size until hidden or replaced. getMessageShown reports the last message
 * requested, which callers use to tell which banner is up.
 */
package com.brinoria.idetic.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class GameMessages {
	
	public enum Message {
		SuperMatch,
		PerfectMatch,
		Awesome,
		Amazing,
		LevelComplete,
		ShowingHint,
		Paused,
		TimeUp,
		Hide
	}
	
	private Sprite current;
	private Sprite perfectMatch;
	private Sprite superMatch;
	private Sprite amazing;
	private Sprite awesome;
	private Sprite levelComplete;
	private Sprite showingHint;
	private Sprite paused;
	private Sprite timesUp;
	private long showStartTime;
	private Message message;
	private boolean isShown;
	
	public GameMessages(ResourceManager resMgr, ScreenSize screenSize) {
		superMatch = new Sprite(resMgr.getTexture("supermatch"));
		perfectMatch = new Sprite(resMgr.getTexture("perfectmatch"));
		amazing = new Sprite(resMgr.getTexture("amazing"));
		awesome = new Sprite(resMgr.getTexture("awesome"));
		levelComplete = new Sprite(resMgr.getTexture("levelcomplete"));
		showingHint = new Sprite(resMgr.getTexture("showinghint"));
		paused = new Sprite(resMgr.getTexture("paused"));
		timesUp = new Sprite(resMgr.getTexture("timesup"));
		
		// vertical position of the hint message depends on the screen size
		int showHintYpos = 0;
		switch (screenSize) {
			case Medium:
				showHintYpos = 20+10;
				break;
			case Large:
				showHintYpos = 50+30;
				break;
		}
		
		// Each banner is centred on the screen, except the hint, which is centred only
		// horizontally.
		superMatch.setPosition( (Gdx.app.getGraphics().getWidth() - superMatch.getWidth())/2, (Gdx.app.getGraphics().getHeight() - superMatch.getHeight())/2);
		perfectMatch.setPosition( (Gdx.app.getGraphics().getWidth() - perfectMatch.getWidth())/2, (Gdx.app.getGraphics().getHeight() - perfectMatch.getHeight())/2);
		awesome.setPosition( (Gdx.app.getGraphics().getWidth() - awesome.getWidth())/2, (Gdx.app.getGraphics().getHeight() - awesome.getHeight())/2);
		amazing.setPosition( (Gdx.app.getGraphics().getWidth() - amazing.getWidth())/2, (Gdx.app.getGraphics().getHeight() - amazing.getHeight())/2);	
		levelComplete.setPosition( (Gdx.app.getGraphics().getWidth() - levelComplete.getWidth())/2, (Gdx.app.getGraphics().getHeight() - levelComplete.getHeight())/2);	
		showingHint.setPosition( (Gdx.app.getGraphics().getWidth() - showingHint.getWidth())/2, showHintYpos);	
		paused.setPosition( (Gdx.app.getGraphics().getWidth() - paused.getWidth())/2, (Gdx.app.getGraphics().getHeight() - paused.getHeight())/2);
		timesUp.setPosition( (Gdx.app.getGraphics().getWidth() - timesUp.getWidth())/2, (Gdx.app.getGraphics().getHeight() - timesUp.getHeight())/2);	
		showStartTime = 0;
	}
	
	public void draw(SpriteBatch batch) {
		if (isShown) {
			current.draw(batch);
		}
	}
	
	public void update() {
		if (isShown) {
			// Only the animated messages time out here; the other banners have no expiry.
			if (current != showingHint && current != levelComplete && current != paused && current != timesUp) {
				long timeDiff = System.currentTimeMillis() - showStartTime;
				float span = 200.0f;		
				if (timeDiff <= span) {			
					float frac = timeDiff/span;
					float n = frac*1.2f;
					// The grow curve overshoots: frac 0.5 gives n = 0.6, then 0.6 + 0.6*0.6 =
					// 0.96, with rotation at -90; frac 1 gives 1.2, and the first frame past 200
					// ms snaps back to 1.0.
					n = n + ((1.2f - n)*n);
					current.setScale(n);	
					current.setRotation(-180.0f + (180.0f*frac));
				} else {
					current.setRotation(0);
					current.setScale(1.0f);
				}
				if (timeDiff > 2500) {
					isShown = false;
				}
			}
		}
	}
	
	public void showMessage(Message msg) {
		// The timer and visibility are set before the switch, so Hide turns visibility back off
		// while current keeps the last sprite.
		showStartTime = System.currentTimeMillis();
		isShown = true;	
		switch(msg) {
			case SuperMatch:
				current = superMatch;
				// Scale zero keeps the sprite invisible until update starts growing it.
				current.setScale(0f);
				current.setRotation(-180.0f);
				break;
			case PerfectMatch:
				current = perfectMatch;
				current.setScale(0f);
				current.setRotation(-180.0f);				
				break;
			case Awesome:
				current = awesome;
				current.setScale(0f);
				current.setRotation(-180.0f);
				break;
			case Amazing:
				current = amazing;
				current.setScale(0f);
				current.setRotation(-180.0f);
				break;
			case LevelComplete:
				current = levelComplete;
				current.setScale(1.0f);
				break;
			case ShowingHint:
				current = showingHint;
				current.setScale(1.0f);
				break;
			case Paused:
				current = paused;
				current.setScale(1.0f);
				break;
			case TimeUp:
				current = timesUp;
				current.setScale(1.0f);				
				break;
			case Hide:
				hide();
				break;
		}
		
		// message records Hide too, so after a hide request getMessageShown no longer reports the
		// earlier banner.
		message = msg;
	}
	
	public boolean isShowing() {
		return isShown;
	}
	
	public void hide() {
		isShown = false;
	}
	
	public Message getMessageShown() {
		return message;
	}
}
