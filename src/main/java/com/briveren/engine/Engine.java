/*
 * Holds the single engine instance and serves as the GLSurfaceView renderer. createEngine sets the
 * fixed drawing size, init builds the view and the twelve layers, and onDrawFrame runs on the GL
 * thread once per frame. Each frame runs loading when needed, then drains the touch queue that
 * queueInput fills, runs the activity's loops, the active menu and every layer's movement, and
 * then draws the background, the layers and the activity's hooks. Scene changes and frames both
 * synchronize on the engine. The input list has its own lock, so the UI thread can queue events
 * without waiting for a frame to end.
 */
package com.briveren.engine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.briveren.engine.backgrounds.Background;
import com.briveren.engine.entities.Drawable;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.handlers.InputHandler;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.render.OGLSurfaceView;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureAtlas;
import com.briveren.engine.render.TextureManager;
import com.briveren.engine.util.Debug;
import com.briveren.engine.util.DeviceProperty;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The single engine: renders the scene (background, then layers 0 to 11) into its OGLSurfaceView,
 * drives the activity's loops, the active menu and the sprites once per frame, and routes input.
 * The scene is changed under the engine's lock, so UI-thread calls cannot cut into a frame.
 */
public class Engine implements GLSurfaceView.Renderer {
    /**
     * addSprite, removeSprite and getLayer index the array directly, so a layer number outside 0
     * to 11 throws ArrayIndexOutOfBoundsException.
     */
    private static final int LAYERS = 12;

    /**
     * Each createEngine replaces it and shutDown clears it; onDrawFrame and shutDown compare
     * against it, so a replaced engine stops working.
     */
    private static Engine sInstance;

    /** The fixed drawing space every position is given in. */
    public static int _fixedWidth, _fixedHeight, _fixedHalfWidth, _fixedHalfHeight;
    /** GL surface size in pixels. */
    public static int _screenWidth, _screenHeight;
    /** Width over height of the fixed space and of the surface. */
    public static float _fixedAspect, _realAspect;
    /** Engine time in ms, advanced once per frame. */
    public static volatile long _time;

    /** Screen shake offset x, y added by rotated drawables. */
    public float[] _shakeOffsetsCurrent = new float[2];

    private final GameActivity mActivity;
    private final String mSplashPath;
    private TextureAtlas mSplashAtlas;
    /**
     * Volatile because the GL thread clears it while other threads may read it through isLoading.
     */
    private volatile boolean mLoading = true;
    private boolean mLandscape;
    private long mLastFrame;
    private OGLSurfaceView mView;
    private PhoneStateListener mPhoneListener;
    private final Layer[] mLayers = new Layer[LAYERS];
    private final ArrayList<Hotspot> mHotspots = new ArrayList<Hotspot>();
    /**
     * Filled by queueInput on any thread and drained by handleInput on the GL thread, guarded by
     * its own monitor rather than the engine's.
     */
    private final ArrayList<MotionEvent> mInput = new ArrayList<MotionEvent>();
    private volatile Menu mActiveMenu;
    private Background mBackground;
    private InputHandler mInputHandler;

    private Engine(GameActivity activity, String splashPath) {
        mActivity = activity;
        mSplashPath = splashPath;
    }

    public static Engine getInstance() {
        return sInstance;
    }

    public static Engine createEngine(GameActivity activity, int width, int height) {
        return createEngine(activity, null, width, height);
    }

    /**
     * @param resourcepath asset image shown while the activity loads, or null when the activity
     *                     loads at once (GameActivity then calls doLoading itself)
     */
    public static Engine createEngine(GameActivity activity, String resourcepath, int width, int height) {
        sInstance = new Engine(activity, resourcepath);
        _fixedWidth = width;
        _fixedHeight = height;
        _fixedHalfWidth = width / 2;
        _fixedHalfHeight = height / 2;
        // For example, 480 by 800 gives 0.6.
        _fixedAspect = width / (float) height;
        // The display size stands in for the surface size until the surface exists.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        setScreenSize(dm.widthPixels, dm.heightPixels);
        // Starts the clock here so that the first frame's elapsed time is measured from creation.
        sInstance.updateTime();
        return sInstance;
    }

    private static void setScreenSize(int width, int height) {
        _screenWidth = width;
        _screenHeight = height;
        _realAspect = width / (float) height;
    }

    public static long getTime() {
        return _time;
    }

    public static void setGlColor(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
    }

    public void setFullscreen() {
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void fixPortrait() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mLandscape = false;
    }

    public void fixLandscape() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mLandscape = true;
    }

    public boolean isLandscape() {
        return mLandscape;
    }

    /** Creates the GL view as the activity's content and the layers, and listens for calls. */
    public void init(GameActivity activity) {
        mView = new OGLSurfaceView(activity, this);
        activity.setContentView(mView);
        for (int i = 0; i < LAYERS; i++) {
            mLayers[i] = new Layer();
        }
        // MyPhoneStateListener is an inner class of GameActivity, so it is created bound to this
        // activity.
        mPhoneListener = activity.new MyPhoneStateListener();
        try {
            telephony().listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted at run time: no call hook.
            Debug.print("No call state: " + e.getMessage());
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void onResume() {
        mView.onResume();
        // Without this, the time spent paused would reach the loops as one huge elapsed step in
        // the next frame.
        updateTime();
    }

    public void onPause() {
        mView.onPause();
    }

    /** Drops the scene and the loaded textures; this engine is no longer the instance. */
    public synchronized void shutDown() {
        // Only the current instance shuts down, so a second call or a call on a replaced engine
        // returns at once.
        if (sInstance != this) {
            return;
        }
        sInstance = null;
        // Unregisters the call listener that init registered.
        telephony().listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        mActiveMenu = null;
        mHotspots.clear();
        mBackground = null;
        TextureManager.clear();
    }

    /** True until the activity's onLoadComplete has returned. */
    public boolean isLoading() {
        return mLoading;
    }

    /** Restarts the frame clock at now, so the next frame does not count the time spent before. */
    public void updateTime() {
        mLastFrame = _time = SystemClock.uptimeMillis();
    }

    public void setInputHandler(InputHandler handler) {
        mInputHandler = handler;
    }

    public GameActivity getActivity() {
        return mActivity;
    }

    /** No default font is set. */
    public String getDefaultFontPath() {
        return null;
    }

    public int getWidth() {
        return _fixedWidth;
    }

    public int getHeight() {
        return _fixedHeight;
    }

    public synchronized void addSprite(Drawable sprite, int layer) {
        mLayers[layer].addSprite(sprite);
    }

    public synchronized void removeSprite(Drawable sprite, int layer) {
        mLayers[layer].removeSprite(sprite);
    }

    public Layer getLayer(int index) {
        return mLayers[index];
    }

    public synchronized void addHotspot(Hotspot hotspot) {
        // The duplicate check uses equals, so adding the same hotspot twice still gives it one
        // callback per touch.
        if (!mHotspots.contains(hotspot)) {
            mHotspots.add(hotspot);
        }
    }

    public synchronized void removeHotspot(Hotspot hotspot) {
        mHotspots.remove(hotspot);
    }

    /** Drawn before the layers in every frame. */
    public synchronized void setBackground(Background background) {
        mBackground = background;
    }

    /** Removes the active menu, if any, and shows this one. */
    public synchronized void showMenu(Menu menu) {
        // The old menu's objects are removed before the new menu shows, so two menus are never
        // live at once.
        removeMenu();
        mActiveMenu = menu;
        menu.show();
    }

    /** Starts the active menu's exit; it is removed by its own loop. */
    public synchronized void closeMenu() {
        if (mActiveMenu != null) {
            mActiveMenu.exit();
        }
    }

    public synchronized void removeMenu() {
        if (mActiveMenu != null) {
            mActiveMenu.removeObjects();
            mActiveMenu = null;
        }
    }

    public Menu getActiveMenu() {
        return mActiveMenu;
    }

    /** Takes a touch (or trackball) event from the view, any thread; handled on the next frame. */
    public void queueInput(MotionEvent event) {
        synchronized (mInput) {
            // handleInput recycles every queued event after use, so queuing hands the event over
            // to the engine.
            mInput.add(event);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_BLEND);
        // Premultiplied-alpha blending is the default state; Sprite switches away from it only for
        // one draw and then restores it.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0f, 0f, 0f, 1f);
        // A new surface can come with a new GL context, in which earlier texture names no longer
        // exist, so the texture manager is invalidated on every creation.
        TextureManager.invalidate();
    }

    /** Stretches the fixed space, y pointing down, over the whole surface. */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        setScreenSize(width, height);
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Swapping bottom and top puts (0,0) at the top-left with y pointing down; a 480 by 800
        // fixed space on a 720 by 1280 surface makes one unit 1.5 pixels.
        gl.glOrthof(0, _fixedWidth, _fixedHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * While loading, the first frame shows the splash image and the next runs the activity's
     * loading. Then: input, the activity's loops, the menu, the sprites, and the drawing.
     */
    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // A replaced or shut-down engine draws nothing, even if its view still calls it.
        if (sInstance != this) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long elapsed = now - mLastFrame;
        mLastFrame = _time = now;
        Debug.addFrameTime(elapsed);

        // Touches queued during loading are thrown away and never reach the handlers.
        if (mLoading) {
            synchronized (mInput) {
                mInput.clear();
            }
            // With a splash image, the first frame only shows it and returns with loading still
            // set, and the second frame runs doLoading. Without one, the first frame goes straight
            // to onLoadComplete.
            if (mSplashPath != null) {
                if (mSplashAtlas == null) {
                    showSplash(gl);
                    return;
                }
                mActivity.doLoading();
            }
            mActivity.onLoadComplete();
            if (mSplashAtlas != null) {
                mSplashAtlas.release(gl);
                mSplashAtlas = null;
            }
            // Restarting the clock and zeroing elapsed keep the loading time from reaching the
            // loops as one long step.
            updateTime();
            elapsed = 0;
            mLoading = false;
        }

        handleInput();
        mActivity.onEnvironmentLoop(elapsed);
        mActivity.onGameLoop(elapsed);
        // Read once, so the call uses the menu that was tested even if its own loop removes it.
        Menu menu = mActiveMenu;
        if (menu != null) {
            menu.onMenuLoop(elapsed);
        }
        for (Layer layer : mLayers) {
            layer.updateMovement(elapsed);
        }

        // GL calls need the GL thread, so pending textures are uploaded here, before any sprite
        // selects them.
        TextureManager.uploadPending(gl);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        if (mBackground != null) {
            mBackground.drawFrame(gl);
        }
        mActivity.onDrawBackground(gl);
        mActivity.onBeforeDraw(gl);
        // onDraw runs after each layer with that layer's index, so the activity can draw between
        // layers.
        for (int i = 0; i < LAYERS; i++) {
            mLayers[i].drawFrame(gl);
            mActivity.onDraw(gl, i);
        }
        mActivity.onAfterDraw(gl);
    }

    private void showSplash(GL10 gl) {
        Texture texture = new Texture();
        // A 1 by 1 tile grid makes the whole bitmap a single tile.
        texture.createFromBitmap(TextureAtlas.loadBitmap(mSplashPath), 1, 1);
        mSplashAtlas = new TextureAtlas();
        mSplashAtlas.insert(texture);
        mSplashAtlas.upload(gl);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // The sprite spans the whole fixed space, so the splash is stretched over the screen
        // whatever its own size.
        new Sprite(0, 0, _fixedWidth, _fixedHeight, texture).drawFrame(gl);
    }

    private void handleInput() {
        MotionEvent[] events;
        synchronized (mInput) {
            // The queue is copied and cleared under its lock, and the handlers run after the lock
            // is released, so the UI thread can keep queuing meanwhile.
            events = mInput.toArray(new MotionEvent[mInput.size()]);
            mInput.clear();
        }
        for (MotionEvent e : events) {
            // Trackball events are neither scaled nor split by pointer; the handler gets the whole
            // event.
            if (e.getSource() == InputDevice.SOURCE_TRACKBALL) {
                mInputHandler.onTrackballEvent(e);
            } else {
                int action = e.getActionMasked();
                // Secondary pointers going down or up are reported as plain DOWN and UP, and the
                // pointer id tells them apart.
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    action = MotionEvent.ACTION_DOWN;
                } else if (action == MotionEvent.ACTION_POINTER_UP) {
                    action = MotionEvent.ACTION_UP;
                }
                // For example, when a second finger goes down, the action becomes DOWN with action
                // index 1: index 0 is skipped, and index 1 (id 1) is reported only on multitouch
                // devices. A MOVE reports both pointers.
                for (int i = 0; i < e.getPointerCount(); i++) {
                    int pid = e.getPointerId(i);
                    // Pointer ids 0 and 1 only; 0 alone without multitouch. DOWN and UP concern
                    // the action's pointer alone.
                    if (pid > 1 || pid == 1 && !DeviceProperty.mHasMultitouch
                            || (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                            && i != e.getActionIndex()) {
                        continue;
                    }
                    // Scales surface pixels into the fixed space using float maths, then
                    // truncates: x 360 on a 720-pixel surface with a fixed width of 480 gives 240.
                    touch((int) (e.getX(i) * _fixedWidth / _screenWidth),
                            (int) (e.getY(i) * _fixedHeight / _screenHeight), action, pid);
                }
            }
            e.recycle();
        }
    }

    /**
     * Hotspots are told first, then the menu and the input handler, so a press the hotspot path
     * records is not reported again as a plain touch.
     */
    private void touch(int x, int y, int action, int pid) {
        boolean hit = false;
        // Iterating a copy lets a hotspot's callback add or remove hotspots without a
        // ConcurrentModificationException. Every hotspot that contains the point is told,
        // including overlapping ones.
        for (Hotspot h : mHotspots.toArray(new Hotspot[mHotspots.size()])) {
            if (h.contains(x, y)) {
                hit = true;
                h.onTouched(x, y, action, pid);
                mInputHandler.onHotspotTouched(h, x, y, action, pid);
                // The menu learns of hotspots only for DOWN and MOVE, never for UP.
                if (mActiveMenu != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                    mActiveMenu.onHotspot(h);
                }
            }
        }
        // hit tells the menu and the handler whether any hotspot took the point.
        if (mActiveMenu != null) {
            mActiveMenu.onTouchEvent(x, y, action, hit, pid);
        }
        mInputHandler.onTouchEvent(x, y, action, hit, pid);
    }
}
