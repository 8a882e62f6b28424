/*
 * Plays each game mode from the mode picker and checks the progress bar, score, level and
 * on-screen texts against that mode's rules. Tests rewrite the board's gem types in place with
 * layout, step frames with until while a condition is false, and read private state of Board,
 * ProgressBar, BoardManager and Text by reflection. The texts checked are gathered from the
 * engine's layers, so assertions see what is drawn rather than what some field holds. Most tests
 * settle the board first, so that only the layout they set up can score.
 */
package com.briveren.jewelsseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.briveren.engine.Engine;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Drawable;
import com.briveren.jewelsseasons.menu.MainMenu;
import com.scoreloop.client.android.core.model.Server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G7-G11, G14-G17: the five modes from the mode picker to the result screen; bar and keeper rules. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    /**
     * The y coordinate of each mode's button on the mode picker, as passed to playMode.
     */
    private static final int QUICK = 160, CLASSIC = 270, TIMED = 380, KEEPER = 490, INFINITE = 600;
    /** QUIET leaves one move, far from the run of three that RUN adds in the top row. */
    private static final int[] QUIET = {47, 5}, RUN = {47, 5, 0, 3, 1, 3};
    private GameHost h;

    /**
     * Builds a new host, starts the mode, and steps until the "SCORE" label is drawn, which marks
     * the game screen as up.
     */
    private void play(int modeY) throws Exception {
        h = new GameHost();
        h.playMode(modeY);
        until(() -> shown().contains("SCORE"));
        h.waitMs(100);
    }

    /**
     * The counter adds FRAME_MS per frame, so the test fails after 15 s of simulated time instead
     * of looping forever.
     */
    private void until(BooleanSupplier done) {
        for (int t = 0; !done.getAsBoolean(); t += GameHost.FRAME_MS) {
            assertTrue("timed out", t < 15000);
            h.frame();
        }
    }

    /**
     * Looks only at fields declared on the object's own class; reflection failures become
     * assertion errors so lambdas can call this.
     */
    private static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The characters a Text draws. */
    private static String text(Object t) {
        return new String((char[]) get(t, "mChar"));
    }

    /** The texts drawn on screen now. */
    private static List<String> shown() {
        // Scans engine layers 0 to 11 and keeps each Text that is visible and not removed.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            for (Drawable d : (Drawable[]) get(Engine.getInstance().getLayer(i), "spriteArr")) {
                if (d instanceof Text && d.isVisible() && !d.isRemoved()) l.add(text(d));
            }
        }
        return l;
    }

    /**
     * Reached through the static instance the running game sets.
     */
    private static Board b() {
        return Board.mInstance;
    }

    private static ProgressBar bar() {
        return (ProgressBar) get(b(), "mProgressBar");
    }

    private static String barText() {
        return text(get(bar(), "mText"));
    }

    private static BoardManager dropper() {
        return (BoardManager) get(b(), "mBoardManager");
    }

    /** Gems with no run and no move, then (cell, type) pairs change cells. */
    private static void layout(int... cells) {
        // The base type is (column + 2 * row) % 6 + 1, so neighbours in a row differ by 1 and in a
        // column by 2; cell 8 (row 1, column 1) gets (1 + 2) % 6 + 1 = 4. Each piece's colour is
        // passed back unchanged.
        for (int i = 0; i < 49; i++) b().mPiece[i].setType((byte) ((i % 7 + 2 * (i / 7)) % 6 + 1), b().mPiece[i].mColor);
        // Overrides are applied after the base pattern, so they win.
        for (int k = 0; k < cells.length; k += 2) b().mPiece[cells[k]].setType((byte) cells[k + 1], b().mPiece[cells[k]].mColor);
    }

    /**
     * The keeper HUD's six counters as a printable list, for example "[0, 0, 0, 0, 0, 3]".
     */
    private static String counts(HudKeeper k) {
        return Arrays.toString(IntStream.range(0, 6).map(k::getValue).toArray());
    }

    /** Waits until the drop has ended and every gem stands in its cell. */
    private void settled() {
        // Also requires every cell to hold a piece, so no gem is still falling in.
        until(() -> dropper().mState == 1 && Arrays.stream(b().mPiece).allMatch(p -> p != null && p.mState == Piece.STATE_NOOP));
    }

    /** G7: QUICK starts full at "01:30", counts down as it drains and never levels up. */
    @Test
    public void quickCountsDown() throws Exception {
        play(QUICK);
        // QUICK starts with the bar full and 01:30 as its text.
        assertEquals(100, bar().getRealValue(), 0);
        assertEquals("01:30", barText());
        layout(QUIET);
        settled();
        h.waitMs(2000);
        // Either 01:27 or 01:28 is accepted, since settling took an unknown number of frames.
        assertTrue(barText(), barText().matches("01:2[78]"));
        // The bar is 100 over 90 s, so it loses one point per 900 ms of play: after 9 s it reads
        // 90.
        assertEquals(100 - Game.mPlayTimeMillis / 900f, bar().getRealValue(), 0.05);
        assertEquals(1, Game.mLevel);
        // QUICK draws no level text at all.
        assertFalse(shown().contains("LEVEL: 1"));
    }

    /** G8: CLASSIC starts empty at "0%" and only scoring fills the bar. */
    @Test
    public void classicFillsByScore() throws Exception {
        play(CLASSIC);
        assertEquals(0, bar().getRealValue(), 0);
        assertTrue(shown().containsAll(List.of("0%", "LEVEL: 1")));
        layout(RUN);
        until(() -> Game.mScore > 0);
        // A run of three scores 30 at level 1, and the bar gains score / 10 points, so 3.
        assertEquals(30, Game.mScore);
        assertEquals(3, bar().getRealValue(), 0);
        h.waitMs(3000);
        // The visual progress animates toward the real value; waiting until they match lets the
        // text show the final number.
        until(() -> bar().getVisualProgress() == bar().getRealValue());
        h.frame();
        assertEquals(Game.mScore / 10f, bar().getRealValue(), 0);
        assertEquals(Game.mScore / 10 + "%", barText());
    }

    /** G9: TIMED starts half full, drains 1 %/s while nothing scores, and a run fills it. */
    @Test
    public void timedDrainsAndFills() throws Exception {
        play(TIMED);
        assertEquals(50, bar().getRealValue(), 0);
        layout(QUIET);
        settled();
        h.waitMs(2000);
        float r = bar().getRealValue();
        // At one point per second, 1008 ms must take 1.008 points off the bar.
        h.waitMs(1008);
        assertEquals(r - 1.008f, bar().getRealValue(), 0.02);
        r = bar().getRealValue();
        layout(RUN);
        h.frame();
        assertEquals(30, Game.mScore);
        // The 30 points add 3, the same score / 10 rule as CLASSIC at level 1.
        assertEquals(r + 3, bar().getRealValue(), 0.05);
    }

    /** G10: KEEPER shows the task box, counts gems by type and asks one more of each per level. */
    @Test
    public void keeperTaskAndQuota() throws Exception {
        play(KEEPER);
        // The task box is a private field of the board.
        KeeperLevelTaskMessageBox box = (KeeperLevelTaskMessageBox) get(b(), "mKeeperTaskMsgBox");
        until(box::isVisible);
        assertTrue(text(get(box, "mText")).contains("COLLECT 3 OF"));
        assertEquals(100, bar().getRealValue(), 0);
        // Waits until the first cell holds a piece, so layout has gems to retype.
        until(() -> b().mPiece[0] != null);
        layout(RUN);
        until(() -> Game.mScore > 0);
        // The run was of type 3 and shows in counter 2, so a type's counter is at index type - 1.
        assertEquals(3, b().mHudKeeper.getValue(2));
        // Raising all six counters to the level-1 quota of 3 brings the level-up.
        for (int i = 0; i < 6; i++) b().mHudKeeper.setValue(i, 3);
        until(() -> shown().contains("LEVEL UP!"));
        assertEquals(2, Game.mLevel);
        until(box::isVisible);
        assertTrue(text(get(box, "mText")).contains("COLLECT 4 OF"));
        // The bar starts full again on the new level.
        assertEquals(100, bar().getRealValue(), 0);
    }

    /** G11: INFINITE fills like CLASSIC, reshuffles silently when stuck and never posts its score. */
    @Test
    public void infiniteReshufflesAndIsNeverPosted() throws Exception {
        play(INFINITE);
        // The tap at y 600 sets game mode 4.
        assertEquals(4, Game.mGameMode);
        // The number of scores on Server before play; the same number at the end means nothing was
        // posted.
        int posted = Server.scores.size();
        layout(RUN);
        until(() -> Game.mScore > 0);
        assertEquals(3, bar().getRealValue(), 0);
        settled();
        // An empty layout leaves no move, so the board is refilled; INFINITE must do this without
        // the NO MORE MOVES text.
        layout();
        until(() -> dropper().mState == 0);
        assertFalse(shown().contains("NO MORE MOVES!"));
        // Pause, then MAIN MENU, the path on which other modes post their score.
        h.key(KeyEvent.KEYCODE_BACK);
        h.waitMs(1000);
        h.tap(240, 490);
        h.waitMs(1500);
        assertTrue(Engine.getInstance().getActiveMenu() instanceof MainMenu);
        assertEquals(posted, Server.scores.size());
    }

    /** G14: a full CLASSIC bar shows "LEVEL UP!", raises the level, empties the bar and drops a new board. */
    @Test
    public void levelUp() throws Exception {
        play(CLASSIC);
        layout(QUIET);
        settled();
        // Filling the bar by hand reaches the level-up without playing for it.
        bar().increase(100);
        until(() -> shown().contains("LEVEL UP!"));
        assertTrue(shown().contains("LEVEL: 2"));
        assertEquals(2, Game.mLevel);
        until(() -> dropper().mState == 0);
        assertFalse(shown().contains("LEVEL UP!"));
        assertEquals(0, bar().getRealValue(), 0);
    }

    /** G15: CLASSIC with no move left shows "NO MORE MOVES!", then the result screen. */
    @Test
    public void noMoveLeftEndsTheGame() throws Exception {
        play(CLASSIC);
        layout();
        until(() -> shown().contains("NO MORE MOVES!"));
        // The game-over screen only follows after the message has shown for a while.
        assertFalse(shown().contains("GAME OVER"));
        until(() -> shown().contains("GAME OVER"));
    }

    /** G16: once the QUICK bar shows empty, "TIME UP!" shows, then the result screen. */
    @Test
    public void timeUpEndsTheGame() throws Exception {
        play(QUICK);
        layout(QUIET);
        settled();
        // Emptying the real value does not end the game at once: the drawn bar still has at least
        // one pixel, and TIME UP waits until the visual progress reaches zero.
        bar().decrease(100);
        h.frame();
        assertTrue(bar().getPixelsValue() >= 1);
        until(() -> shown().contains("TIME UP!"));
        assertEquals(0, bar().getVisualProgress(), 0);
        until(() -> shown().contains("GAME OVER"));
    }

    /** G17: game over shows score, best, level and play time; RESTART, HI SCORES and MAIN MENU work. */
    @Test
    public void resultScreen() throws Exception {
        play(CLASSIC);
        layout(RUN);
        until(() -> Game.mScore > 0);
        h.waitMs(500);
        int score = Game.mScore;
        // Ends the game directly; one frame lays out the result texts.
        h.game.gameOver();
        h.frame();
        // The best score is looked up for mode 1, the mode CLASSIC runs as; play time is under a
        // minute here, so minutes read 0.
        assertTrue(shown().containsAll(List.of("GAME OVER", "SCORE:", "" + score, "YOUR BEST SCORE:", "" + h.game.getBestScore(1),
                "LEVEL:", "1", "PLAYTIME:", "MIN: 0 SEC: " + Game.mPlayTimeMillis / 1000)));
        // RESTART starts the same mode again from a score of 0.
        h.tap(370, 530);
        h.waitMs(600);
        assertFalse(shown().contains("GAME OVER"));
        assertEquals(1, Game.mGameMode);
        assertEquals(0, Game.mScore);
        assertTrue(shown().contains("SCORE"));
        h.game.gameOver();
        // HI SCORES over the result screen; BACK closes it and GAME OVER is drawn again.
        h.tap(240, 530);
        h.waitMs(600);
        assertEquals(1, h.game.contentLayout.getChildCount());
        h.key(KeyEvent.KEYCODE_BACK);
        assertTrue(shown().contains("GAME OVER"));
        // MAIN MENU leaves for the main menu.
        h.tap(110, 530);
        h.waitMs(1000);
        assertTrue(Engine.getInstance().getActiveMenu() instanceof MainMenu);
    }

    /** Bar rules: QUICK runs add nothing; TIMED waits 1.5 s after a run to drain, restarts at 50 %, and at level 2 a run of 3 (40) adds 2 %. */
    @Test
    public void barRules() throws Exception {
        // a fixed seed, so that no refill after a run makes a second run while the bar is watched
        Field gems = Board.class.getDeclaredField("mRandom");
        gems.setAccessible(true);
        ((Random) gems.get(null)).setSeed(1);
        play(QUICK);
        layout(QUIET);
        settled();
        // QUICK drains for 4 s first, so any gain from the run would stand out against the
        // time-based value.
        h.waitMs(4000);
        layout(RUN);
        h.frame();
        assertEquals(30, Game.mScore);
        // The bar still equals the pure time formula, so the run added nothing.
        assertEquals(100 - Game.mPlayTimeMillis / 900f, bar().getRealValue(), 0.05);
        settled();
        // Setting the static mode to 2 and restarting turns this game into TIMED without going
        // back through the menus.
        Game.mGameMode = 2;
        h.game.restartGame();
        h.frame();
        layout(QUIET);
        settled();
        h.waitMs(2000);
        layout(RUN);
        h.frame();
        float r = bar().getRealValue();
        // At 1400 ms the run is still inside the 1.5 s hold; at 3400 ms it is past it, and the bar
        // has started draining.
        h.waitMs(1400);
        assertEquals(r, bar().getRealValue(), 0);
        h.waitMs(2000);
        assertTrue(bar().getRealValue() < r);
        settled();
        // The full bar plus another run causes the level-up.
        bar().increase(100);
        layout(RUN);
        until(() -> Game.mLevel == 2);
        until(() -> dropper().mState == 0);
        assertEquals(50, bar().getRealValue(), 0);
        layout(QUIET);
        settled();
        r = bar().getRealValue();
        int s = Game.mScore;
        layout(RUN);
        h.frame();
        // At level 2 the run scores 40, and 40 points add 2, half the rate of level 1, where 30
        // added 3.
        assertEquals(s + 40, Game.mScore);
        assertEquals(r + 2, bar().getRealValue(), 0.05);
    }

    /** Keeper quotas: a run counts for its own gem only, all six must reach the quota, a reshuffle keeps the counts. */
    @Test
    public void keeperQuotas() throws Exception {
        play(KEEPER);
        HudKeeper k = b().mHudKeeper;
        until(() -> b().mPiece[0] != null);
        // A single move at cell 47 and a run of type 6 in cells 0 to 2, which counts only in
        // counter 5.
        layout(47, 5, 0, 6, 1, 6, 2, 6);
        until(() -> Game.mScore > 0);
        assertEquals("[0, 0, 0, 0, 0, 3]", counts(k));
        for (int i = 0; i < 5; i++) k.setValue(i, 3);
        // Five counters at the quota and one short leave the threshold unmet.
        k.setValue(5, 2);
        assertFalse(b().isKeeperThresholdReached());
        k.setValue(5, 3);
        assertTrue(b().isKeeperThresholdReached());
        // Lowering counter 0 keeps the level from ending, so the reshuffle can be watched.
        k.setValue(0, 0);
        settled();
        String kept = counts(k);
        // An empty layout forces the reshuffle.
        layout();
        until(() -> dropper().mState == 0);
        assertFalse(shown().contains("NO MORE MOVES!"));
        assertEquals(kept, counts(k));
    }
}
