/*
 * Makes a sprite's current bounds in fixed-space coordinates touchable; the engine tests every
 * touch with contains and calls onTouched on each hotspot that takes it.
 */
package com.briveren.engine;

import com.briveren.engine.entities.Sprite;

/**
 * A touch area covering its sprite where the sprite is now, at its scaled size. The engine calls
 * onTouched for every touch event inside it.
 */
public class Hotspot {
    private final Sprite mSprite;

    public Hotspot(Sprite sprite) {
        mSprite = sprite;
    }

    public Sprite getSprite() {
        return mSprite;
    }

    /** False while the sprite is hidden, checked in or removed from its layer. */
    public boolean contains(int x, int y) {
        Sprite s = mSprite;
        // The left and top edges are inside and the right and bottom edges are outside: a sprite
        // at x 100, width 64 and scale 2 takes x from 100 up to 227.
        return s.isVisible() && !s.mCheckedIn && !s.isRemoved()
                && x >= s.getX() && x < s.getX() + s.getScaledWidth()
                && y >= s.getY() && y < s.getY() + s.getScaledHeight();
    }

    /** Does nothing; override to react. action is the MotionEvent action. */
    public void onTouched(int x, int y, int action, int pointerId) {
    }
}
