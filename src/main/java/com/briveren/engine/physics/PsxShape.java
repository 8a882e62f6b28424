/*
 * Links a physics shape to its sprite; _active starts true, and attachTo sets it true again
 * whenever the shape is rebound.
 */
package com.briveren.engine.physics;

import com.briveren.engine.entities.Sprite;

/**
 * The physics shape of an actor, bound to the sprite that shows it.
 */
public class PsxShape
{
    public boolean _active = true;
    public Sprite _sprite;

    /** Binds the shape to the sprite and makes it active. */
    public void attachTo(Sprite sprite)
    {
        _sprite = sprite;
        _active = true;
    }
}
