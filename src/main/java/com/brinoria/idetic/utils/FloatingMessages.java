/*
 * Shows one piece of text at a time for 2.5 seconds. update, called each frame, hides it when the
 * time is up, moves a moving message up and to the left at a speed that falls off as it ages, and
 * fades it out over the second half. draw renders it at the current alpha.
 */
package com.brinoria.idetic.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.Random;

public class FloatingMessages {

	private BitmapFont font;
	private String message;
	private boolean show;
	private long displayTime;
	private long halfDisplayTime;
	private long startTime;
	private int x,y;
	private Random gen;
	private int xOffset,yOffset;
	private float alpha;	
	private long prevTime;
	private boolean moving;
	
	public void create(ResourceManager resMgr) {
		font = resMgr.getFont("floating");
		x=y=0;
		show = false;
		displayTime = 2500;
		halfDisplayTime = displayTime/2;
		startTime = 0;		
		gen = new Random();
		prevTime = 0;
		moving = true;
	}
	
	public void showMessage(String msg,int posX, int posY) {
		message = msg;
		show = true;
		x=posX;
		y=posY;
		startTime = System.currentTimeMillis();
		prevTime = startTime;
		xOffset=-1;
		yOffset=1;		
		alpha = 1.0f;
		moving = true;
	}
	
	public void showStaticMessage(String msg,int posX, int posY) {
		message = msg;
		show = true;
		x=posX;
		y=posY;
		startTime = System.currentTimeMillis();
		prevTime = startTime;		
		xOffset=-1;
		yOffset=1;		
		alpha = 1.0f;
		moving = false;
	}
	
	public void hide() {
		show = false;
	}
	
	public boolean isShown() {
		return show;
	}
	
	public void update() {
		if (show) {
			long currentTime = System.currentTimeMillis();
			long timeDiff = currentTime - startTime;
			float decl;
			if (timeDiff > displayTime) {
				hide();
			} else {
				if (moving) {
					long deltaTime = currentTime - prevTime;
					// Example: 500 ms in, decl is 0.8, so a 16 ms frame moves 16*0.2*0.8 = 2.56,
					// cut to 2 pixels.
					decl =  1.0f-((float)timeDiff/displayTime);
					x+=(int)(xOffset*deltaTime*0.2f*decl);
					y+=(int)(yOffset*deltaTime*0.2f*decl);					
				}
				if (timeDiff > halfDisplayTime) {
					// Example: at 1875 ms alpha is 1 - 625/1250 = 0.5, reaching 0 at the 2500 ms
					// limit.
					alpha = 1.0f - (float)(timeDiff - halfDisplayTime) / halfDisplayTime;
				}
			}
			prevTime = currentTime;
		}
	}
	
	public void draw(SpriteBatch b) {
		if (show) {
			font.setColor(1, 1, 1, alpha);
			font.drawMultiLine(b, message, x, y, Gdx.app.getGraphics().getWidth() - x,BitmapFont.HAlignment.CENTER);
		}
	}	
}
