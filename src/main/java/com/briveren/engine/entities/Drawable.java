package com.briveren.engine.entities;

import com.briveren.engine.spritemodifiers.SpriteModifier;
import com.briveren.engine.util.Debug;

import javax.microedition.khronos.opengles.GL10;

/**
 * An object that may be rendered via the Render class. A good example of This class being extended
 * would be a sprite.
 *
 */
public abstract class Drawable
{
	/**
	 * Three modifier slots, valid indices 0 to 2.
	 */
	public static final int MAX_MODIFIERS = 3;
	protected SpriteModifier[] mModifierArr = new SpriteModifier[MAX_MODIFIERS];
	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	/**
	 * Tint defaults to opaque white, which leaves the texture colours unchanged.
	 */
	protected float mAlpha = 1f;
	protected boolean mRemoved;
	/** The layer value for this image. Set low for images in the background, high for HUD elements. */
	public int mLayerId = 0;
	
	/*
	 * Modifier processing variables
	 */
	private int scanIndex;
	private int freeSlot;
	private int modifierIndex;
	
	/** Sets the draw layer level for this object. */
	public final void setLayerId(int layerId) 
	{
		mLayerId = layerId;
	}
	
	/** Returns the current draw level for this object. */
	public final int getLayerId() { return mLayerId; }

	/**
	 * Set the colors for the red, green, blue and alpha channels. 
	 * @param r Red
	 * @param g Green
	 * @param b Blue
	 * @param a Alpha
	 */
	public final void setColor(float r, float g, float b, float a)
	{
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
	}

	/** Sets all color values based on an array of RGBA data. */
	public final void setColor(float[] rgba)
	{
		// rgba needs at least four elements, in the order red, green, blue, alpha.
		mRed = rgba[0];
		mGreen = rgba[1];
		mBlue = rgba[2];
		mAlpha = rgba[3];
	}
	
	/**
	 * Sets the red, green, blue values for this sprite. This is not the pixel color, but the
	 * background tint color. For full RGBA control, call setColor(). 
	 * @param r Red tint, 0.0 to 1.0.
	 * @param g Green tint, 0.0 to 1.0.
	 * @param b Blue tint, 0.0 to 1.0.
	 */
	public final void setRGB(float r, float g, float b)
	{
		mRed = r;
		mGreen = g;
		mBlue = b;
	}
	
	public final void setRed(float r)
	{
		mRed = r;
	}
	
	public final void setGreen(float g)
	{
		mGreen = g;
	}
	
	public final void setBlue(float b)
	{
		mBlue = b;
	}
	
	public final void setAlpha(float a)
	{
		mAlpha = a;
	}
	
	public final float getRed() { return mRed; }
	public final float getGreen() { return mGreen; }
	public final float getBlue() { return mBlue; }
	public final float getAlpha() { return mAlpha; }
	
	/**
	 * Resets the tint color to opaque white.
	 */
	public final void resetColor()
	{
		mRed = 1f;
		mGreen = 1f;
		mBlue = 1f;
		mAlpha = 1f;
	}
	
	/** 
	 * Returns true once this object has been marked for removal.
	 */
	public final boolean isRemoved() 
	{ 
		return mRemoved; 
	}
	
	/** Marks this object for removal. */
	public final void markForRemoval() 
	{ 
		mRemoved = true; 
	}
	
	/**
	 * Attaches a text modifier to a slot on the object. Valid slots are 0 to 2.
	 * @param modifier A text modifier.
	 */
	public final void addModifier(SpriteModifier modifier)
	{
		// scan the array for unique instance of this modifier
		freeSlot = -1;
		// The scan keeps going after an empty slot, so the highest empty slot is used. -1 means no
		// empty slot and -2 means a modifier of the same class is already present.
		for (scanIndex = 0; scanIndex < MAX_MODIFIERS; scanIndex++)
		{
			if (mModifierArr[scanIndex] == null)
			{
				freeSlot = scanIndex;
			}
			else if (mModifierArr[scanIndex].getClass() == modifier.getClass())
			{
				freeSlot = -2; // invalidate if modifier already exists
				break;
			}

		}
		
		if (freeSlot == -1)
		{
			// A refused modifier is only logged; it is neither stored nor checked in.
			Debug.print("TOO MANY TEXT MODIFIERS");
		}
		else if (freeSlot == -2)
		{
			Debug.print("Duplicate modifier: " + modifier.getClass());
		}
		else
		{
			mModifierArr[freeSlot] = modifier;
		}
		
	}
	
	/**
	 * Executes all of the modifiers added to this object. Call this once per frame prior to rendering
	 * to process all the elements in the modifier array and run their effects. 
	 */
	public final void executeModifiers()
	{
		// Modifiers run in slot order, not in the order they were added.
		for (modifierIndex = 0; modifierIndex < MAX_MODIFIERS; modifierIndex++)
		{
			if (mModifierArr[modifierIndex] != null)
			{
				mModifierArr[modifierIndex].execute();
			}
		}
	}
	
	/**
	 * Removes a specific instance of a modifier.
	 * @param m
	 */
	public final void removeModifier(SpriteModifier m)
	{
		for (scanIndex = 0; scanIndex < MAX_MODIFIERS; scanIndex++)
		{
			// match object references to see if they're one and the same
			if (mModifierArr[scanIndex] != null && mModifierArr[scanIndex].equals(m))
			{
				mModifierArr[scanIndex].checkIn();
				mModifierArr[scanIndex] = null;
			}
		}
	}
	
	/**
	 * Removes all modifiers from an object.
	 */
	public final void removeAllModifiers()
	{
		for (scanIndex = 0; scanIndex < MAX_MODIFIERS; scanIndex++)
		{
			if (mModifierArr[scanIndex] != null)
			{
				mModifierArr[scanIndex].checkIn();
				mModifierArr[scanIndex] = null;
			}
		}
	}
	
	/** Renders this object. */
	public abstract void drawFrame(GL10 gl);
	public abstract float getWidth();
	public abstract float getHeight();
	/** Call this each loop to keep the displayed object in sync with simulation updates. */
	public abstract void updateMovement(long interval);
	public abstract void kill();
	public abstract void setX(float x);
	public abstract void setY(float y);
	public abstract void setXY(float x, float y);
	public abstract void setVisible(boolean _visible);
	public abstract boolean isVisible();
	public abstract void setScaleX(float scaleX);
	public abstract void setScaleY(float scaleY);
	public abstract void setScale(float scaleX, float scaleY);
	public abstract float getScaleX();
	public abstract float getScaleY();
}
