/*
 * Holds three empty callbacks; a subclass overrides any it needs.
 */
package com.briveren.engine.handlers;

public class DynamicsHandler
{
    public void reachedTarget()
    {

    }

    public void reachedTerminalVelocityX()
    {

    }

    public void reachedTerminalVelocityY()
    {

    }

}
