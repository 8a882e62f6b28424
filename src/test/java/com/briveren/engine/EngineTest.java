/*
 * Robolectric tests that drive the engine end to end. Most start a GameHost and let time pass so
 * sprites, modifiers, menus and backgrounds run as they do in the game; others build the Probe
 * activity and feed surface and frame calls by hand. GL output is checked through rec, a proxy
 * that records every call's name and arguments in gl before forwarding it to a no-op GL, so
 * assertions count or match those strings. JUnit creates a new instance for each test, so gl
 * starts empty every time.
 */
package com.briveren.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveren.engine.backgrounds.*;
import com.briveren.engine.entities.*;
import com.briveren.engine.handlers.*;
import com.briveren.engine.hud.Hud;
import com.briveren.engine.menus.*;
import com.briveren.engine.menus.objects.*;
import com.briveren.engine.menus.transitions.*;
import com.briveren.engine.physics.PsxShape;
import com.briveren.engine.render.*;
import com.briveren.engine.spritemodifiers.*;
import com.briveren.engine.util.Debug;
import com.briveren.jewelsseasons.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javax.microedition.khronos.opengles.GL10;

import glstub.NullGL;

/** E1-E7: the engine's jobs as a caller uses them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Activity under test: it creates a 480x800 engine and records in hooks each sensor, call and
     * trackball hook it receives.
     */
    public static class Probe extends GameActivity {
        final List<String> hooks = new ArrayList<>();
        @Override public void onCreate() { super.onCreate(); createEngine(480, 800, false); }
        @Override public void onAccelerometerChanged(float x, float y, float z) { hooks.add("acc"); }
        @Override public void onAccelerometerShake(float force) { hooks.add("shake"); }
        @Override public void onOrientationChanged(float x, float y, float z) { hooks.add("ori " + x); }
        @Override public void onIncomingCall() { hooks.add("call"); }
        @Override public void onTrackball(MotionEvent e) { hooks.add("ball"); }
    }

    /**
     * Menu that logs its callbacks with object ids, such as "down7", or "t0true" for a touch with
     * action 0 that hit a hotspot.
     */
    static class Rec extends Menu {
        final List<String> log = new ArrayList<>();
        Rec(GameActivity a) { super(a); }
        @Override public void onMenuObjectTouchDown(MenuObject o) { log.add("down" + o.mId); }
        @Override public void onMenuObjectTouchUp(MenuObject o) { log.add("up" + o.mId); }
        @Override public void onTouchEvent(int x, int y, int action, boolean hit, int pid) { log.add("t" + action + hit); }
        @Override public void onStartTransitionComplete() { log.add("in"); }
    }

    private final GL10 none = NullGL.create();
    private final List<String> gl = new ArrayList<>();
    /**
     * List.add always returns true, so every call is recorded and then forwarded to none.
     * Arguments are printed through Arrays.toString, as in "glScissor[48, 76, 192, 24]".
     */
    private final GL10 rec = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (p, m, a) -> gl.add(m.getName() + (a == null ? "" : Arrays.toString(a))) ? m.invoke(none, a) : null);
    private ActivityController<Probe> probe;

    /**
     * Matches by prefix, so a bare name counts every call to it whatever the arguments.
     */
    private long count(String call) {
        return gl.stream().filter(s -> s.startsWith(call)).count();
    }

    /**
     * Starts the game host and lets 100 ms pass before the test uses it.
     */
    private static GameHost game() throws Exception {
        GameHost h = new GameHost();
        h.waitMs(100);
        return h;
    }

    /**
     * Creates the activity, then makes the GL callbacks a render thread would make for a 480x800
     * surface, and draws one frame so the engine is running.
     */
    private Probe probe() {
        probe = Robolectric.buildActivity(Probe.class).setup();
        Engine.getInstance().onSurfaceCreated(none, null);
        Engine.getInstance().onSurfaceChanged(none, 480, 800);
        frames(1);
        return probe.get();
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Advancing the main looper 16 ms before each draw makes every frame last 16 ms, which
            // e7 reads back from Debug.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Engine.getInstance().onDrawFrame(none);
        }
    }

    private static Texture tex(String name) {
        return TextureManager.getTexture(name);
    }

    private static void add(Drawable... ds) {
        for (Drawable d : ds) Engine.getInstance().addSprite(d, 10);
    }

    /**
     * Minimal pool whose objects come from the supplier and whose removal hook does nothing.
     */
    private static <T> ObjectPool<T> pool(Supplier<T> make) {
        return new ObjectPool<T>() {
            @Override protected T create(int p) { return make.get(); }
            @Override public void onObjectRemove(T t) {}
        };
    }

    /** E1: textured and flat sprites, tile animation, velocity, acceleration, clipping. */
    @Test
    public void e1SpritesDrawAnimateMoveAndClip() throws Exception {
        GameHost h = game();
        Sprite leaf = new Sprite(tex("downfall.png")), flat = new Sprite(100, 100, 10, 10);
        List<Integer> tiles = new ArrayList<>();
        leaf.setAnimationHandler(new AnimationHandler() {
            @Override public void onTileIndexChanged(int t, Sprite s) { tiles.add(t); }
            @Override public void finished(Sprite s) { tiles.add(0); }
        });
        // The expected list shows tiles 1 to 3 running twice, with the starting tile not reported
        // the first time, followed by the 0 that finished adds.
        leaf.animate(1, 3, 50f, 2, true);
        flat.setVelocity(100, 0);
        flat._accelerationY = 200;
        add(leaf, flat);
        h.waitMs(1000);
        assertEquals(Arrays.asList(2, 3, 1, 2, 3, 0), tiles);
        // About a second at 100 px/s moves x from 100 to around 200, and the check accepts 200 to
        // 202; for y, with the 200 px/s² acceleration, it accepts 202 to 204.
        assertEquals(201f, flat.getX(), 1);
        assertEquals(203f, flat.getY(), 1);
        flat.drawFrame(rec);
        // 3553 is GL_TEXTURE_2D: the flat sprite turns texturing off and binds nothing, while the
        // textured sprite then binds once.
        assertTrue(gl.contains("glDisable[3553]") && count("glBindTexture") == 0);
        leaf.drawFrame(rec);
        assertEquals(1, count("glBindTexture"));
        ClippingSprite bar = new ClippingSprite(tex("xm_bar.png"));
        bar.setXY(48, 700);
        bar.mClipW = 192;
        bar.drawFrame(rec);
        // GL counts scissor y from the bottom, so a 24-high bar at y 700 on an 800-high screen
        // gives 800 - 700 - 24 = 76.
        assertTrue(gl.contains("glScissor[48, 76, 192, 24]"));
        // 3089 is GL_SCISSOR_TEST, so the last call turns clipping off again.
        assertEquals("glDisable[3089]", gl.get(gl.size() - 1));
        // on a taller screen the scissor height follows the height factor, also once rescaled
        Engine.getInstance().onSurfaceChanged(none, 480, 1000);
        ClippingSprite tall = new ClippingSprite(tex("xm_bar.png")), fit = new ClippingSprite(tex("xm_bar.png"));
        fit.scaleToRealAspect();
        for (ClippingSprite c : new ClippingSprite[] {tall, fit}) {
            c.setXY(48, 700);
            c.mClipW = 192;
            c.drawFrame(rec);
        }
        // At 480x1000, y 700 maps to 875 and the height 24 to 30, giving 1000 - 875 - 30 = 95; the
        // rescaled bar keeps its height of 24, giving 1000 - 875 - 24 = 101.
        assertTrue(gl.contains("glScissor[48, 95, 192, 30]") && gl.contains("glScissor[48, 101, 192, 24]"));
    }

    /** E1: sprite modifiers run to their end. */
    @Test
    public void e1ModifiersRunToTheirEnd() throws Exception {
        GameHost h = game();
        List<String> log = new ArrayList<>();
        Sprite a = new Sprite(0, 0, 10, 10), b = new Sprite(0, 0, 10, 10), c = new Sprite(0, 0, 10, 10);
        Sprite d = new Sprite(0, 0, 10, 10), e = new Sprite(0, 0, 10, 10);
        ScaleTo grow = new ScaleTo(200, 2f, s -> log.add("scaled")), later = new ScaleTo(50, 3f);
        FadeOutAndScaleTo pop = new FadeOutAndScaleTo(0, null);
        DelayModifier delay = new DelayModifier(100, later);
        Grow g = new Grow();
        g.set(100, 0f, 1f, new AnimationHandler() { @Override public void finished(Sprite s) { log.add("grown"); } });
        Shrink shrink = new Shrink(300, new BasicHandler() { @Override public void onFinished() { log.add("shrunk"); } });
        // grow, later and pop are started with execute here; the other modifiers are added without
        // that call.
        for (SpriteModifier m : new SpriteModifier[] {grow, later, pop}) m.execute();
        a.addModifier(grow);
        a.addModifier(new Sequence(a));
        b.addModifier(pop);
        c.addModifier(delay);
        d.addModifier(g);
        e.addModifier(shrink);
        add(a, b, c, d, e);
        h.waitMs(1500);
        // After 1.5 s the delay has handed later over, so c reaches scale 3, and the zero-length
        // pop has checked b in.
        assertTrue(delay._expired && b.mCheckedIn && a.getScaleX() == 2 && c.getScaleX() == 3);
        assertTrue(g._expired && shrink._expired && d.getScaleX() >= 1 && d.getScaleX() <= 1.2f);
        assertTrue(e.getScaleX() >= -0.1f && e.getScaleX() <= 0);
        // The callbacks arrive in order of duration: Grow 100, ScaleTo 200, Shrink 300.
        assertEquals(Arrays.asList("grown", "scaled", "shrunk"), log);
        // an expired delay does not add its modifier again, so another ScaleTo takes the free slot
        c.removeModifier(later);
        h.waitMs(100);
        ScaleTo back = new ScaleTo(50, 1f);
        back.execute();
        c.addModifier(back);
        h.waitMs(300);
        assertEquals(1f, c.getScaleX(), 0);
        // a pooled Grow goes back to its pool each time it expires
        ObjectPool<SpriteModifier> grows = pool(() -> new Grow());
        Sprite f = new Sprite(0, 0, 10, 10);
        add(f);
        for (int i = 0; i < 2; i++) {
            Grow next = (Grow) grows.checkOut(0);
            next.setPool(grows);
            next.set(50, 0f, 1f, null);
            next.revive();
            f.addModifier(next);
            h.waitMs(200);
            f.removeModifier(next);
        }
        // One unlocked object after two rounds shows that the same Grow came back to the pool and
        // was checked out again.
        assertEquals(1, grows.sizeUnlocked());
    }

    /** E2: Text in glyph sprites from the font atlas, ParticleFx, Triangle. */
    @Test
    public void e2TextParticlesAndTriangles() throws Exception {
        GameHost h = game();
        Font f = h.game.mFontXm;
        Text t = new Text("AB\nC", f, 100, 200);
        assertEquals(34, t.mSprite[0].getTileIndex());
        TextSprite glyph = t.mSprite[0];
        glyph.setTile(1, 1);
        glyph.setTileIndex(34);
        assertEquals(34, glyph.getTileIndex());
        // Two lines of text, "AB" and "C", give twice the font height.
        assertEquals(2 * f.getFontHeight(), t.getHeight(), 0);
        t.drawFrame(rec);
        // The glyphs are drawn with a single bind and four draw calls.
        assertEquals(1, count("glBindTexture"));
        assertEquals(4, count("glDrawArrays"));
        ParticleFx fx = new ParticleFx(240, 400, tex("particle_star.png"));
        fx.start();
        fx.drawFrame(rec);
        // The effect adds one draw per particle on top of the text's four.
        assertEquals(4 + ParticleFx.PARTICLE_AMOUNT, count("glDrawArrays"));
        add(fx);
        h.waitMs(1000);
        // After a second, the finished effect has checked itself in.
        assertTrue(fx.mCheckedIn);
        new Triangle(0, 0, 100, 0, 0, 100).drawFrame(rec);
        // 5 is GL_TRIANGLE_STRIP, so the triangle is drawn as a strip of three vertices.
        assertTrue(gl.contains("glDrawArrays[5, 0, 3]"));
        // Drawing and scaling a cleared text must not throw.
        t.clear();
        t.drawFrame(rec);
        t.setScaleY(2);
    }

    /** E3: menu objects, slide-in/out, exit action, NewMenuButton; hotspot before touch, a tap fires once. */
    @Test
    public void e3MenuObjectsAndTransitions() throws Exception {
        GameHost h = game();
        Texture up = tex("btn_small_green"), down = tex("btn_small_pink");
        Rec m = new Rec(h.game);
        MenuButton b = new MenuButton(7, new Sprite(190, 300, up), new Text("OK", h.game.mFontXm), true);
        MenuToggle t = new MenuToggle(8, new Sprite(190, 450, up), null, true);
        b.setTextureUp(up);
        b.setTextureDown(down);
        t.setIcon(new Sprite(tex("icon_sound.png")));
        m.addMenuObject(b);
        m.addMenuObject(t);
        m.addMenuObject(new MenuImage(190, 600, tex("icon_rate.png")));
        m.setStartTransition(new MenuSlideIn());
        m.setExitTransition(new MenuSlideOut());
        m.setOnExitAction(new Action() { @Override public void execute() { m.log.add("exit"); } });
        Engine.getInstance().showMenu(m);
        // Before the slide-in the button waits at y 1100, below the 800-high screen; after 1.2 s
        // it is at its own y of 300.
        assertEquals(1100f, b.mSprite.getY(), 0);
        h.waitMs(1200);
        assertEquals(300f, b.mSprite.getY(), 0);
        // The point 240,350 lies inside the button sprite placed at 190,300, so the down texture
        // shows while the button is pressed.
        h.touch(MotionEvent.ACTION_DOWN, 240, 350);
        assertSame(down, b.mSprite.getTexture());
        h.touch(MotionEvent.ACTION_UP, 240, 350);
        h.waitMs(300);
        // A tap inside the toggle, which sits at y 450, switches its state on.
        h.tap(240, 500);
        h.waitMs(300);
        assertSame(up, b.mSprite.getTexture());
        assertTrue(t.getState());
        int[] clicks = {0};
        NewMenuButton nb = new NewMenuButton(3, 20, 680, up, down, new Text("GO", h.game.mFontXmSmall));
        nb.setOnClickListener(v -> clicks[0]++);
        nb.addToScene(10);
        // One tap inside the NewMenuButton placed at 20,680 must click it exactly once.
        h.tap(70, 720);
        h.waitMs(600);
        assertEquals(1, clicks[0]);
        Engine.getInstance().closeMenu();
        h.waitMs(1500);
        assertNull(Engine.getInstance().getActiveMenu());
        // After closeMenu and the slide-out, no menu is active and the button's sprite has been
        // removed.
        assertTrue(b.mSprite.isRemoved());
        // The press at 240,350 yields exactly one up7, and the hotspot's down7 is logged before
        // the plain touch event "t0true".
        assertEquals(1, Collections.frequency(m.log, "up7"));
        assertTrue(m.log.indexOf("down7") < m.log.indexOf("t0true"));
        assertTrue(m.log.containsAll(Arrays.asList("in", "up8", "exit")));
    }

    /** E3: SwipeMenu taps and paging. */
    @Test
    public void e3SwipeMenuPagesAndTaps() throws Exception {
        GameHost h = game();
        List<Integer> ups = new ArrayList<>();
        SwipeMenu s = new SwipeMenu(h.game, tex("nav_dot_empty"), tex("nav_dot_filled")) {
            @Override public void onMenuObjectTouchUp(MenuObject o) { ups.add(o.mId); }
        };
        s.setTitle("PICK ONE", h.game.mFontXm);
        for (int i = 0; i < 4; i++) {
            // The objects stand 360 px apart, at x 60, 420, 780 and 1140, so each 360 px page step
            // brings the next one to x 60.
            s.addMenuObject(new MenuObject(i, new Sprite(60 + 360 * i, 300, tex("xm_seasonbutton")), null, false));
        }
        Engine.getInstance().showMenu(s);
        h.tap(100, 340);
        // A tap at x 100 hits the object on the current page; a 200 px drag to the left then moves
        // the row by a full 360 px page, taking object 1 from 420 to 60.
        h.drag(400, 340, 200, 340);
        h.waitMs(500);
        assertEquals(60f, s.getMenuObject(1).mSprite.getX(), 0);
        h.tap(100, 340);
        h.drag(400, 340, 200, 340);
        h.waitMs(500);
        assertEquals(-300f, s.getMenuObject(1).mSprite.getX(), 0);
        h.drag(400, 340, 200, 340);
        h.waitMs(500);
        // This page is reached by a drag alone: object 1 is at 420 - 3 * 360 = -660.
        assertEquals(-660f, s.getMenuObject(1).mSprite.getX(), 0);
        // Only the two taps report, object 0 on the first page and object 1 on the second.
        assertEquals(Arrays.asList(0, 1), ups);
    }

    /** E4: backgrounds under a BackgroundManager draw from their texture buffers. */
    @Test
    public void e4Backgrounds() throws Exception {
        GameHost h = game();
        Texture t = tex("backgroung_xm.png");
        FixedBackground fixed = new FixedBackground(t);
        CentredBackground centred = new CentredBackground(t);
        BackgroundManager all = new BackgroundManager(3);
        all.addLayer(fixed, 0);
        all.addLayer(centred, 1);
        byte[][] map = new byte[20][30];
        map[1][0] = 1;
        TiledBackground tiled = new TiledBackground(tex("cloud"), map, 32, 32, 0, 0);
        all.addLayer(tiled, 2);
        Engine.getInstance().setBackground(all);
        h.waitMs(50);
        float w = t._textureAtlas._width;
        // The fixed background maps from the texture's left edge, while the centred one starts 64
        // texture pixels further in.
        assertEquals(t._atlasX / w, fixed._buffer.getBuffer().get(0), 1e-6);
        assertEquals((t._atlasX + 64) / w, centred._buffer.getBuffer().get(0), 1e-6);
        all.drawFrame(rec);
        assertEquals(2 + 17 * 12, count("glDrawArrays"));
        // each tile shows the cell of its type in the texture's tile grid
        tex("cloud").setTileCount(2, 1);
        FloatBuffer[] uv = {null};
        List<Float> us = new ArrayList<>();
        // The proxy keeps the latest texture-coordinate buffer and records its first u value at
        // each draw.
        tiled.drawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glTexCoordPointer")) uv[0] = (FloatBuffer) a[3];
            if (m.getName().equals("glDrawArrays")) us.add(uv[0].get(0));
            return null;
        }));
        w = tex("cloud")._textureAtlas._width;
        // The cloud texture is 128 px wide, so a 2x1 grid makes 64 px cells, and adjacent tile
        // types start 64 px apart in u.
        assertEquals(64 / w, us.get(1) - us.get(0), 1e-6);
    }

    /** E5: an actor's weapon fires an aimed projectile; handlers kill the actor and all its children. */
    @Test
    public void e5ActorsAndWeapons() throws Exception {
        game();
        Sprite shot = new Sprite(90, 90, 20, 20);
        AbstractActor bullet = new AbstractActor(shot, new PsxShape());
        AbstractWeapon gun = new AbstractWeapon() {
            // Each firing aims the bullet at 100,300.
            @Override public void fire(int i) { fireProjectileAt(100, 300, bullet); }
        };
        gun._burstLength = 1;
        gun._cooldown = 1000;
        gun._velocity = 200;
        gun._aimThreshold = 7;
        gun._muzzleSprite = new Sprite(tex("downfall.png"));
        Sprite body = new Sprite(100, 100, tex("downfall.png"));
        AbstractActor ship = new AbstractActor(body, new PsxShape());
        Sprite[] kids = {new Sprite(0, 0, 5, 5), new Sprite(0, 0, 5, 5), new Sprite(0, 0, 5, 5)};
        ship._children.addAll(Arrays.asList(kids));
        ship.attachWeapon(gun, 0, 0);
        body.updateMovement(16);
        // A second shot right after the first is refused while the 1000 cooldown lasts.
        assertTrue(ship.fireWeapon(0));
        gun.update();
        assertFalse(ship.fireWeapon(0));
        // From the ship at x 100 the target lies straight below, so the whole speed of 200 goes
        // into y.
        assertEquals(200, shot._velocityY, 1e-3);
        for (int i = 0; i < 5; i++) gun._muzzleSprite.updateMovement(60);
        // After 300 ms of updates, the muzzle flash is hidden.
        assertFalse(gun._muzzleSprite.isVisible());
        shot.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
        shot.setXY(-50, 100);
        shot.updateMovement(16);
        // x -50 is outside the screen, so the default out-of-bounds handler checks the shot in.
        assertTrue(shot.mCheckedIn);
        body.setAnimationHandler(AnimationHandler.mDefaultHandler);
        body.animate(1, 2, 10f, 1, true);
        body.updateMovement(50);
        // When the body's last animation ends, the default handler kills the actor: its shape and
        // weapon go inactive, and its children are checked in and dropped.
        assertTrue(ship._dead && body.mCheckedIn && !ship._shape._active && !gun.isActive());
        assertTrue(ship._children.isEmpty() && kids[0].mCheckedIn && kids[1].mCheckedIn && kids[2].mCheckedIn);
    }

    /** E6: accelerometer, shakes and calibrated orientation reach the hooks. */
    @Test
    public void e6SensorsReachTheHooks() {
        Probe a = probe();
        ShadowSensorManager sm = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ori = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sm.addSensor(acc);
        sm.addSensor(ori);
        // Each event carries v as its x and z values, with y set to 0.
        BiConsumer<Sensor, Float> send = (s, v) -> sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] {v, 0, v}).build());
        a.startAccelerometer();
        // z steps from 0 to 30 once, and the expected hooks show a shake at that step among the
        // four acc readings.
        for (float z : new float[] {0, 0, 30, 30}) {
            send.accept(acc, z);
            frames(7);
        }
        a.stopAccelerometer();
        // This event is sent after stopAccelerometer, so no hook is expected for it.
        send.accept(acc, 0f);
        a.startOrientation();
        assertTrue(Orientation.isListening());
        Orientation.startCalibrating();
        // The calibration readings average 11, so the next reading of 15 arrives as 4.0.
        for (float x : new float[] {10, 12, 10, 12}) send.accept(ori, x);
        Orientation.endCalibrating();
        send.accept(ori, 15f);
        assertEquals(Arrays.asList("acc", "acc", "shake", "acc", "acc", "ori 4.0"), a.hooks);
    }

    /** E7: alert, toast, call and trackball hooks, wake lock, HUD, destroy. */
    @Test
    public void e7ActivityServices() {
        Probe a = probe();
        TextView v = new TextView(a);
        a.alert("Out of memory");
        a.showToast(v);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Out of memory", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertSame(v, ShadowToast.getLatestToast().getView());
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call must reach onIncomingCall while the activity is alive.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)
                .dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 0, 0));
        probe.pause();
        // The wake lock is released on pause and taken again on resume.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        probe.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        frames(2);
        Hud hud = new Hud();
        hud.load(rec);
        hud.updateLabels();
        hud.setValue(-1234);
        hud.onDraw(rec, 0, 480, 800);
        // frames advances the looper 16 ms per frame, so the previous frame's recorded time is 16.
        assertEquals(16, Debug.getFrameTimeInt(1));
        assertEquals(4, count("glDrawArrays"));
        probe.pause().stop().destroy();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // After destroy the engine instance is gone, and the second ringing adds no hook.
        assertNull(Engine.getInstance());
        assertEquals(Arrays.asList("call", "ball"), a.hooks);
    }

    /** flyAt lands exactly on target, stops and reports once. */
    @Test
    public void flyAtLandsExactlyOnTarget() {
        List<String> log = new ArrayList<>();
        Sprite s = new Sprite(0, 0, 10, 10);
        s.setDynamicsHandler(new DynamicsHandler() { @Override public void reachedTarget() { log.add(s.getX() + "," + s.getY()); } });
        s.setVelocity(-300, 300);
        // After one 16 ms step the sprite has not arrived; after 31 steps it must sit exactly on
        // 100,37.3 with an x velocity of 0.
        s.flyAt(100, 37.3f, false, true);
        s.updateMovement(16);
        assertFalse(s.isFlewIn());
        for (int i = 0; i < 30; i++) s.updateMovement(16);
        assertTrue(s.isFlewIn() && s._velocityX == 0);
        s.setVelocityY(-700);
        s.flyAt(140, 500, false, true);
        for (int i = 0; i < 60; i++) s.updateMovement(16);
        // Each flight reports once, and the logged positions are exactly the targets.
        assertEquals(Arrays.asList("100.0,37.3", "140.0,500.0"), log);
    }

    /** Pools and layers: killAllObject twice checks in once; pooled sprites idle in their layer; removal. */
    @Test
    public void poolsAndLayers() throws Exception {
        GameHost h = game();
        Layer l = new Layer();
        ObjectPool<Sprite> sprites = pool(() -> new Sprite(0, 0, 10, 10));
        ObjectPool<Text> texts = pool(() -> new Text("1", h.game.mFontXm));
        ObjectPool<ParticleFx> fxs = pool(() -> new ParticleFx(0, 0, tex("particle_star.png")));
        Sprite a = new Sprite(0, 0, 10, 10), s = sprites.checkOut(0);
        Text t = texts.checkOut(0);
        ParticleFx fx = fxs.checkOut(0);
        s.setPool(sprites);
        t.setPool(texts);
        fx.setPool(fxs);
        for (Drawable d : new Drawable[] {a, s, t, fx}) l.addSprite(d);
        // a is removed first, so only the three pooled drawables are killed; killing twice must
        // not check any of them in twice, which leaves 3 unlocked.
        l.removeSprite(a);
        l.killAllObject();
        l.killAllObject();
        assertEquals(3, sprites.sizeUnlocked() + texts.sizeUnlocked() + fxs.sizeUnlocked());
        // checkOut hands back the very sprite that was checked in.
        assertSame(s, sprites.checkOut(0));
        s.setVelocity(100, 0);
        l.updateMovement(100);
        l.drawFrame(rec);
        // While checked in, the sprite neither draws nor moves despite its velocity.
        assertEquals(0, count("glDrawArrays"));
        s.revive();
        l.updateMovement(100);
        l.drawFrame(rec);
        assertEquals(1, count("glDrawArrays"));
        // Only the second 100 ms update moves it: 100 px/s for 0.1 s gives x 10.
        assertEquals(10f, s.getX(), 0);
    }

    /** Hotspot hit test: edges, scale, hidden or pooled sprite. */
    @Test
    public void hotspotHitTest() {
        Sprite s = new Sprite(10, 20, 30, 40);
        Hotspot h = new Hotspot(s);
        // A 30x40 sprite at 10,20 covers x 10 to 39 and y 20 to 59; the right and bottom edges lie
        // outside.
        assertTrue(h.contains(10, 20) && h.contains(39, 59));
        assertFalse(h.contains(9, 20) || h.contains(40, 20) || h.contains(10, 19) || h.contains(10, 60));
        s.setScale(2, 1);
        // Scaling x by 2 doubles the width to 60, so hits reach x 69.
        assertTrue(h.contains(69, 59));
        s.setVisible(false);
        assertFalse(h.contains(20, 30));
        s.revive();
        s.checkIn();
        // Hidden or checked-in sprites never register a hit.
        assertFalse(h.contains(20, 30));
    }

    /** Atlas lookup with and without ".png", and a missing name. */
    @Test
    public void atlasNameLookup() throws Exception {
        game();
        assertEquals(128, tex("cloud").getWidth());
        // Lookup strips ".png", so both spellings return the same Texture, and unknown names give
        // null.
        assertSame(tex("cloud"), tex("cloud.png"));
        assertSame(tex("downfall.png"), tex("downfall"));
        assertNull(tex("no_such_sprite.png"));
    }
}
