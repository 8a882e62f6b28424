/*
 * Hosts the engine's OpenGL rendering and forwards its input. The view picks its own EGL config,
 * records the chosen colour depths in a static string other code can read, and hands the Engine to
 * GLSurfaceView as the renderer. Touch and trackball events are copied and queued to the engine,
 * so their handling is left to the engine rather than done in this view.
 */
package com.briveren.engine.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.briveren.engine.Engine;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The engine's GL view: the Engine renders into it, and touch and trackball events go to the
 * engine's input queue.
 */
public class OGLSurfaceView extends GLSurfaceView implements GLSurfaceView.EGLConfigChooser {
    /**
     * Bits of red, green, blue and alpha of the chosen EGL config, e.g. "8888" or "5650". Holds
     * "8888" until a config is chosen.
     */
    public static String SELLECTED_EGL_CONFIG = "8888";

    private final Engine mEngine;

    public OGLSurfaceView(Context context, Engine engine) {
        super(context);
        mEngine = engine;
        // The chooser must be set before setRenderer, which starts GLSurfaceView's render thread;
        // setting it afterwards throws.
        setEGLConfigChooser(this);
        setRenderer(engine);
    }

    /** Takes the config with the most colour bits of at least RGB 565 (EGL sorts them first). */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attribs = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] value = new int[1];
        // value[0] first receives the number of matching configs; a failed call or zero matches
        // ends in an exception instead of returning an empty config.
        if (!egl.eglChooseConfig(display, attribs, configs, 1, value) || value[0] == 0) {
            throw new IllegalArgumentException("No EGL config");
        }
        String depths = "";
        // The value array is reused for each size, so depths concatenates the four digits in red,
        // green, blue, alpha order.
        for (int a : new int[] {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE}) {
            egl.eglGetConfigAttrib(display, configs[0], a, value);
            depths += value[0];
        }
        SELLECTED_EGL_CONFIG = depths;
        return configs[0];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The framework may recycle the event after this returns, so a copy is queued; returning
        // true keeps the rest of the gesture coming to this view.
        mEngine.queueInput(MotionEvent.obtain(event));
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setSource(InputDevice.SOURCE_TRACKBALL);
        mEngine.queueInput(copy);
        return true;
    }
}
