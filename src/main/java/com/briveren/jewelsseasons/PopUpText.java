/*
 * Shows floating text pop-ups. Each show call takes a colored text and a black shadow text from
 * two pools, and attaches modifiers to them: the text gets a brightening flash plus a
 * fade-and-scale modifier, and the shadow gets its own fade-and-scale. The pools create texts with
 * the current mFont and add them to the engine on layer 7 (text) or 6 (shadow) at creation.
 * Removing a text clears it and takes it off its layer. setFont and clean empty both text pools.
 * The modifier pools have empty remove hooks.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.Text;
import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.entities.ObjectPool;
import com.briveren.engine.spritemodifiers.FadeOutAndScaleTo;
import com.briveren.engine.spritemodifiers.SpriteModifier;

public class PopUpText {
	private ObjectPool<Text> mPoolText;
	private ObjectPool<Text> mPoolTextShadow;
	private ObjectPool<SpriteModifier> mPointModPool;
	private ObjectPool<SpriteModifier> mFlashModPool;

	public static final byte TYPE_SCORE = 1;
	public static final byte TYPE_MESSAGE = 2;

	private static final String DEF_TEXT = "100";

	public static final int TEXT_LAYER = 7;
	public static final int TEXT_SHADOW_LAYER = 6;

	private Font mFont;

	public PopUpText(Font font, boolean shadow) {
		mFont = font;

		mPoolText = new ObjectPool<Text>() {
			@Override
			protected Text create(int i) {
				Text text = new Text(DEF_TEXT, mFont, 0, 0, Text.ANCHOR_CENTER);
				text.setPool(this);
				// The sprite is registered with the engine when the pool first creates it, not on
				// each checkout, so it stays on its layer until removed from the pool.
				Engine.getInstance().addSprite(text, TEXT_LAYER);
				return text;
			}

			@Override
			public void onObjectRemove(Text object) {
				object.clear();
				Engine.getInstance().removeSprite(object, TEXT_LAYER);
			}
		};

		mPoolTextShadow = new ObjectPool<Text>() {
			@Override
			protected Text create(int i) {
				Text text = new Text(DEF_TEXT, mFont, 0, 0, Text.ANCHOR_CENTER);
				text.setPool(this);
				Engine.getInstance().addSprite(text, TEXT_SHADOW_LAYER);
				return text;
			}

			@Override
			public void onObjectRemove(Text object) {
				object.clear();
				Engine.getInstance().removeSprite(object, TEXT_SHADOW_LAYER);
			}
		};

		mPointModPool = new ObjectPool<SpriteModifier>() {

			@Override
			protected SpriteModifier create(int i) {
				final FadeOutAndScaleTo mod = new FadeOutAndScaleTo(500, null);
				mod.setPool(this);
				return mod;
			}

			@Override
			public void onObjectRemove(SpriteModifier object) {
			}
		};

		mFlashModPool = new ObjectPool<SpriteModifier>() {

			@Override
			protected SpriteModifier create(int i) {
				Flash mod = new Flash();
				mod.setPool(this);
				return mod;
			}

			@Override
			public void onObjectRemove(SpriteModifier object) {
			}
		};
	}

	/**
	 * rgba needs at least four entries. y is treated as the vertical center, so the text is raised
	 * by half the font height: font height 40 at y 300 draws at 280.
	 */
	protected void show(int x, int y, String string, int timeToFadeOut, float[] rgba, byte type) {
		Text text = mPoolText.checkOut(3);
		text.revive();
		text.setTextAndColor(string, rgba[0], rgba[1], rgba[2], rgba[3]);
		text.setXY(x, y - (text.mFont.getFontHeight() >> 1));

		SpriteModifier flashMod = mFlashModPool.checkOut(0);
		flashMod.revive();
		text.addModifier(flashMod);

		SpriteModifier textPointMod = mPointModPool.checkOut(0);
		textPointMod.revive();
		text.addModifier(textPointMod);
		// Starts both attached modifiers, the flash and the fade-and-scale.
		text.executeModifiers();

		Text shadow = mPoolTextShadow.checkOut(3);
		shadow.revive();
		shadow.setTextAndColor(string, 0f, 0f, 0f, 1f);
		// The shadow uses the main text's font height so both line up, and is then shifted 4 units
		// further along y.
		shadow.setXY(x, y - (text.mFont.getFontHeight() >> 1) + 4);

		SpriteModifier shadowPointMod = mPointModPool.checkOut(0);
		shadowPointMod.revive();
		shadow.addModifier(shadowPointMod);
		shadow.executeModifiers();
	}

	/**
	 * Emptying the pools forces later checkouts to create new texts, which read the new mFont in
	 * create.
	 */
	public void setFont(Font font) {
		mFont = font;
		mPoolText.removeAll();
		mPoolTextShadow.removeAll();
	}

	public void clean() {
		mPoolText.removeAll();
		mPoolTextShadow.removeAll();
	}

	/**
	 * Modifier that brightens the sprite's color for 800 ms along a rise-and-fall ramp, then
	 * restores the color it captured.
	 */
	class Flash extends SpriteModifier {
		private long _flashStartTime;
		private int _flashLength;
		private float mColor;
		private float[] rgb = new float[3];

		@Override
		public void execute() {
			super.execute();
			// Recording the start time here is what begins the flash; onUpdate measures elapsed
			// time from it.
			mExecute = true;
			_flashStartTime = Engine.getTime();
			_flashLength = 800;
		}

		@Override
		public void onUpdate(DynamicObject sprite, long elapsedTime) {
			if (mExecute) {
				// -1 marks that the original color has not been captured yet
				if (rgb[0] == -1) {
					rgb[0] = sprite.getRed();
					rgb[1] = sprite.getGreen();
					rgb[2] = sprite.getBlue();
				}

				// Once 800 ms have passed, the captured color is restored at full alpha and the
				// flash stops.
				if (Engine.getTime() - _flashStartTime >= _flashLength) {
					sprite.setColor(rgb[0], rgb[1], rgb[2], 1);
					mExecute = false;
				} else {
					final float duration = Engine._time - _flashStartTime;
					// fx runs from -0.5 to 0.5 over the flash, so the added brightness rises from
					// 0 to 0.8 at 400 ms and falls back to 0. For example, at 200 ms fx is -0.25
					// and the sprite gets +0.4 on each channel.
					final float fx = (duration - _flashLength / 2f) / _flashLength;

					mColor = (1 - Math.abs(fx) * 2) * 1f * 0.8f;
					sprite.setColor(rgb[0] + mColor, rgb[1] + mColor, rgb[2] + mColor, 1);
				}
			}

		}

		@Override
		public void revive() {
			super.revive();
			// Resetting the sentinel makes the next update capture the sprite's current color
			// before brightening it.
			rgb[0] = -1;
		}
	}
}
