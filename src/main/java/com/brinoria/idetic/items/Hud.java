/*
 * Bottom-row heads-up display cut from one "gamebuttons" texture: back button, points panel, then
 * pause, hint and help buttons, sized by screen size. update polls the buttons unless paused and
 * eases the shown score toward the real one; draw renders the row with the score over the panel.
 */
package com.brinoria.idetic.items;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.items.IdeticButton.IdeticButtonHandler;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

import java.text.DecimalFormat;

public class Hud {

	private BitmapFont hudFont;
	private IdeticButton backBtn;
	private IdeticButton pauseBtn;
	private IdeticButton hintBtn;
	private IdeticButton helpBtn;
	/**
	 * Score currently shown; lags behind the points passed to update.
	 */
	private long displayedPoints;
	private Sprite pointsDisp;
	private DecimalFormat formatter;
	private int xPointsDisp;
	private int yPointsDisp;
	private int height;
	private ScreenSize screenSize;
	private boolean pausedFlag;

	public Hud(ScreenSize scrSize) {
		screenSize = scrSize;
	}

	public void create(ResourceManager resMgr, IdeticButtonHandler backBtnHandler, IdeticButtonHandler pauseBtnHandler,
			IdeticButtonHandler hintBtnHandler, IdeticButtonHandler helpBtnHandler, long points) {

		Texture btnTex = resMgr.getTexture("gamebuttons");
		int btnWidth = 0;
		int btnHeight = 0;
		int ptsDispWidth = 0;
		int pointsDispMargin = 0;
		
		// Small matches no case, so every size stays zero.
		switch (screenSize) {
		case Medium:
			btnWidth = 52;
			btnHeight = 45;
			ptsDispWidth = 113;
			pointsDispMargin = 10;
			break;
		case Large:
			btnWidth = 78;
			btnHeight = 67;
			ptsDispWidth = 170;
			pointsDispMargin = 16;
			break;
		default:
			break;
		}

		// Buttons take y measured from the top, so this puts the row on the bottom edge, matching
		// the panel at GL y 0.
		int yPos = Gdx.app.getGraphics().getHeight() - btnHeight;

		backBtn = new IdeticButton(btnTex, 0, yPos, btnWidth, btnHeight, 0, 0, backBtnHandler);
		// Left to right on Medium: back at 0, panel at 52, pause at 165, hint at 217, help at 269.
		pauseBtn = new IdeticButton(btnTex, btnWidth + ptsDispWidth, yPos, btnWidth, btnHeight, 0, btnHeight,
				pauseBtnHandler);
		hintBtn = new IdeticButton(btnTex, btnWidth + ptsDispWidth + btnWidth, yPos, btnWidth, btnHeight, btnWidth * 2,
				0, hintBtnHandler);
		helpBtn = new IdeticButton(btnTex, btnWidth + ptsDispWidth + btnWidth + btnWidth, yPos, btnWidth, btnHeight,
				btnWidth * 2, btnHeight, helpBtnHandler);

		pointsDisp = new Sprite(btnTex, 0, btnHeight * 2, ptsDispWidth, btnHeight);
		pointsDisp.setPosition(btnWidth, 0);

		hudFont = resMgr.getFont("hud");

		displayedPoints = points;
		// Groups thousands in the default locale, e.g. 1234567 as 1,234,567.
		formatter = new DecimalFormat("#,###,###");

		xPointsDisp = btnWidth + pointsDispMargin;
		yPointsDisp = btnHeight - (int) ((hudFont.getAscent() + hudFont.getCapHeight() + pointsDispMargin) / 2.0F);
		height = btnHeight; 
		pausedFlag = false;
	}

	public void draw(SpriteBatch batch) {
		backBtn.draw(batch);
		pointsDisp.draw(batch);
		pauseBtn.draw(batch);
		hintBtn.draw(batch);
		helpBtn.draw(batch);
		hudFont.draw(batch, formatter.format(displayedPoints), xPointsDisp, yPointsDisp);
	}

	public void update(long points) {
		// Pausing stops button polling only; the score keeps moving.
		if (!pausedFlag) {
			backBtn.update();
			pauseBtn.update();
			hintBtn.update();
			helpBtn.update();
		}
		
		if (points != displayedPoints) {
			// move the displayed score towards the real one, at least one point per frame
			float totalIncrement = points - displayedPoints;
			float increment = Gdx.app.getGraphics().getDeltaTime() * totalIncrement * 3F;
			if (increment > 0 && increment > totalIncrement) {
				increment = totalIncrement;
			} else if (increment > 0 && increment < 1) {
				increment = 1.0F;
			} else if (increment < 0 && increment < totalIncrement) {
				increment = totalIncrement;
			} else if (increment < 0 && increment > -1) {
				increment = -1.0F;
			}
			// The cast truncates toward zero.
			displayedPoints += (long) increment;
		}
	}

	public void dispose() {
		backBtn.dispose();
		pauseBtn.dispose();
		hintBtn.dispose();
		helpBtn.dispose();
	}

	public int getHeight() {
		return height;
	}

	public void setPause(boolean paused) {
		pausedFlag = paused;
	}

	public boolean isPaused() {
		return pausedFlag;
	}

}
