/*
 * Keeps a drawable's position, size, scale, rotation and motion in public fields and advances them
 * in updateMovement, which receives the elapsed milliseconds of each frame. Free motion adds
 * acceleration into velocity and velocity into position. flyAt switches to a targeted mode in
 * which approach moves each axis towards the target and snaps to it instead of overshooting.
 * Arrival ends the flight, can zero the velocity, and notifies the DynamicsHandler. Sprite builds
 * on these fields to draw and test bounds.
 */
package com.briveren.engine.entities;

import com.briveren.engine.handlers.DynamicsHandler;

/**
 * A drawable with position, size, scale, rotation and movement. Velocities are in px per second and
 * accelerations in px per second squared. flyAt moves the object to a target and lands exactly on it.
 */
public abstract class DynamicObject extends Drawable
{
    /**
     * _startX and _startY keep the position given to the constructor; nothing in this class
     * changes them afterwards.
     */
    public float _x, _y, _startX, _startY, _width, _height;
    public float _scaleX = 1f, _scaleY = 1f;
    /** Degrees, turned about the pivot; a relative pivot is measured from (_x, _y). */
    public float _rotation, _rotationPivotX, _rotationPivotY;
    public boolean _rotationPivotRelative = true;
    public boolean _visible = true;
    public float _velocityX, _velocityY, _accelerationX, _accelerationY;
    /** Added to the drawn position only. */
    public float _offsetX, _offsetY;

    private float _targetX, _targetY;
    /**
     * _flewIn true means no flight is running, which is the state an object starts in.
     */
    private boolean _flewIn = true, _stopAtTarget;
    private DynamicsHandler _dynamicsHandler;

    public DynamicObject(float x, float y, float width, float height)
    {
        _x = _startX = x;
        _y = _startY = y;
        _width = width;
        _height = height;
    }

    public float getX() { return _x; }
    public float getY() { return _y; }
    /**
     * The cast truncates toward zero, so -0.5 gives 0.
     */
    public int getScreenX() { return (int) _x; }
    public int getScreenY() { return (int) _y; }

    @Override
    public float getWidth() { return _width; }
    @Override
    public float getHeight() { return _height; }
    public void setWidth(float width) { _width = width; }
    public void setHeight(float height) { _height = height; }

    public float getScaledWidth() { return _width * _scaleX; }
    public float getScaledHeight() { return _height * _scaleY; }
    public int getScreenWidth() { return (int) getScaledWidth(); }
    public int getScreenHeight() { return (int) getScaledHeight(); }
    /**
     * Scaling grows from the top-left corner, so the centre moves when the scale changes.
     */
    public float getCenterX() { return _x + getScaledWidth() / 2; }
    public float getCenterY() { return _y + getScaledHeight() / 2; }

    @Override
    public void setX(float x) { _x = x; }
    @Override
    public void setY(float y) { _y = y; }
    @Override
    public void setXY(float x, float y)
    {
        _x = x;
        _y = y;
    }

    @Override
    public void setScaleX(float scaleX) { _scaleX = scaleX; }
    @Override
    public void setScaleY(float scaleY) { _scaleY = scaleY; }
    @Override
    public void setScale(float scaleX, float scaleY)
    {
        _scaleX = scaleX;
        _scaleY = scaleY;
    }
    @Override
    public float getScaleX() { return _scaleX; }
    @Override
    public float getScaleY() { return _scaleY; }

    @Override
    public void setVisible(boolean visible) { _visible = visible; }
    @Override
    public boolean isVisible() { return _visible; }

    public void setOffset(float offsetX, float offsetY)
    {
        _offsetX = offsetX;
        _offsetY = offsetY;
    }

    /**
     * Degrees add up without wrapping, so 350 plus 20 gives 370.
     */
    public void rotate(float degrees) { _rotation += degrees; }
    public float getRotation() { return _rotation; }
    public void setRotationPivotX(float x) { _rotationPivotX = x; }
    public void setRotationPivotY(float y) { _rotationPivotY = y; }

    public void setVelocity(float velocityX, float velocityY)
    {
        _velocityX = velocityX;
        _velocityY = velocityY;
    }

    public void setVelocityY(float velocityY) { _velocityY = velocityY; }

    /** Sets the velocity along an angle in radians, optionally turning the object to face it. */
    public void adjustSpeedsToAngle(double angle, float speed, boolean rotate)
    {
        // Angle 0 points along +x, and because y points down in the fixed space a positive angle
        // turns clockwise on screen; PI/2 at speed 100 gives a velocity of about (0, 100),
        // straight down.
        _velocityX = (float) (Math.cos(angle) * speed);
        _velocityY = (float) (Math.sin(angle) * speed);
        if (rotate)
            _rotation = (float) Math.toDegrees(angle);
    }

    public void setDynamicsHandler(DynamicsHandler handler) { _dynamicsHandler = handler; }

    /**
     * Flies to (x, y) using the velocity's size on each axis as that axis' speed (directly: one
     * speed along the straight line instead). On arrival the position is exactly the target,
     * isFlewIn() turns true and the handler's reachedTarget() is called; finalSpeed stops it there,
     * otherwise it moves on with its velocity.
     */
    public void flyAt(float x, float y, boolean directly, boolean finalSpeed)
    {
        _targetX = x;
        _targetY = y;
        _stopAtTarget = finalSpeed;
        _flewIn = false;
        if (directly)
        {
            // For example, at (0,0) with velocity (30,40) and target (300,400): speed 40 and d 500
            // give a velocity of (24,32). When d is 0, the velocity is kept and the next update
            // arrives at once.
            float dx = x - _x, dy = y - _y, d = (float) Math.hypot(dx, dy);
            float speed = Math.max(Math.abs(_velocityX), Math.abs(_velocityY));
            if (d > 0)
                setVelocity(speed * dx / d, speed * dy / d);
        }
    }

    public boolean isFlewIn() { return _flewIn; }

    /** Stops all movement and cancels a flight. */
    public void resetDynamics()
    {
        _velocityX = _velocityY = _accelerationX = _accelerationY = 0;
        _flewIn = true;
    }

    /** Movement only: velocity, acceleration and flights. */
    @Override
    public void updateMovement(long interval)
    {
        // Milliseconds to seconds: 16 ms gives 0.016.
        float t = interval / 1000f;
        _velocityX += _accelerationX * t;
        _velocityY += _accelerationY * t;
        float x = _x + _velocityX * t, y = _y + _velocityY * t;
        if (!_flewIn)
        {
            // While flying, only the size of each axis's velocity counts, so movement always heads
            // towards the target whatever the velocity's sign.
            x = approach(_x, _targetX, _velocityX, t);
            y = approach(_y, _targetY, _velocityY, t);
        }
        if (x != _x || y != _y)
            setXY(x, y);
        // Exact float equality works because approach returns the target value itself on the final
        // step.
        if (!_flewIn && _x == _targetX && _y == _targetY)
        {
            _flewIn = true;
            // Without the stop, the kept velocity carries the object on past the target from the
            // next frame.
            if (_stopAtTarget)
                _velocityX = _velocityY = 0;
            if (_dynamicsHandler != null)
                _dynamicsHandler.reachedTarget();
        }
    }

    /** One step towards target at the velocity's speed; an axis without speed snaps to it. */
    private static float approach(float from, float target, float velocity, float t)
    {
        float d = target - from, step = Math.abs(velocity) * t;
        // From 10 towards 13 with velocity -5 and t 1, the step of 5 covers the distance of 3, so
        // the result is 13; from 0 towards 100 with velocity 50 and t 0.016, the result is 0.8.
        return (velocity == 0 || Math.abs(d) <= step) ? target : from + Math.copySign(step, d);
    }
}
