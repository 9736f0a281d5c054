/*
 * Screen button with normal, pressed and disabled looks; each frame update polls input and fires
 * handler callbacks on state changes, and draw picks the region for the current state. Positions
 * are measured from the top-left, matching input coordinates, and draw converts them to the
 * batch's bottom-up y.
 */
package com.brinoria.idetic.items;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class IdeticButton {
	
	/**
	 * update calls onButtonDown on press, then onButtonUp followed by onButtonTouched on release;
	 * toggled buttons also get onButtonTouched on press.
	 */
	public interface IdeticButtonHandler {
		public void onButtonTouched();
		public void onButtonDown();
		public void onButtonUp();
	}
	
	public enum State {
		Normal, Pressed, Disabled 
	}

	private IdeticButtonHandler handler;
	int x;
	int y;
	int w;
	int h;
	private final TextureRegion activeTex;
	private final TextureRegion pressedTex;
	private final TextureRegion disabledTex;
	private State state;
	boolean isToggledBtn;
	long lastPressTime;
	
	/**
	 * Regions come from one texture: pressed sits w to the right of the active one and disabled h
	 * below it, e.g. w 52 and h 45 at (0,0) give pressed at (52,0) and disabled at (0,45).
	 */
	public IdeticButton(Texture tex, int xx, int yy, int ww, int hh, int txx, int tyy, IdeticButtonHandler btnHandler) {
		x = xx;
		y = yy;
		w = ww;
		h = hh;
		activeTex = new TextureRegion(tex, txx, tyy, w, h);
		pressedTex = new TextureRegion(tex, txx + w, tyy, w, h);
		disabledTex = new TextureRegion(tex, txx, tyy + h, w, h);
		isToggledBtn = false;
		lastPressTime = 0;
		
		handler = btnHandler;
		state = State.Normal;
	}
	
	public IdeticButton(TextureRegion texActive, TextureRegion texPressed, TextureRegion texDisabled, 
													int xx, int yy, int ww, int hh, int txx, int tyy, IdeticButtonHandler btnHandler) {
		x = xx;
		y = yy;
		w = ww;
		h = hh;
		activeTex = texActive;
		pressedTex = texPressed;
		disabledTex = texDisabled;
		isToggledBtn = false;
		lastPressTime = 0;
		
		handler = btnHandler;
		state = State.Normal;
	}
	
	public void setToggledButton(boolean toggled) {
	    isToggledBtn = toggled;
	}
	
	public boolean isToggledButton() {
	    return isToggledBtn;
	}
	
	public void update() {
		
		Input input = Gdx.app.getInput();
		
		switch(state) {
			case Normal:
				// justTouched is true only on the frame the touch starts, so a held finger presses
				// once.
				if (input.justTouched()) {
					if (isInside(input.getX(), input.getY())) {
						state = State.Pressed;
						lastPressTime = System.currentTimeMillis();
						// handler is called unchecked, so it must be non-null for any button that
						// can be touched.
						handler.onButtonDown();
						if (isToggledBtn) {
						    handler.onButtonTouched();
						}
					}
				}
				break;
			case Pressed:
				// plain buttons release after 200 ms, toggled ones on the next touch
				if ((!isToggledBtn &&
				                      System.currentTimeMillis() - lastPressTime > 200) ||
						 (isToggledBtn && input.justTouched() && isInside(input.getX(), input.getY()))) {
					state = State.Normal;
					lastPressTime = 0;
					handler.onButtonUp();
					handler.onButtonTouched();
				}
				break;
			// Disabled ignores input until setState changes it.
			case Disabled:
				break;
		}
	}
	
	public void draw(SpriteBatch batch) {
		
		switch(state) {
			case Normal:
				batch.draw(activeTex, x, Gdx.app.getGraphics().getHeight() - y - h);
				break;
			case Pressed:
				batch.draw(pressedTex, x, Gdx.app.getGraphics().getHeight() - y - h);
				break;
			case Disabled:
				batch.draw(disabledTex, x, Gdx.app.getGraphics().getHeight() - y - h);
				break;
		}
	}
	
	public State getState() {
		return state;
	}
	public void setState(State s) {
		state = s;
	}
	
	/**
	 * Half-open bounds: with x 0 and w 52, 0 through 51 are inside.
	 */
	public boolean isInside(int xx, int yy) {
		return (xx >= x && yy >= y && 
				xx < x + w && yy < y + h);
	}

	public void dispose() {
	}

	public void setXPos(int xx) {
		x = xx;
	}
	
	public int getXPos() {
		return x;
	}

	public void setYPos(int yy) {
		y = yy;
	}
	
	public int getYPos() {
		return y;
	}
	
}
