/*
 * Draws a framed message box: create builds a nine-piece border from the "window" texture and a
 * centered close button, show stores the text and makes the box visible, and draw and update act
 * only while it is visible. create must run before draw or update, because the sprites, font and
 * button are built only there.
 */
package com.brinoria.idetic.items;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brinoria.idetic.utils.ResourceManager;
import com.brinoria.idetic.utils.ScreenSize;

public class IdeticWindow
{
	private IdeticButton closeBtn;
	private boolean visible;
	private boolean showBtn;
	private String message;
	private BitmapFont helpFont;
	private Sprite topLeft;
	private Sprite top;
	private Sprite topRight;
	private Sprite left;
	private Sprite center;
	private Sprite bottomLeft;
	private Sprite bottom;
	private Sprite bottomRight;
	private Sprite right;
	/**
	 * Inset of the text from the frame edges, set by create to 5 for Medium and 10 for Large.
	 */
	protected int sideMargin;
	/**
	 * Extra left indent for the text that also shrinks the wrap width by the same amount, so the
	 * right edge of the text stays put.
	 */
	protected int xOffset;
	protected int x;
	protected int y;
	protected int w;
	protected int h;
	
	public IdeticWindow(final int xPos, final int yPos, final int width, final int height)
	{
		x = xPos;
		y = yPos;
		w = width;
		h = height;
		visible = false;
		xOffset = 0;
	}
	
	public void create(final ResourceManager resMgr, final ScreenSize size, IdeticButton.IdeticButtonHandler handler)
	{
		final Texture btnTex = resMgr.getTexture("closebtn");
		int btnWidth = 0;
		int btnHeight = 0;
		int btnMargin = 0;
		// Only Medium and Large are handled; any other ScreenSize leaves the button size, the
		// button margin and sideMargin at zero.
		switch(size)
		{
		case Medium:
		{
			btnWidth = 76;
			btnHeight = 43;
			btnMargin = 2;
			sideMargin = 5;
			break;
		}
		case Large:
		{
			btnWidth = 114;
			btnHeight = 64;
			btnMargin = 4;
			sideMargin = 10;
			break;
		}
		}
		// The button is centered horizontally on the window, e.g. w = 200 with the Medium 76-wide
		// button gives x + 62, and its y is counted down from the screen height. A null handler
		// falls back to CloseBtnHandler, which hides this window.
		closeBtn = new IdeticButton(btnTex, x + ((w - btnWidth) / 2), Gdx.app.getGraphics().getHeight() - y - btnHeight - btnMargin, btnWidth, btnHeight, 0, 0, ((handler == null) ? new CloseBtnHandler() : handler));
		helpFont = resMgr.getFont("help");
		helpFont.setColor(new Color(1f, 1f, 1f, 1f));
		final Texture winTex = resMgr.getTexture("window");
		// Corners are the 4x4 cuts at the texture's corners; the edges and center take 4x4 samples
		// from inside the texture and are stretched by setSize below to w - 8 or h - 8.
		topLeft = new Sprite(winTex, 0, 0, 4, 4);
		topRight = new Sprite(winTex, winTex.getWidth() - 4, 0, 4, 4);
		bottomLeft = new Sprite(winTex, 0, winTex.getHeight() - 4, 4, 4);
		bottomRight = new Sprite(winTex, winTex.getWidth() - 4, winTex.getHeight() - 4, 4, 4);
		center = new Sprite(winTex, 30, 30, 4, 4);
		top = new Sprite(winTex, 8, 0, 4, 4);
		left = new Sprite(winTex, 0, 8, 4, 4);
		bottom = new Sprite(winTex, 8, winTex.getHeight() - 4, 4, 4);
		right = new Sprite(winTex, winTex.getWidth() - 4, 8, 4, 4);
		center.setPosition(x + 4, y + 4);
		center.setSize(w - 8, h - 8);
		topLeft.setPosition(x, y + h - 4);
		top.setPosition(x + 4, y + h - 4);
		top.setSize(w - 8, 4);
		topRight.setPosition(x + w - 4, y + h - 4);
		left.setPosition(x, y + 4);
		left.setSize(4, h - 8);
		bottomLeft.setPosition(x, y);
		bottom.setPosition(x + 4, y);
		bottom.setSize(w - 8, 4);
		bottomRight.setPosition(x + w - 4, y);
		right.setPosition(x + w - 4, y + 4);
		right.setSize(4, h - 8);
		showBtn = true;
	}
	
	public void show(final String msg)
	{
		message = msg;
		visible = true;
	}
	
	public void hide()
	{
		visible = false;
	}
	
	public boolean isShown()
	{
		return visible;
	}
	
	public void draw(final SpriteBatch batch)
	{
		if (visible)
		{
			topLeft.draw(batch);
			top.draw(batch);
			topRight.draw(batch);
			left.draw(batch);
			bottomLeft.draw(batch);
			bottom.draw(batch);
			bottomRight.draw(batch);
			right.draw(batch);
			center.draw(batch);
			// Text starts at the top-left corner inside the margin and wraps to the inner width,
			// e.g. w = 200, Medium and xOffset 0 give 190.
			helpFont.drawWrapped(batch, message, x + sideMargin + xOffset, y + h - sideMargin, w - (2 * sideMargin) - xOffset, BitmapFont.HAlignment.LEFT);
			if (showBtn) closeBtn.draw(batch);
		}
	}
	
	public void update()
	{
		if (visible) closeBtn.update();
	}
	
	public void showButton(final boolean show)
	{
		showBtn = show;
	}
	
	/**
	 * Default close handler; only the release event acts, hiding the enclosing window.
	 */
	private class CloseBtnHandler implements IdeticButton.IdeticButtonHandler
	{
		public void onButtonTouched() {}
		public void onButtonDown() {}
		public void onButtonUp()
		{
			hide();
		}
	}
}
