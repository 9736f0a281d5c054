/*
 * Window with a logo drawn at its left edge, centred vertically; create pushes the window's
 * content right by the logo width plus the side margin and always passes null for the back
 * handler.
 */
package com.brinoria.idetic.items;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

public class AchievementsWindow extends IdeticWindow {
	
	private Sprite openfeintLogo;

	public AchievementsWindow(int xx, int yy, int ww, int hh) {
		super(xx, yy, ww, hh);
	}

	@Override
	public void create(ResourceManager resMgr, ScreenSize scrSize, IdeticButton.IdeticButtonHandler backBtnHandler) {
		super.create(resMgr, scrSize, null);
		
		openfeintLogo = new Sprite(resMgr.getTexture("openfeint"));
		xOffset = (int) openfeintLogo.getWidth() + sideMargin;
		// e.g. h 60 and a 40-high logo place it 10 from y.
		openfeintLogo.setPosition(x + sideMargin, y + (h - (int) openfeintLogo.getHeight()) / 2);
	}

	@Override
	public void draw(SpriteBatch batch) {
		super.draw(batch);

		if (isShown())
			openfeintLogo.draw(batch);
	}
}
