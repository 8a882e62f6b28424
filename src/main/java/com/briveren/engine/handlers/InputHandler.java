/*
 * Contract for receiving engine input in three forms: any touch, a touch that landed on a
 * particular hotspot, and trackball motion passed through as the raw MotionEvent.
 */
package com.briveren.engine.handlers;

import android.view.MotionEvent;

import com.briveren.engine.Hotspot;

/**
 * Receives the input the engine dispatches. Positions are in the engine's fixed coordinates, action
 * is the MotionEvent action and pid the pointer id (0 or 1).
 */
public interface InputHandler
{
    /** spotHit is true when the point lay in at least one hotspot. */
    void onTouchEvent(int x, int y, int action, boolean spotHit, int pid);

    void onHotspotTouched(Hotspot hotspot, int x, int y, int action, int pid);

    void onTrackballEvent(MotionEvent event);
}
