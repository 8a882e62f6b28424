/*
 * Mutable pair of float components in public fields, with no operations.
 */
package com.briveren.engine.physics;

/**
 * A 2-D vector.
 */
public class Vector2D
{
    public float x, y;
}
