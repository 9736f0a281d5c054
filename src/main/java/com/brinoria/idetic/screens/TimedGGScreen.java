/*
 * Runs a timed round of the groups game as a countdown. A new game picks the allotted time from
 * the level, each Waiting frame adds real elapsed milliseconds to config.timeElapsed, and passing
 * the limit moves to TimeUp, shows that message and posts the score. A tap on the TimeUp message
 * then ends and saves the game. draw shows the time left as mm:ss, and handleAchievements tracks
 * the five shortest rounds.
 */
package com.brinoria.idetic.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.utils.GameMessages;
import com.brinoria.idetic.utils.IdeticTimedCallback;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;

public class TimedGGScreen extends GroupsGameScreen {

	private BitmapFont ledFont;
	private SimpleDateFormat formatter;
	/**
	 * Wall-clock time of the last frame counted; -1 means the next Waiting frame starts the count,
	 * so that frame adds zero.
	 */
	private long prevFrameTime = System.currentTimeMillis();
	private long deltaTime = 0;
	private int ledXOffset,ledYOffset;
	private long allotedTime = 0;
	/**
	 * Five shortest elapsed times in milliseconds, kept ascending; the large start value lets any
	 * real time take a slot and keeps the sum high until five are recorded.
	 */
	private long arTimes[] = new long[5];
	
	public TimedGGScreen(ScreenSize size,
			IdeticTimedCallback callback) {
		super(size,callback);
		
		for (int i=0;i<5;i++) {
			arTimes[i] = 99999999;
		}
	}

	public void create(ResourceManager resMgr) {
		super.create(resMgr);
		
		ledFont = resMgr.getFont("led");
		// Formatting milliseconds in GMT makes the value read as a duration, so 95000 shows as
		// 01:35 with no local offset added.
		formatter = new SimpleDateFormat("mm:ss");
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		formatter.setCalendar(cal);		
		
		ledXOffset = Gdx.graphics.getWidth() - (int)(ledFont.getSpaceWidth()*10);
		ledYOffset = hud.getHeight() + (int)(ledFont.getXHeight()+ledFont.getAscent()+ledFont.getCapHeight()) + 5;
	}
	
	public void update() {
		
		// The state is read before super.update, so the switch acts on the state this frame began
		// in even if the base class changes it.
		State currState = getState();
		super.update();
		
		if(!isPaused()) {
			switch (currState) {
				
				case New:
		
					config.timeElapsed = 0;
					prevFrameTime = -1;
					deltaTime = 0;
											
					// Example: level 25 fails the first two tests and gets 140 seconds.
					if (getConfig().level <= 15) {
						allotedTime = 120*1000;
					} else if (getConfig().level <= 20) {
						allotedTime = 150*1000;
					} else if (getConfig().level <= 30) {
						allotedTime = 140*1000;
					} else if (getConfig().level <= 40) {
						allotedTime = 120*1000;
					} else if (getConfig().level <= 50) {
						allotedTime = 100*1000;
					} else if (getConfig().level <= 60) {
						allotedTime = 90*1000;
					} else if (getConfig().level <= 70) {
						allotedTime = 80*1000;
					} else if (getConfig().level <= 80) {
						allotedTime = 75*1000;
					} else if (getConfig().level <= 90) {
						allotedTime = 70*1000;
					} else {
						allotedTime = 60*1000;
					}
					
					break;
					
				case Waiting:
					
					long currentTime = System.currentTimeMillis();
					if (prevFrameTime == -1) {
						prevFrameTime = currentTime;
					}
					deltaTime = currentTime - prevFrameTime;					
					config.timeElapsed += deltaTime;
					prevFrameTime = currentTime;						
					
					// Game Over
					if (config.timeElapsed>allotedTime) {
						setState(State.TimeUp);						
						showMessage(GameMessages.Message.TimeUp);
						if (callback != null) {
							callback.postScore(config.points,"919147");
						}
					}	
									
					break;
					
				case TimeUp:
					
					// prevFrameTime stays at the frame when time ran out, so this keeps growing
					// and a tap only counts once the message has been up for over a second.
					deltaTime = System.currentTimeMillis() - prevFrameTime;
					if (getMessageShown() == GameMessages.Message.TimeUp) {
						if (deltaTime>1000) {
				    		if (Gdx.app.getInput().justTouched()) {
				    			showMessage(GameMessages.Message.Hide);
				    			config.gameOver = true;
				    			config.save();
				    			setActive(false);
				    		}
						}
					}				
	
					break;
			}
		}		
	}

	@Override
	protected void draw(SpriteBatch batch) {	
		// With 120 s allotted, the clock is green above 60 s left, yellow above 20 s, red above
		// zero, and white once time is up, clamped to 00:00.
		long timeDiff = allotedTime - config.timeElapsed;
		ledFont.setColor(0, 1, 0,1);
		if (timeDiff > allotedTime/2) {
			ledFont.setColor(0, 1, 0,1);
		} else if (timeDiff > 20000) {
			ledFont.setColor(1, 1, 0,1);
		} else if (timeDiff > 0) {
			ledFont.setColor(1, 0, 0, 1);
		} else if (timeDiff <= 0) {
			ledFont.setColor(1, 1, 1, 1);
			timeDiff = 0;
		}
		
		ledFont.draw(batch, formatter.format(timeDiff), ledXOffset, ledYOffset);
	}
	
	public void newGame(String playerName) {
		super.newGame(playerName);		
    	config.gameType = 1;
		config.gameOver = false;
		
		config.save();
	}
	
	public void pause() {
		super.pause();		
	}
	
	public void unPause() {
		super.unPause();
		// Restarting the frame clock from now keeps the paused interval out of timeElapsed.
		prevFrameTime = System.currentTimeMillis();
	}
	
	protected void handleAchievements() {
		super.handleAchievements();
		if (callback != null) {
			//based on best times
			long best5Time = 0;
			int i;
			// The slots stay sorted: the new time goes before the first longer one, which moves
			// down with the rest, and the longest drops off.
			for (i=0;i<5;i++) {
				if (config.timeElapsed < arTimes[i]) {
					System.arraycopy(arTimes, i, arTimes, i+1, 4-i);
					arTimes[i] = config.timeElapsed;
					break;
				}
			}
			for (i=0;i<5;i++) {
				best5Time += arTimes[i];
			}
			// The five best must sum to under 300000 ms, an average below one minute per round.
			if(best5Time < 5*60*1000) {
				callback.unlockAchivement("1251252");
			}
		}
	}
}
