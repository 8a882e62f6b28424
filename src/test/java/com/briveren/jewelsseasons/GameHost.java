/*
 * Drives the game inside Robolectric. The constructor starts the launcher activity from the
 * manifest and finds the GL view, then sends the engine its surface-created and surface-changed
 * calls with a stub GL. After that, each frame() moves the looper clock on by FRAME_MS and draws
 * once. Every input helper sends its events to the GL view or the activity, then runs a frame, so
 * the game has handled the input before the caller checks anything.
 */
package com.briveren.jewelsseasons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briveren.engine.Engine;
import com.briveren.engine.render.OGLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import glstub.NullGL;

/**
 * The host's part, for the launcher and the tests: starts the manifest's launcher activity the way
 * Android does, acts as the GL host frame by frame, and feeds taps, drags and keys.
 */
public class GameHost {
    /**
     * waitMs rounds up to whole frames: waitMs(100) runs 7 frames, 112 ms.
     */
    public static final int FRAME_MS = 16;

    public final ActivityController<? extends Activity> controller;
    public final Game game;
    public final View glView;
    private final GL10 gl = NullGL.create();

    public GameHost() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The package must declare a launcher activity, and that activity must be a Game for the
        // cast below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is taken all the way to visible, so the content view is attached before its
        // size is read.
        controller = Robolectric.buildActivity(activity, launch).create().start().resume().visible();
        game = (Game) controller.get();
        glView = findGlView((ViewGroup) game.findViewById(android.R.id.content));
        // Created then changed, in the order a GL surface reports them; the size is the GL view's
        // own.
        Engine.getInstance().onSurfaceCreated(gl, null);
        Engine.getInstance().onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
    }

    /**
     * Only direct children of the content view are searched.
     */
    private static View findGlView(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof OGLSurfaceView) return content.getChildAt(i);
        }
        throw new IllegalStateException("no GL view");
    }

    /** One frame: the host's clock moves on, the main looper runs, then the renderer draws. */
    public void frame() {
        // idleFor advances the main looper's clock and runs the tasks due by then, before the
        // draw. The null check lets frames run while no Engine instance exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        if (Engine.getInstance() != null) Engine.getInstance().onDrawFrame(gl);
    }

    public void waitMs(long ms) {
        for (long t = 0; t < ms; t += FRAME_MS) frame();
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta state; the event is recycled
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        glView.dispatchTouchEvent(e);
        e.recycle();
        frame();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // Four moves at quarter steps: a drag from x 100 to 180 passes 120, 140, 160 and 180. With
        // the down and up events, that makes six frames.
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    public void key(int keyCode) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** From the start, through PLAY and the XMAS mood, to a tap on the mode button at height modeY. */
    public void playMode(float modeY) {
        waitMs(1000);
        tap(240, 410);
        waitMs(1000);
        tap(120, 370);
        waitMs(1500);
        tap(240, modeY);
    }

    /** One step of a steps file: "tap X Y", "drag X1 Y1 X2 Y2", "key BACK|MENU" or "wait MS"; '#' starts a comment. */
    public void step(String line) {
        // Strips the comment, then splits on whitespace. A blank or comment-only line gives "" and
        // does nothing, and "key BACK" becomes KEYCODE_BACK.
        String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
        switch (w[0]) {
            case "": break;
            case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
            case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
            case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
            case "wait": waitMs(Long.parseLong(w[1])); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
