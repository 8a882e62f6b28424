/*
 * Holds two empty callbacks that do nothing unless a subclass overrides them.
 */
package com.briveren.engine.handlers;

public class SensorHandler
{

    public void onShake(float force)
    {

    }

    public void onChanged(float X, float Y, float Z)
    {

    }
}
