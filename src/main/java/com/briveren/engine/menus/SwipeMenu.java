/*
 * Shows menu objects as a horizontal carousel with one item per tile of 360. Every item is drawn
 * at its mDefX plus a shared xShift that is 0 or below. A touch-down locks the frame loop, a move
 * drags all items by the finger's distance, and a release either counts as a tap on an object or
 * starts a fling. A tap is a move of at most 20; a fling sets speed to 1600 in the direction of
 * the drag. Once unlocked, onMenuLoop moves a flung row until it crosses a snap point (a multiple
 * of tileW) or a bound. With no speed it eases the row onto the nearest snap point. When the row
 * is aligned, the filled dot is placed over the current item's empty dot, which is hidden. show
 * builds a row of dots, one per object, and removeObjects removes them together with the title.
 */
package com.briveren.engine.menus;

import android.view.MotionEvent;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.GameActivity;
import com.briveren.engine.Layer;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;

import java.util.ArrayList;

public class SwipeMenu extends Menu {
	private Text mTextTitle, mTextTitleShadow;
	private final ArrayList<Sprite> mNavigationDots = new ArrayList<Sprite>();
	/**
	 * Multiplied by loopT / 1000 each frame, so loopT is read as milliseconds; at a loopT of 16 a
	 * step is 25.6.
	 */
	public static final int SPEED = 1600; // in px/sec

	/**
	 * Width of one item slot, and so the spacing of snap points. tileW_half is computed once, as
	 * 180.
	 */
	private int tileW = 360;
	private int tileW_half = tileW>>1;
	public static final int MIN_DISTANCE = 20;

	/**
	 * X position at touch-down; deltaX and the drag shift are measured from it.
	 */
	private int touchDownX;
	/**
	 * True between touch-down and release. While it is set, onMenuLoop moves nothing, so the drag
	 * and the loop do not both move the items.
	 */
	private boolean mLocked;
	/**
	 * Signed fling speed: positive raises xShift and moves items right. Zero means the loop eases
	 * onto a snap point instead.
	 */
	private float speed;

	private int mDotWidth;
	private int mDotStartX;
	private float step;

	/**
	 * currXShift is the shift during a drag and xShift is the committed shift. On release xShift
	 * takes the value of currXShift.
	 */
	private int currXShift = 0;
	private int xShift = 0;	
	private int snapOffset = 0;
	private Texture mTxDotEmpty, mTxDotFilled;
	private Sprite mStDotFilled;

	private static int NUM_OF_ITEMS = 3;
	public static final int SPACE_BETWEEN_ITEMS_40 = 40;

	public SwipeMenu(GameActivity gameActivity, Texture txDotEmpty, Texture txDotFilled) {
		super(gameActivity);

		mTxDotEmpty = txDotEmpty;
		mTxDotFilled = txDotFilled;

		// A single filled dot shared by every item; onMenuLoop moves it to the current item.
		mStDotFilled = new Sprite(txDotFilled);
		mStDotFilled.scaleToRealAspect();
		mStDotFilled.revive();

	}

	public void setTitle(String title, Font font) {
		// The first call creates the title at y 60 and a half-transparent black shadow at y 64.
		// Later calls only change the text of both.
		if (mTextTitle == null) {
			mTextTitle = new Text(title, font, Engine._fixedHalfWidth, 60, Text.ANCHOR_CENTER);
			mTextTitleShadow = new Text(title, font, Engine._fixedHalfWidth, 64, Text.ANCHOR_CENTER);
			mTextTitleShadow.setColor(0, 0, 0, 0.5f);
			mTextTitleShadow.scaleToRealAspect();
			mTextTitle.scaleToRealAspect();
		} else {
			mTextTitle.setText(title);
			mTextTitleShadow.setText(title);
			mTextTitleShadow.setColor(0, 0, 0, 0.5f);
			mTextTitleShadow.scaleToRealAspect();
			mTextTitle.scaleToRealAspect();
		}
	}

	@Override
	public void removeObjects() {
		if (mTextTitle != null) {
			Engine.getInstance().removeSprite(mTextTitle, Layer.LAYER_MENU);
			Engine.getInstance().removeSprite(mTextTitleShadow, Layer.LAYER_MENU);
		}

		Engine.getInstance().removeSprite(mStDotFilled, Layer.LAYER_MENU);

		for (Sprite sprite : mNavigationDots) {
			Engine.getInstance().removeSprite(sprite, Layer.LAYER_MENU);
		}
		// Clearing the list lets the next show build a new set without keeping the old dots.
		mNavigationDots.clear();

		super.removeObjects();
	}

	@Override
	public void show() {
		if (mTextTitle != null) {
			mTextTitle.revive();
			Engine.getInstance().addSprite(mTextTitle, Layer.LAYER_MENU);

			mTextTitleShadow.revive();
			Engine.getInstance().addSprite(mTextTitleShadow, Layer.LAYER_MENU);
		}

		final int dotNum = getMenuObjectCount();
		mDotWidth = mTxDotEmpty.getWidth();

		// n dots with n - 1 gaps, each a dot wide: 3 dots 20 wide give 100, so a fixed width of
		// 720 starts the row at 310.
		int dotTotalWidth = (dotNum + dotNum - 1) * mDotWidth;

		int x = (Engine._fixedWidth - dotTotalWidth) / 2;
		mDotStartX = x;

		mStDotFilled.revive();
		// The filled dot starts on the first item's dot.
		mStDotFilled.setXY(x, 100.0f);
		Engine.getInstance().addSprite(mStDotFilled, Layer.LAYER_MENU);

		for (int i = 0; i < dotNum; i++) {
			Sprite sp = new Sprite(x, 100.0f, mTxDotEmpty);
			// Dots are spaced two dot widths apart.
			x += mDotWidth + mDotWidth;
			mNavigationDots.add(sp);
			sp.revive();
			sp.scaleToRealAspect();
			Engine.getInstance().addSprite(sp, Layer.LAYER_MENU);
		}
		super.show();
	}

	@Override
	public void onMenuLoop(long loopT) {
		// The base class handles any pending close, next or back and runs each object's loop
		// before the carousel moves.
		super.onMenuLoop(loopT);

		if (!mClosing && !mLocked) {
			if (speed != 0) {

				// Distance for this frame: a speed of -1600 at a loopT of 20 gives -32.
				step = speed * (loopT / 1000.0f);

				// The compound assignment truncates the float into the int field: -100 plus -32.0
				// gives -132.
				xShift += step;
				
				// xShift - snapOffset is the nearest snap point, a multiple of tileW. For example,
				// xShift -200 gives snapOffset 160 (snap -360), and -100 gives -100 (snap 0).
				snapOffset = ((xShift-tileW_half) % tileW);
				snapOffset = tileW_half+snapOffset;
				
				
				// snapOffset - step is the offset before this frame's step, so a change of sign
				// means a snap point was crossed. For example, -370 plus 32 gives -338, which has
				// offset 22 (22 - 32 < 0). That stops the row and pulls xShift back to -360.
				if (snapOffset == 0 || // is in the middle
						(snapOffset > 0 && (snapOffset - step) < 0) || // passed the
																	// beginning
						(snapOffset < 0 && (snapOffset - step) > 0) // passed the end
				) {
					// stop cause is in the center
					speed = 0;
					xShift -= snapOffset; 
				}

				// stop so that there is no empty space to the right
				if (xShift > 0){
					xShift = 0;
					speed = 0;
				}
				
				// stop so that there is no empty space to the left
				if (xShift < -(tileW * (getMenuObjectCount() - 1))){
					// With three objects the left bound is -tileW*2 = -720. Unlike the right bound,
					// speed is not zeroed here.
					xShift = -(tileW * (getMenuObjectCount() - 1));
				}
				
				// Moves every item to its default X plus the shared shift.
				for (MenuObject obj : mMenuObjects) {
					obj.setX(obj.mDefX + xShift);
				}
				

			} else {
				
				// Same nearest-snap formula as the moving branch, used here to ease onto a snap
				// point.
				snapOffset = ((xShift-tileW_half) % tileW);
				snapOffset = tileW_half+snapOffset;
						
				if (snapOffset == 0) {
					// xShift -720 gives item 2. The filled dot moves two dot
					// widths per item, matching the layout, and hides that item's empty dot.
					int currentItem = Math.abs(xShift / tileW);
					mStDotFilled.setX(mDotStartX + mDotWidth * currentItem + mDotWidth * currentItem);

					for (Sprite sprite : mNavigationDots) {
						sprite.setVisible(true);
					}
					if (mNavigationDots.size() > currentItem) {
						mNavigationDots.get(currentItem).setVisible(false);
					}
					// The row is already aligned, so the items are not moved again.
					return;
				}

				// Easing moves at the fixed SPEED whatever the fling speed was.
				step = SPEED * (loopT / 1000.0f);

				if (snapOffset > 0) {

					snapOffset -= step;
					
					
					// Clamps the step so the row lands exactly on the snap point: offset 10 with
					// step 32 leaves -22, so the step becomes 10.
					if(snapOffset<0){
						step += snapOffset;
						snapOffset = 0;
					}
					
					xShift -= step;

				} else if (snapOffset < 0) {
					
					snapOffset += step;
					
					// Mirror of the clamp above for a negative offset.
					if(snapOffset>0){
						step -= snapOffset;
						snapOffset = 0;
					}
					xShift += step;

				}
				
				for (MenuObject obj : mMenuObjects) {
					obj.setX(obj.mDefX + xShift);
				}
			}

		}
	}

	@Override
	public void onTouchEvent(int _newTouchX, int _newTouchY, int action, boolean spotHit, int pid) {
		switch (action) {

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			// move left/right
			int deltaX = (touchDownX - _newTouchX);

			// A horizontal move of at most 20 is treated as a tap, not a swipe.
			if (Math.abs(deltaX) <= MIN_DISTANCE) {

				// the search stops at the first object the touch is not vertically inside
				for (MenuObject menuObject : mMenuObjects) {
					if (!( _newTouchY > menuObject.getBackgroundSprite().getY() &&  _newTouchY < menuObject.getBackgroundSprite().getY()+ menuObject.getBackgroundSprite().getHeight())) {
						break;
					}
					// A hit needs the touch strictly inside the sprite's horizontal range. It
					// reports only touch-up through Menu, with no touch-down.
					if (_newTouchX > menuObject.getBackgroundSprite().getX() && _newTouchX < menuObject.getBackgroundSprite().getX() + menuObject.getBackgroundSprite().getWidth()) {
						onMenuObjectTouchUp(menuObject);
						break;
					}
				}

			} else if (deltaX < 0) {
				// left
				speed = SPEED;

			} else if (deltaX > 0) {
				// right
				speed = -SPEED;
			}
			// Commits the drag, so the fling or the easing continues from where the finger left
			// the items.
			xShift = currXShift;

			mLocked = false;
			break;

		case MotionEvent.ACTION_DOWN:
			// Locks the loop, stops any fling and starts the drag from the current shift.
			mLocked = true;
			touchDownX = _newTouchX;
			speed = 0;
			currXShift = xShift;
			break;

		case MotionEvent.ACTION_MOVE:

			// The committed shift plus the finger's distance: with a shift of -360, down at 300
			// and now at 250, the result is -410.
			currXShift = _newTouchX - touchDownX;
			currXShift += xShift;

			for (MenuObject menuObject : mMenuObjects) {
				menuObject.setX(menuObject.mDefX + currXShift);
			}

			break;
		}
	}

}
