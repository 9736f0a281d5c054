/*
 * Models one LED button drawn from a texture grid: the constructor cuts the unlit, lit, pressed
 * and glow regions, setColor moves the lit and pressed regions to the chosen color's cells and
 * sets the glow tint, and draw renders according to the current State. update, called each frame,
 * turns a Pressed LED into Pulsing after about 200 ms and advances a one-second triangle wave in
 * pulseFraction that the Pulsing glow uses. Positions use a top-left origin, which draw converts
 * using the screen height.
 */
package com.brinoria.idetic.items;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Led
{
	/**
	 * Length in ms of each half of the pulse wave; pulseSign flips once every PULSE_TIME.
	 */
	private static final long PULSE_TIME = 1000;
	private TextureRegion[] stateTextures;
	private TextureRegion glowSprite;
	private float x;
	private float y;
	private int nSize;
	private State state;
	private Color color;
	private com.badlogic.gdx.graphics.Color glowTint;
	private int glowOffset;
	/**
	 * Time the current press was first seen by update; 0 means no press is being timed.
	 */
	private long lastLedPressTime;
	private float pulseSign;
	private long pulseReversalTime;
	private float pulseFraction;

	public Led(final float xPos, final float yPos, final Texture texture, final int size)
	{
		stateTextures = new TextureRegion[3];
		x = xPos;
		y = yPos;
		glowTint = new com.badlogic.gdx.graphics.Color();
		stateTextures[0] = new TextureRegion(texture, 0, 0, size, size);
		stateTextures[1] = new TextureRegion(texture, size, 0, size, size);
		stateTextures[2] = new TextureRegion(texture, size * 2 , 0, size, size);
		// The glow cut is 1.2 times the LED size, taken from the fourth row, and glowOffset
		// centers it, e.g. size 40 gives a 48-pixel glow drawn 4 pixels up and to the left.
		glowSprite = new TextureRegion(texture, 0, size * 3, (int) (size * 1.2f), (int) (size * 1.2f));
		glowOffset = (int) ((size * 1.2f - size) / 2f);
		nSize = size;
		setColor(Color.Red);
		state = State.Unlit;
		lastLedPressTime = 0;
		pulseSign = 1f;
		pulseReversalTime = System.currentTimeMillis();
		pulseFraction = 0f;
	}
	
	public void setColor(final Color col)
	{
		// Each color uses a pair of adjacent cells for lit and pressed; NoColor matches no case,
		// so the current regions and tint are kept, yet it is still stored as color.
		switch(col)
		{
		case Red:
		{
			stateTextures[1].setRegionX(nSize);
			stateTextures[1].setRegionY(0);
			stateTextures[2].setRegionX(nSize * 2);
			stateTextures[2].setRegionY(0);
			glowTint.set(1f, 0.2f, 0.2f, 1f);
			break;
		}
		case Green:
		{
			stateTextures[1].setRegionX(nSize * 3);
			stateTextures[1].setRegionY(0);
			stateTextures[2].setRegionX(nSize * 4);
			stateTextures[2].setRegionY(0);
			glowTint.set(0f, 1f, 0f, 1f);
			break;
		}
		case Blue:
		{
			stateTextures[1].setRegionX(0);
			stateTextures[1].setRegionY(nSize);
			stateTextures[2].setRegionX(nSize);
			stateTextures[2].setRegionY(nSize);
			glowTint.set(0.5f, 0.6f, 1f, 1f);
			break;
		}
		case Yellow:
		{
			stateTextures[1].setRegionX(nSize * 2);
			stateTextures[1].setRegionY(nSize);
			stateTextures[2].setRegionX(nSize * 3);
			stateTextures[2].setRegionY(nSize);
			glowTint.set(1f, 1f, 0f, 1f);
			break;
		}
		case Cyan:
		{
			stateTextures[1].setRegionX(0);
			stateTextures[1].setRegionY(nSize * 2);
			stateTextures[2].setRegionX(nSize);
			stateTextures[2].setRegionY(nSize * 2);
			glowTint.set(0f, 1f, 1f, 1f);
			break;
		}
		case Purple:
		{
			stateTextures[1].setRegionX(nSize * 2);
			stateTextures[1].setRegionY(nSize * 2);
			stateTextures[2].setRegionX(nSize * 3);
			stateTextures[2].setRegionY(nSize * 2);
			glowTint.set(0.95f, 0.44f, 1f, 1f);
			break;
		}
		}
		color = col;
		// Sizes are reset after the move because setRegionX and setRegionY shift only the start
		// coordinate, which changes the region's width and height.
		stateTextures[1].setRegionWidth(nSize);
		stateTextures[1].setRegionHeight(nSize);
		stateTextures[2].setRegionWidth(nSize);
		stateTextures[2].setRegionHeight(nSize);
	}
	
	public Color getColor()
	{
		return color;
	}
	
	public void dispose() {}
	
	public void setState(final State newState)
	{
		state = newState;
	}
	
	public State getState() { return state; }
	
	public void update()
	{
		// The first update in Pressed stamps the time, and a later one more than 200 ms after it
		// switches to Pulsing and clears the stamp.
		if (0 == lastLedPressTime && State.Pressed == state) lastLedPressTime = System.currentTimeMillis();
		else if (State.Pressed == state && (System.currentTimeMillis() - lastLedPressTime) > 200)
		{
			state = State.Pulsing;
			lastLedPressTime = 0;
		}
		// After each PULSE_TIME the direction flips, so pulseFraction rises from 0 to 1 and then
		// falls back, e.g. 250 ms into a falling half gives 1 - 0.25 = 0.75.
		long timeDiff = System.currentTimeMillis() - pulseReversalTime;
		if (timeDiff > PULSE_TIME)
		{
			pulseReversalTime = System.currentTimeMillis();
			pulseSign = -pulseSign;
			timeDiff = 0;
		}
		pulseFraction = timeDiff / (float) PULSE_TIME;
		if (pulseSign < 0f)
		{
			pulseFraction = 1f - pulseFraction;
			if (pulseFraction < 0f) pulseFraction = 0f;
		}
		if (pulseFraction > 1f) pulseFraction = 1f;
	}
	
	/**
	 * Hit test on the size-by-size square in top-left-origin coordinates; the right and bottom
	 * edges are excluded.
	 */
	public boolean isInside(final int xPos, final int yPos)
	{
		return (xPos >= x && yPos >= y && xPos < (x + nSize) && yPos < (y + nSize));
	}
	
	public void draw(final SpriteBatch batch)
	{
		switch(state)
		{
		case Unlit:
			batch.draw(stateTextures[0], x, Gdx.app.getGraphics().getHeight() - y - nSize);
			break;
		case Lit:
			// Lit draws the glow both under and over the lit cell at fixed alphas 0.4 and 0.2,
			// then restores the tint alpha and the batch color so later draws are not tinted.
			glowTint.a = 0.4f;
			batch.setColor(glowTint);
			batch.draw(glowSprite, x - glowOffset, Gdx.app.getGraphics().getHeight() - y - nSize - glowOffset);
			batch.setColor(1f, 1f, 1f, 1f);
			batch.draw(stateTextures[1], x, Gdx.app.getGraphics().getHeight() - y - nSize);
			glowTint.a = 0.2f;
			batch.setColor(glowTint);
			batch.draw(glowSprite, x - glowOffset, Gdx.app.getGraphics().getHeight() - y - nSize - glowOffset);
			glowTint.a = 1f;
			batch.setColor(1f, 1f, 1f, 1f);
			break;
		case Pressed:
			batch.draw(stateTextures[2], x, Gdx.app.getGraphics().getHeight() - y - nSize);
			break;
		case Pulsing:
			// Pulsing scales both glow alphas with pulseFraction, from 0.4 to 1.0 under the cell
			// and from 0.2 to 1.0 over it.
			glowTint.a = (pulseFraction * 0.6f) + 0.4f;
			batch.setColor(glowTint);
			batch.draw(glowSprite, x - glowOffset, Gdx.app.getGraphics().getHeight() - y - nSize - glowOffset);
			batch.setColor(1f, 1f, 1f, 1f);
			batch.draw(stateTextures[1], x, Gdx.app.getGraphics().getHeight() - y - nSize);
			glowTint.a = (pulseFraction * 0.8f) + 0.2f;
			batch.setColor(glowTint);
			batch.draw(glowSprite, x - glowOffset, Gdx.app.getGraphics().getHeight() - y - nSize - glowOffset);
			glowTint.a = 1f;
			batch.setColor(1f, 1f, 1f, 1f);
			break;
		case UnlitColored:
			batch.setColor(0.4f, 0.4f, 0.4f, 1f);
			batch.draw(stateTextures[1], x, Gdx.app.getGraphics().getHeight() - y - nSize);
			batch.setColor(1f, 1f, 1f, 1f);
			break;
		default: break;
		}
	}
	
	public enum State
	{
		Disabled,
		Unlit,
		Lit,
		Pressed,
		Pulsing,
		UnlitColored;
		
		public static int getInt(final State s)
		{
			int i;
			switch(s)
			{
			case Disabled: { i = 0; break; }
			case Unlit: { i = 1; break; }
			case Lit: { i = 2; break; }
			case Pressed: { i = 3; break; }
			case Pulsing: { i = 4; break; }
			case UnlitColored: { i = 5; break; }
			default: { i = -1; break; }
			}
			return i;
		}
		
		/**
		 * Reverses getInt for 0 to 4; 5 and any other value give UnlitColored.
		 */
		public static State getState(final int i)
		{
			State state;
			switch(i)
			{
			case 0: { state = State.Disabled; break; }
			case 1: { state = State.Unlit; break; }
			case 2: { state = State.Lit; break; }
			case 3: { state = State.Pressed; break; }
			case 4: { state = State.Pulsing; break; }
			default: { state = State.UnlitColored; break; }
			}
			return state;
		}
	}
	
	public enum Color
	{
		Red,
		Green,
		Blue,
		Yellow,
		Cyan,
		Purple,
		NoColor;

		private static final List<Color> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
		private static final int SIZE = VALUES.size();
		private static final Random RANDOM = new Random();

		/**
		 * Picks uniformly among the first max colors, which includes NoColor when max equals SIZE;
		 * max above SIZE gives NoColor, and Random.nextInt throws for a max of zero or less.
		 */
		public static Color randomColor(final int max)
		{
			return ((max <= SIZE) ? VALUES.get(RANDOM.nextInt(max)) : NoColor);
		}
	}
}
