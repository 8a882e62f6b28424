/*
 * Drives the game through GameHost with simulated taps, keys and waits, then checks the engine's
 * active menu, static Game fields, private fields read by reflection, saved prefs and files, and
 * the analytics lines logged under the FlurryAgent tag. Each tap or key helper also advances 1500
 * ms of simulated time, so a menu transition has ended before the assertions run. Tests that need
 * a restart tear the activity down with the controller's pause, stop and destroy, check what was
 * saved, and then build a fresh GameHost.
 */
package com.briveren.jewelsseasons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.menus.objects.MenuToggle;
import com.briveren.engine.sound.SoundManager;
import com.briveren.jewelsseasons.menu.ExitMenu;
import com.briveren.jewelsseasons.menu.GameTypeMenu;
import com.briveren.jewelsseasons.menu.MainMenu;
import com.briveren.jewelsseasons.menu.PauseMenu;
import com.briveren.jewelsseasons.menu.RateMenu;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** Main-menu buttons, pre-game menus, pause, saved preferences and local bests, analytics. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Replaced by start(); every helper acts on the latest host.
     */
    private GameHost h;

    /**
     * A fresh host plus 1500 ms, after which the tests expect the main menu to be up.
     */
    private void start() throws Exception {
        h = new GameHost();
        h.waitMs(1500);
    }

    private void go(float x, float y) {
        h.tap(x, y);
        h.waitMs(1500);
    }

    private void key(int code) {
        h.key(code);
        h.waitMs(1500);
    }

    /**
     * Null while a game runs with no menu over it, as the pause tests assert.
     */
    private static Menu menu() {
        return Engine.getInstance().getActiveMenu();
    }

    /**
     * Analytics are seen only through the log: an event counts as sent when any FlurryAgent line
     * in the test's log so far reads exactly "event: " plus its id.
     */
    private static boolean event(String id) {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("event: " + id));
    }

    /**
     * Passing null as the object reads a static field, as successPlayedAt and the best-score
     * lookups do.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Picks the toggle out of the active menu by id; get() throws if no such object is on the
     * current menu.
     */
    private static MenuToggle soundToggle() {
        return (MenuToggle) menu().getMenuObjectsList().stream().filter(o -> o.mId == MainMenu.MENU_BUTTON_SOUND).findFirst().get();
    }

    /**
     * The icon's red channel shows the toggle's state: 1 with sound on, 0.5 with it off, per the
     * assertions below.
     */
    private static float iconRed() throws Exception {
        return ((Sprite) field(MenuObject.class, soundToggle(), "mIcon")).getRed();
    }

    /**
     * The time the success effect last played, from SoundManager's static per-effect timestamps; a
     * larger value means it played again.
     */
    private static long successPlayedAt() throws Exception {
        return ((long[]) field(SoundManager.class, null, "mGameSfxTime"))[SoundManager.SFX_SUCCESS];
    }

    /** G2: SOUND flips the flag and the icon, plays the success sound when on, and survives a restart via prefs. */
    @Test
    public void soundToggleIsSavedAndRestored() throws Exception {
        start();
        // Sound starts on, so this first tap turns it off and dims the icon.
        go(380, 535);
        assertFalse(Game.mSoundOn);
        assertEquals(0.5f, iconRed(), 0f);
        // Turning sound back on must play the success effect, seen as a newer timestamp.
        long before = successPlayedAt();
        go(380, 535);
        assertTrue(Game.mSoundOn);
        assertEquals(1f, iconRed(), 0f);
        assertTrue(successPlayedAt() > before);
        // With sound off again, playSound must leave the timestamp unchanged.
        go(380, 535);
        long off = successPlayedAt();
        h.game.playSound(SoundManager.SFX_SUCCESS);
        assertEquals(off, successPlayedAt());
        // The flag is read back with a default of true, so a missing "sound" key would fail the
        // check just as a saved true would.
        h.controller.pause().stop().destroy();
        assertFalse(h.game.getSharedPreferences("prefs", 0).getBoolean("sound", true));
        // Forcing the static flag on before the restart proves the off state comes from prefs, not
        // from the value left over in memory.
        Game.mSoundOn = true;
        start();
        assertFalse(Game.mSoundOn);
        assertFalse(soundToggle().getState());
        assertEquals(0.5f, iconRed(), 0f);
    }

    /** G3: RATE opens the prompt; YES views the market page, and with no store app leaves the prompt up; NO goes back to the main menu. */
    @Test
    public void rateYesOpensMarketAndNoGoesBack() throws Exception {
        start();
        go(100, 535);
        assertTrue(menu() instanceof RateMenu);
        go(130, 550);
        // Robolectric records the started intent instead of launching anything.
        Intent i = shadowOf(h.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.briveren.jewelsseasons", i.getDataString());
        // From here startActivity fails when no activity resolves the intent, so the second YES
        // must leave the rate prompt showing.
        shadowOf(h.game.getApplication()).checkActivities(true);
        go(130, 550);
        assertTrue(menu() instanceof RateMenu);
        go(350, 550);
        assertTrue(menu() instanceof MainMenu);
        assertTrue(event("Rate btn") && event("Rate YES btn") && event("Rate NO btn"));
    }

    /** G4: BACK on the main menu asks to exit; NO goes back, YES kills the process. */
    @Test
    public void backOnMainMenuPromptsExit() throws Exception {
        start();
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(menu() instanceof ExitMenu);
        // NO on the exit prompt returns to the main menu.
        go(350, 450);
        assertTrue(menu() instanceof MainMenu);
        key(KeyEvent.KEYCODE_BACK);
        go(130, 450);
        // ShadowProcess records the kill of the app's own pid instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(event("Exit NO btn") && event("Exit YES btn"));
    }

    /** G5: BACK steps from the mode picker to the mood picker and on to the main menu. */
    @Test
    public void backStepsThroughPreGameMenus() throws Exception {
        start();
        // PLAY opens the mood picker; the next tap picks a mood and opens the mode picker.
        go(240, 410);
        assertTrue(menu() instanceof SeasonsMenu);
        go(120, 370);
        assertTrue(menu() instanceof GameTypeMenu);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(menu() instanceof SeasonsMenu);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(menu() instanceof MainMenu);
    }

    /** G6: each mood sets the season and restyles the mode picker's buttons. */
    @Test
    public void moodsRestyleTheGame() throws Exception {
        start();
        go(240, 410);
        // Each pair is a tap x on the mood row at y 370 and the season that tap must select.
        int[][] moods = {{240, Game.SEASON_2011_FALL}, {360, Game.SEASON_2012_VALENTINES_DAY}, {120, Game.SEASON_2011_XMAS}};
        String[] buttons = {"hw_menu_button_up", "vd_menu_button_up", "xm_menu_button_up"};
        for (int m = 0; m < 3; m++) {
            go(moods[m][0], 370);
            assertEquals(moods[m][1], h.game.mSeason);
            // The mode picker's first button must use the season's own texture, the very object
            // Game.getTexture returns.
            assertSame(Game.getTexture(buttons[m]), menu().getMenuObject(0).mSprite.getTexture());
            // BACK returns to the mood picker so the next mood can be tapped.
            key(KeyEvent.KEYCODE_BACK);
        }
        assertTrue(event("Fall season btn") && event("Valentine season btn") && event("Xmas season btn"));
    }

    /** G18: BACK, MENU or leaving the foreground pause a game; RESUME, RESTART and MAIN MENU act. */
    @Test
    public void pauseMenuResumesRestartsAndQuits() throws Exception {
        start();
        go(240, 410);
        // A mood, then the mode at y 270, which the logged "Started Game Mode: CLASSIC" event
        // below shows is CLASSIC.
        go(360, 370);
        go(240, 270);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(menu() instanceof PauseMenu);
        // RESUME closes the pause menu and play goes on.
        go(240, 258);
        assertNull(menu());
        // A level above 1 makes it visible that RESTART resets the level.
        Game.mLevel = 5;
        key(KeyEvent.KEYCODE_MENU);
        go(240, 374);
        assertNull(menu());
        assertEquals(1, Game.mLevel);
        // Sending the activity to the background pauses the game by itself.
        h.controller.pause();
        assertTrue(menu() instanceof PauseMenu);
        h.controller.resume();
        h.waitMs(1500);
        go(240, 490);
        assertTrue(menu() instanceof MainMenu);
        // Leaving to the main menu brings the season back to Christmas even though another mood
        // was picked for the game.
        assertEquals(Game.SEASON_2011_XMAS, h.game.mSeason);
        assertTrue(event("Started Game Mode: CLASSIC") && event("Resume btn") && event("Restart btn") && event("To main menu btn"));
    }

    /** G19: the best scores are written to local_scores as 8 big-endian ints on pause and read on the next start. */
    @Test
    public void localScoresSavedOnPauseAndLoadedAtStart() throws Exception {
        start();
        // The static best-score array is changed in place, so the file written on teardown must
        // carry these exact values.
        int[] best = (int[]) field(Game.class, null, "mBestScores");
        int[] saved = {110, 2, 220, 3, 330, 4, 440, 5};
        System.arraycopy(saved, 0, best, 0, 8);
        h.controller.pause().stop().destroy();
        byte[] file = h.game.loadByteArrayFromFile(Game.LOCAL_SCORES);
        assertEquals(32, file.length);
        // Offset 8 is the third int, 220, which checks both the order and the big-endian byte
        // order.
        assertEquals(220, ByteBuffer.wrap(file).getInt(8));
        // Clearing the array before the restart means any value found afterwards came from the
        // file.
        Arrays.fill(best, 0);
        h = new GameHost();
        while (Engine.getInstance().isLoading()) h.frame();
        assertArrayEquals(saved, best);
    }

    /** G28: ACRA is set up from the application's annotation and catches uncaught exceptions. */
    @Test
    public void acraIsSetUp() throws Exception {
        start();
        assertEquals("YOUR_ACRA_FORM_KEY", ACRA.getConfig().formKey());
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
        go(240, 410);
        // Both the startup event and the PLAY button's event must have been logged.
        assertTrue(event("App started!!!") && event("Play btn"));
    }

    /** G19 rule: a missing or short local_scores leaves the slots, a partial tail int is skipped. */
    @Test
    public void loadLocalScoresWithShortFiles() throws Exception {
        start();
        int[] best = (int[]) field(Game.class, null, "mBestScores");
        Arrays.fill(best, 0);
        // With no file at all, loading leaves every slot as it was, all zeros here.
        h.game.deleteFile(Game.LOCAL_SCORES);
        h.game.loadLocalScores();
        assertArrayEquals(new int[8], best);
        // The 3-byte file holds no whole int, so nothing changes; the 6-byte file fills slot 0
        // from bytes 0, 0, 1, 2, which is 1 * 256 + 2 = 258, and its 2-byte tail is skipped.
        for (byte[] b : new byte[][] {{1, 2, 3}, {0, 0, 1, 2, 9, 9}}) {
            // Mode 0 is private and overwrites the file on each pass.
            try (FileOutputStream out = h.game.openFileOutput(Game.LOCAL_SCORES, 0)) {
                out.write(b);
            }
            h.game.loadLocalScores();
        }
        assertArrayEquals(new int[] {258, 0, 0, 0, 0, 0, 0, 0}, best);
    }

    /** G4/G18 rules: a pause off the game shows no pause menu, BACK leaves the exit prompt, BACK or MENU while paused resumes. */
    @Test
    public void keysAndForegroundRules() throws Exception {
        start();
        // Pausing while on the main menu must not put the pause menu over it.
        h.controller.pause().resume();
        assertTrue(menu() instanceof MainMenu);
        // The first BACK opens the exit prompt and the second closes it again.
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(menu() instanceof MainMenu);
        // PLAY, the Christmas mood and the mode at y 270 start a game.
        go(240, 410);
        go(120, 370);
        go(240, 270);
        // Each pass opens the pause menu with MENU and closes it with BACK the first time and MENU
        // the second, both resuming play.
        for (int code : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
            key(KeyEvent.KEYCODE_MENU);
            assertTrue(menu() instanceof PauseMenu);
            key(code);
            assertNull(menu());
        }
    }
}
