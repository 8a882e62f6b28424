/*
 * Completion callback meant for subclassing; onFinished does nothing unless overridden.
 */
package com.briveren.engine.handlers;

/**
 * Callback with an empty default, called when a task has finished.
 */
public class BasicHandler
{
    public void onFinished()
    {

    }
}
