/*
 * Serves as a base activity for games: subclasses override the many empty hook methods, and this
 * class wires the engine, input, sensors, analytics and UI messages to them. onCreate(Bundle)
 * records the static instance and calls the no-argument onCreate, where a subclass can call
 * createEngine. createEngine runs doLoading at once unless a resource path is given. doLoading
 * installs the input handler that turns raw touch and hotspot events into the touch, hotspot and
 * menu callbacks. Analytics sessions run between onStart and onStop only while the static flag is
 * on, and alerts and toasts are queued in fields and shown from a posted runnable.
 */
package com.briveren.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.briveren.engine.handlers.InputHandler;
import com.briveren.engine.handlers.SensorHandler;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.util.Debug;
import com.briveren.engine.util.DeviceProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends Activity {
    private static final String TAG = GameActivity.class.getSimpleName();

    public static final int TOUCH_THRESHOLD = 100;
    
    /**
     * Set in onCreate(Bundle) and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    public static GameActivity _instance;
    
    Engine _engine;
    private boolean _hasLoadingScreen;
    
    public static String mVersionName;
    
    /**
     * Static, so it applies to every instance; it must be set before onStart for a session to
     * begin, and it also gates the event and error forwarders.
     */
    private static boolean mFlurryOn = false;
    
    public static final void setFlurryOn(boolean flurryOn) {
        mFlurryOn = flurryOn;
    }

    // EventListener for Flurry
    public static void onFlurryEvent(String eventId) {
        if (mFlurryOn) {
            FlurryAgent.onEvent(eventId);
        }
    }
    
    public static void onFlurryError(String errorId, String message, String errorClass) {
        if (mFlurryOn) {
            FlurryAgent.onError(errorId, message, errorClass);
        }
    }
    
    private boolean mFlurryStarted;
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Reads the key from the assets file as the trimmed text after the first line that begins
        // with the token; a missing file or no such line leaves flurryKey null, so no session
        // starts.
        if (mFlurryOn) {
            BufferedReader br = null;
            final String startToken = "API Key:";
            String flurryInfoFileName = "ProjectApiKey.txt";
            String flurryKey = null;
            mFlurryStarted = false;
    
            try {
                if (br == null) {
                    br = new BufferedReader(new InputStreamReader(getAssets().open(flurryInfoFileName)));
                    for (String line = br.readLine(); line != null; line = br.readLine()) {
                        if (line.startsWith(startToken)) {
                            flurryKey = line.substring(startToken.length()).trim();
                            
                            Debug.print(TAG, "Flurry API key readed!");
                            
                            break;
                        }
                    }
                }
            } catch (IOException ioex) {
                Debug.print(TAG, "Probably " + flurryInfoFileName + " not found");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    
            // Init Flurry only if API key valid
            if (flurryKey != null) {
                try {
                    FlurryAgent.onStartSession(this, flurryKey);
                    mFlurryStarted = true;
                    // Logs only the last four characters of the key.
                    Debug.print(TAG, "Flurry started with API key: *" + flurryKey.substring(flurryKey.length() - 4));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            // The reader is closed only after the session attempt, and errors while closing are
            // ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    // Don't care
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // Ends a session only if onStart actually began one.
        if (mFlurryOn && mFlurryStarted) {
            try {
                FlurryAgent.onEndSession(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Runs from onCreate(Bundle) after _instance is set; it shuts down any engine still registered
     * before the subclass builds a new one, and leaves mVersionName null if the package lookup
     * fails.
     */
    public void onCreate() {
        if (Engine.getInstance() != null) {
            Engine.getInstance().shutDown();
        }

        try {
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This and the other empty methods are hooks for subclasses; this class gives them no
     * behaviour.
     */
    public void onLoad() {
    }

    public void onLoadComplete(){}

    public void onEnvironmentLoop(long elapsedMilis) {
    }

    public void onGameLoop(long elapsedMilis) {
    }

    /**
     * Touch state shared with the input handler; _lastHotspot is set when a hotspot event is
     * accepted and cleared on release.
     */
    protected int _touchX;
    protected int _touchY;
    protected Hotspot _lastHotspot;
    public void onTouchDown(int x, int y, boolean hotspot) {
    }

    public void onTouchUp(int x, int y, boolean hotspot) {
    }

    public void onTouch(int x, int y, boolean hotspot) {
    }

    /**
     * Called from the input handler for a hotspot move, after any menu object with an equal
     * hotspot has been notified.
     */
    public void onHotspotTouch(Hotspot hotspot) {
    }
    
    public void onHotspotTouchUp(Hotspot hotspot) {
    }
    
    public void onHotspotTouchDown(Hotspot hotspot) {
    }
    
    public void onTrackball(MotionEvent e) {
    }

    public void onMenuObjectTouchDown(Menu menu, MenuObject menuObject) {
    }
    
    public void onMenuObjectTouch(Menu menu, MenuObject menuObject) {
    }
    
    public void onMenuObjectTouchUp(Menu menu, MenuObject menuObject) {
    }

    public void onDrawBackground(GL10 gl) {
    }

    public void onDraw(GL10 gl, int layer) {
    }

    public void onAfterDraw(GL10 gl) {
    }

    protected void onBeforeDraw(GL10 gl) {
    }

    public void onIncomingCall() {
    }

    public void onAccelerometerChanged(float x, float y, float z) {
    }

    public void onAccelerometerShake(float force) {
    }

    public void onOrientationChanged(float x, float y, float z) {
    }

    @Override
    public void onDestroy() {
        // _engine is dereferenced without a null check, so createEngine must have run; sensors
        // stop before the engine shuts down.
        stopSensors();
        _engine.shutDown();
        _engine = null;
        _instance = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new full wake lock is created and acquired on every resume while WAKE_LOCK is true;
        // onPause releases it only if it is still held.
        if (WAKE_LOCK) {
            _pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            _wl = _pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Engine");
            _wl.acquire();
        }

        // Needs _engine, so createEngine must have run during creation.
        _engine.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (WAKE_LOCK && _wl != null && _wl.isHeld()) {
            _wl.release();
        }

        // Unlike onResume, this tolerates a missing engine.
        if (_engine != null) {
            _engine.onPause();
        }
    }

    private PowerManager _pm;
    private PowerManager.WakeLock _wl;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        _instance = this;

        // _instance is assigned before the hook, so subclass code in onCreate() can already use
        // it.
        onCreate();
    }

    /**
     * Same as the four-argument version with no resource path, so there is no loading screen and
     * loading runs immediately.
     */
    public void createEngine(int surface_width, int surface_height, boolean landscape) {
        createEngine(null, surface_width, surface_height, landscape);
    }

    public void createEngine(String resourcepath, int surface_width, int surface_height, boolean landscape) {
        // Device properties are initialised before the engine is created.
        DeviceProperty.init(this);

        if (resourcepath == null) {
            _engine = Engine.createEngine(this, surface_width, surface_height);
        } else {
            _engine = Engine.createEngine(this, resourcepath, surface_width, surface_height);
        }

        // Only a resource path counts as a loading screen; without one, doLoading runs at the end
        // of this method.
        _hasLoadingScreen = resourcepath != null;

        _engine.setFullscreen();

        if (landscape) {
            _engine.fixLandscape();
        } else {
            _engine.fixPortrait();
        }

        // init runs only after fullscreen and the fixed orientation are set.
        _engine.init(this);

        if (!_hasLoadingScreen) doLoading();
    }

    /**
     * Installs the input handler before onLoad, then updates the engine time once loading has
     * finished and requests garbage collection.
     */
    public void doLoading() {
        System.out.println("doLoading");
        _engine.setInputHandler(inputHandler);
        onLoad();
        _engine.updateTime();
        System.gc();
    }

    /**
     * Subclasses return true to route Back to onGameKeyDown when the active menu does not handle
     * it.
     */
    public boolean showOnExitDialog() {
        return false;
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Keys are consumed and ignored while no engine exists or while it is loading.
        if (Engine.getInstance() == null || Engine.getInstance().isLoading()) {
            return true;
        }

        // With an active menu, Back goes to the menu first; if the menu returns false and no exit
        // dialog is wanted, the default Activity handling runs, and in every other case, including
        // the menu returning true, onGameKeyDown receives it.
        if (_engine.getActiveMenu() != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!_engine.getActiveMenu().onKey(keyCode, keyEvent) && !showOnExitDialog()) {
                return super.onKeyDown(keyCode, keyEvent);
            } else {
                return onGameKeyDown(keyCode, keyEvent);
            }
        }

        return onGameKeyDown(keyCode, keyEvent);
    }

    public boolean onGameKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    public void startAccelerometer() {
        Accelerometer.startListening(_accelerometerHandler);
    }

    public void startOrientation() {
        Orientation.startListening(_orientationHandler);
    }

    public void stopAccelerometer() {
        Accelerometer.stopListening();
    }

    public void stopOrientation() {
        Orientation.stopListening();
    }

    /**
     * Stops both sensors whether or not they were started.
     */
    public void stopSensors() {
        Accelerometer.stopListening();
        Orientation.stopListening();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs the runnable on the looper of the thread that constructed the activity, since _handler
     * was created then with no explicit looper.
     */
    public void postToHandler(Runnable runnable) {
        _handler.post(runnable);
    }


    public class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the ringing state triggers onIncomingCall; the other call states are ignored.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Debug.print("PHONE IS RINGING");
                onIncomingCall();
            }
        }
    }

    private final Handler _handler = new Handler();
    /**
     * One flag per pointer id, so pid must be 0 or 1; a flag is set on a press and cleared on
     * release or cancel.
     */
    private boolean[] _touchDown = new boolean[2];
    /**
     * Decides whether onResume takes a wake lock and whether onPause releases one.
     */
    public boolean WAKE_LOCK = true;
    private InputHandler inputHandler = new InputHandler() {
        public void onTouchEvent(int x, int y, int action, boolean spotHit, int pid) {
            // ACTION_CANCEL is handled like ACTION_UP, so a cancelled touch still fires onTouchUp
            // and clears the pointer flag.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(x, y, spotHit);
                    _touchDown[pid] = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onTouchUp(x, y, spotHit);
                    _lastHotspot = null;
                    _touchDown[pid] = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouch(x, y, spotHit);
                    break;
            }
        }

        public void onHotspotTouched(Hotspot hotspot, int x, int y, int action, int pid) {
            // Hotspot events are handled only while the pointer is not marked down; once a down
            // event sets the flag, later hotspot events for that pointer are dropped until
            // onTouchEvent clears it.
            if (!_touchDown[pid]) {
                _lastHotspot = hotspot;

                // see whether this was a touch on a menu object
                if (_engine.getActiveMenu() != null) {
                    // Menu objects are checked first: the first one whose hotspot equals this
                    // hotspot gets the action and the search stops, and the generic hotspot
                    // callbacks below still run.
                    for (MenuObject menuOnject : _engine.getActiveMenu().getMenuObjectsList()) {
                        if (hotspot.equals(menuOnject.getHotspot())) {
                            if (action == MotionEvent.ACTION_DOWN) {
                                _engine.getActiveMenu().onMenuObjectTouchDown(menuOnject);
                            }
                            if (action == MotionEvent.ACTION_MOVE) {
                                _engine.getActiveMenu().onMenuObjectTouch(menuOnject);
                            }
                            if (action == MotionEvent.ACTION_UP) {
                                _engine.getActiveMenu().onMenuObjectTouchUp(menuOnject);
                            }
                            break;
                        }
                    }
                }

                // Unlike onTouchEvent, this switch has no ACTION_CANCEL case.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        onHotspotTouchDown(hotspot);
                        _touchDown[pid] = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onHotspotTouch(hotspot);
                        break;
                    case MotionEvent.ACTION_UP:
                        onHotspotTouchUp(hotspot);
                        _lastHotspot = null;
                        _touchDown[pid] = false;
                        break;
                }
            }
        }

        public void onTrackballEvent(MotionEvent e) {
            onTrackball(e);
        }
    };
    private String _nextAlertMessage = "";
    private View _nextToastView;
    /**
     * Posted by alert and showToast, so dialogs and toasts are built on the handler's thread.
     */
    final Runnable _updateUi = new Runnable() {
        public void run() {
            updateUI();
        }
    };
    private SensorHandler _accelerometerHandler = new SensorHandler() {
        public void onChanged(float x, float y, float z) {
            onAccelerometerChanged(x, y, z);
        }

        public void onShake(float force) {
            onAccelerometerShake(force);
        }
    };
    private SensorHandler _orientationHandler = new SensorHandler() {
        public void onChanged(float x, float y, float z) {
            onOrientationChanged(x, y, z);
        }
    };

    /**
     * Only the latest message survives: two alerts before the runnable runs show just the second,
     * and the second posted run finds the message empty and shows nothing.
     */
    public void alert(String s) {
        _nextAlertMessage = s;
        _handler.post(_updateUi);
    }

    public void showToast(View v) {
        _nextToastView = v;
        _handler.post(_updateUi);
    }

    private void updateUI() {
        // An empty message means no alert is pending.
        if (_nextAlertMessage.length() > 0) {
            try {
                // The dialog's only button finishes the activity.
                new AlertDialog.Builder(this)
                        .setMessage(_nextAlertMessage)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            } catch (WindowManager.BadTokenException ex) {
                ex.printStackTrace();
            }
            _nextAlertMessage = "";
        }
        if (_nextToastView != null) {
            // Shown at the top centre, 10 pixels down, for the short duration; the pending view is
            // then cleared so it shows once.
            Toast t = new Toast(getApplicationContext());
            t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
            t.setDuration(Toast.LENGTH_SHORT);
            t.setView(_nextToastView);
            t.show();
            _nextToastView = null;
        }
    }

    public void cleanUp() {
    }
}
