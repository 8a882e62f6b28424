/*
 * Tests the board on a live game and on its own. In the G12/G13 tests, GameHost boots the game and
 * plays it with taps, drags and frames on a board that layout() fixes. The rules tests call
 * Board's private methods by reflection on a board that clearBoard() resets. All tests share the
 * fields host and b. A helper that writes gems needs b to hold a board whose mPiece cells are
 * already filled.
 */
package com.briveren.jewelsseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briveren.engine.Text;
import com.briveren.engine.entities.ObjectPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** G12/G13 swaps, runs, cascades and score, and Board's rules: runs, scoring, combo, possible moves. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Indexed by gem type minus one, so set() accepts only types 1 to 6.
     */
    private static final float[][][] COLORS = {Const.COLOR_1, Const.COLOR_2, Const.COLOR_3, Const.COLOR_4, Const.COLOR_5, Const.COLOR_6};
    private GameHost host;
    private Board b;

    /** A board of types 1-4 with no run and no move; type 6 is left for the runs a test sets. */
    private void clearBoard() {
        for (int i = 0; i < 49; i++) {
            set(i % 7, i / 7, 1 + (i % 7 + i / 7) % 4);
            // Marks left from an earlier markSequences call would otherwise be counted by marked()
            // in the next case.
            b.mPiece[i].mMarkForEplode = false;
        }
    }

    /**
     * Cells are indexed col + 7 * row, so (3,4) is 31; the colour always comes from the XMAS
     * season.
     */
    private void set(int col, int row, int type) {
        b.mPiece[col + 7 * row].setType((byte) type, COLORS[type - 1][Game.SEASON_2011_XMAS]);
    }

    /** A clear board plus 6 at (1,3), (2,3), (3,4): swapping (3,3) and (3,4) makes a run; 5s at (0,3), (1,2), (2,2) cascade. */
    private void layout() {
        clearBoard();
        set(1, 3, 6); set(2, 3, 6); set(3, 4, 6);
        set(0, 3, 5); set(1, 2, 5); set(2, 2, 5);
    }

    /**
     * playMode(270) reaches the board. The first loop then waits, for up to 3000 ms of frames,
     * until the last cell, 48, holds a piece; only after that can layout() overwrite the types.
     */
    private void startClassic() throws Exception {
        host = new GameHost();
        host.playMode(270);
        b = Board.mInstance;
        for (int t = 0; t < 3000 && b.mPiece[48] == null; t += 16) host.frame();
        layout();
        // Waits until every gem is back in its cell before any input, so the swap is not refused
        // while pieces are still moving.
        for (int t = 0; t < 6000 && !settled(); t += 16) host.frame();
        assertTrue(settled());
    }

    private boolean settled() {
        for (int i = 0; i < 49; i++) {
            Piece p = b.mPiece[i];
            // A piece counts as at rest only if it is visible, in state 1 and exactly at its cell
            // position.
            if (p == null || !p.isVisible() || p.mState != 1 || p.getX() != b.getXbyPos(i) || p.getY() != b.getYbyPos(i)) return false;
        }
        return true;
    }

    /**
     * getXbyPos(col) is cell col of row 0, and getYbyPos(7 * row) is the first cell of that row;
     * adding half a cell gives the centre.
     */
    private int x(int col) { return b.getXbyPos(col) + b.mCellW / 2; }
    private int y(int row) { return b.getYbyPos(7 * row) + b.mCellH / 2; }

    private void startRules() throws Exception {
        host = new GameHost();
        // Lets the game start before start((byte) 1) builds the board and clearBoard() overwrites
        // it.
        host.waitMs(100);
        b = Board.mInstance;
        b.start((byte) 1);
        clearBoard();
    }

    private static Object get(Object o, String name) throws Exception {
        // Walks up the superclasses, so a field declared in a parent class is also found. It
        // rethrows only once c is the root class.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private Object call(String name, Object... args) throws Exception {
        // Takes the first declared method with the name and ignores parameter types; the boxed int
        // arguments are unboxed by invoke.
        for (Method m : Board.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(b, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Set<String> popUps() throws Exception {
        Set<String> s = new HashSet<>();
        // Only pool texts that are not checked in, meaning those now in use, count as shown
        // pop-ups.
        for (Object t : (List<?>) get(get(Game.mPopUpText, "mPoolText"), "mObjectsTotal")) if (!((Text) t).mCheckedIn) s.add(((Text) t).getText());
        return s;
    }

    private String hudScore() throws Exception {
        return ((Text) get(get(host.game, "mHud"), "mTextScoreCounter")).getText();
    }

    private Set<Integer> run(int first, int step, int n) {
        Set<Integer> s = new HashSet<>();
        // Stops after n cells. For example, run(25, 1, 3) sets 25, 26 and 27 (row 3, columns 4 to
        // 6), and run(31, 7, 3) sets column 3, rows 4 to 6.
        for (int i = first; s.size() < n; i += step) {
            set(i % 7, i / 7, 6);
            s.add(i);
        }
        return s;
    }

    private Set<Integer> marked() {
        Set<Integer> s = new HashSet<>();
        for (int i = 0; i < 49; i++) if (b.mPiece[i].mMarkForEplode) s.add(i);
        return s;
    }

    /** G12: tap a gem, tap off the board and on its left edge (ignored), tap its neighbour: the swap makes a run, is kept and scores. */
    @Test
    public void g12TapTapSwapThatMakesARunIsKept() throws Exception {
        startClassic();
        Piece upper = b.mPiece[24], lower = b.mPiece[31];
        // The three taps in between land off the board, on its left edge and below it. The swap
        // asserted below still goes between 24 and 31, so none of them may move the selection.
        host.tap(x(3), y(3));
        host.tap(240, 40);
        host.tap(b.mPosX, y(3));
        host.tap(x(3), 700);
        host.tap(x(3), y(4));
        host.waitMs(300);
        assertSame(lower, b.mPiece[24]);
        assertSame(upper, b.mPiece[31]);
        assertTrue(lower.mMarkForEplode);
        assertEquals(30, Game.mScore);
    }

    /** G12: a drag that makes no run bounces both gems back to their cells; one off the board leaves no cursor; one that makes a run keeps the swap. */
    @Test
    public void g12DragSwapWithoutARunBouncesBack() throws Exception {
        startClassic();
        Piece left = b.mPiece[0], right = b.mPiece[1], lower = b.mPiece[31];
        host.drag(x(0), y(0), x(1), y(0));
        host.waitMs(100);
        // A hundred ms after the drag, both gems are still moving toward each other.
        assertTrue(left.getX() > b.getXbyPos(0) && right.getX() < b.getXbyPos(1));
        host.waitMs(1000);
        assertSame(left, b.mPiece[0]);
        assertSame(right, b.mPiece[1]);
        assertTrue(left.getX() == b.getXbyPos(0) && right.getX() == b.getXbyPos(1));
        assertEquals(0, Game.mScore);
        host.drag(x(0), y(0), x(0), y(0) - 60);
        host.waitMs(200);
        // After the drag off the board, gem 0 must have the same scale as its unselected
        // neighbour, showing that no cursor stays on it.
        assertEquals(b.mPiece[1].getScaleX(), b.mPiece[0].getScaleX(), 0);
        host.drag(x(3), y(4), x(3), y(3));
        host.waitMs(300);
        assertSame(lower, b.mPiece[24]);
        assertEquals(30, Game.mScore);
    }

    /** G13: the run clears with a "30" pop-up and stars, its cascade scores "60" (combo 2), and SCORE counts up to the total. */
    @Test
    public void g13RunsClearWithPointsStarsAndACascade() throws Exception {
        startClassic();
        host.tap(x(3), y(3));
        host.tap(x(3), y(4));
        for (int t = 0; t < 1000 && Game.mScore == 0; t += 16) host.frame();
        assertEquals(30, Game.mScore);
        // Cells 22 to 24 are row 3, columns 1 to 3, the run made by the swap.
        for (int i = 22; i < 25; i++) assertEquals(Piece.STATE_SWAPING, b.mPiece[i].mState);
        assertTrue(popUps().contains("30"));
        // One locked particle per cleared gem.
        assertEquals(3, ((ObjectPool<?>) get(b, "mParticlesPool")).sizeLocked());
        host.frame();
        // After one more frame the counter shows 10, not 30, so SCORE counts up instead of
        // jumping.
        assertEquals("10", hudScore());
        Set<String> seen = new HashSet<>();
        // Pop-ups are gathered every frame, because the cascade's text may already be gone once
        // the board settles.
        for (int t = 0; t < 1500; t += 16) {
            host.frame();
            seen.addAll(popUps());
        }
        for (int t = 0; t < 6000 && !settled(); t += 16) host.frame();
        host.waitMs(600);
        // Once row 3, columns 1 to 3, clears, the 5s at (1,2) and (2,2) fall next to (0,3), giving
        // 3 × 10 × combo 2 = 60. The refill may add more points, so the total is only bounded from
        // below.
        assertTrue(seen.contains("60"));
        assertTrue(Game.mScore >= 90);
        assertEquals(String.valueOf(Game.mScore), hudScore());
    }

    /** Board runs: 3, 4, 5 and 7 in a column or a row are found and exactly their gems marked, not across a row's end nor with a gem not standing. */
    @Test
    public void runsAreFoundInColumnsAndRows() throws Exception {
        startRules();
        assertEquals(false, call("markSequences"));
        for (int n : new int[] {3, 4, 5, 7}) {
            for (int step : new int[] {1, 7}) {
                clearBoard();
                set(0, 4, 6);
                // Row runs end at the row's last cell, 27; with n = 3, the column run covers 31,
                // 38 and 45. The 6 at (0,4), index 28, follows 27 by index but not on the board,
                // so it must stay unmarked.
                Set<Integer> run = run(step == 1 ? 28 - n : 52 - 7 * n, step, n);
                assertEquals(true, call("markSequences"));
                assertEquals(run, marked());
            }
        }
        clearBoard();
        // Column 1, rows 1 to 3. With the middle gem in state 2, no run may be found.
        run(8, 7, 3);
        b.mPiece[15].mState = 2;
        assertEquals(false, call("markSequences"));
        b.mPiece[15].mState = 1;
    }

    /** Scoring: a run scores n*10*combo plus 10 per level after the first; each run found raises the combo, a level up resets it. */
    @Test
    public void runsScoreLengthTimesTenTimesComboPlusLevelBonus() throws Exception {
        startRules();
        run(0, 7, 3);
        run(37, 1, 4);
        call("markSequences");
        // The column scores 30 × combo 1, and the row of four scores 40 × combo 2, which leaves
        // the combo at 3.
        assertEquals(30 + 40 * 2, Game.mScore);
        assertEquals(3, get(b, "mComboMultiplier"));
        call("levelUp");
        clearBoard();
        run(14, 1, 5);
        call("markSequences");
        // After one level up, combo 1: 5 × 10 + 10 = 60, so 110 + 60 = 170.
        assertEquals(110 + 50 + 10, Game.mScore);
        call("levelUp");
        clearBoard();
        run(3, 7, 3);
        call("markSequences");
        // After a second level up, combo 1: 30 + 20 = 50, so 170 + 50 = 220.
        assertEquals(170 + 30 + 20, Game.mScore);
    }

    /** Combo: a player swap of neighbours resets it; a pair that is not neighbours (also the ends of two rows) is refused and leaves it. */
    @Test
    public void aPlayerSwapResetsTheCombo() throws Exception {
        startRules();
        run(0, 7, 3);
        call("markSequences");
        layout();
        // Cells 6 and 7 follow each other by index, but 6 is the end of row 0 and 7 is the start
        // of row 1.
        assertEquals(false, call("checkAndSwap", 6, 7));
        assertEquals(false, call("checkAndSwap", 24, 26));
        assertEquals(2, get(b, "mComboMultiplier"));
        // 24 and 31 are vertical neighbours, and this swap completes row 3, columns 1 to 3,
        // scoring 30 at combo 1.
        assertEquals(true, call("checkAndSwap", 24, 31));
        assertEquals(1, get(b, "mComboMultiplier"));
        call("markSequences");
        assertEquals(30 + 30, Game.mScore);
    }

    /** checkPossibles: false on a board with no move; each of the six patterns is found, with the swap that makes its run as the hint. */
    @Test
    public void checkPossiblesFindsEachPattern() throws Exception {
        startRules();
        assertEquals(false, call("checkPossibles"));
        // Each pattern lists three (dx, dy) offsets from (3,3). The first two are a pair of 6s,
        // and the third is the 6 that swapping it with cell 24 brings into line. For example,
        // {1,0,2,0,0,-1} moves the 6 at (3,2) down next to (4,3) and (5,3), so the hint is 24 and
        // 17.
        int[][] patterns = {{1, 0, 2, 0, 0, -1}, {-1, 0, -2, 0, 0, 1}, {0, 1, 0, 2, -1, 0}, {0, -1, 0, -2, 1, 0}, {-1, 0, 1, 0, 0, -1}, {0, -1, 0, 1, 1, 0}};
        for (int[] p : patterns) {
            clearBoard();
            for (int k = 0; k < 6; k += 2) set(3 + p[k], 3 + p[k + 1], 6);
            assertEquals(true, call("checkPossibles"));
            assertEquals(24, b.mHintFirstIndex);
            assertEquals(24 + p[4] + 7 * p[5], b.mHintSecondIndex);
        }
    }

    /** A board of 7 columns and 5 rows places its cells and finds its moves by its column count. */
    @Test
    public void aWideBoardPlacesAndHintsByColumns() throws Exception {
        startRules();
        // The argument order suggests 7 columns by 5 rows; set() still indexes col + 7 * row,
        // which matches a 7-column board.
        b = new Board(0, 100, 7, 5, 60, 60, null, host.game);
        for (int i = 0; i < 35; i++) {
            b.mPiece[i] = new Piece(Game.getTexture("gems"));
            set(i % 7, i / 7, 1 + (i % 7 + i / 7) % 4);
        }
        // Cells 0 and 6 must share a row, so rows run across 7 cells.
        assertEquals(b.getYbyPos(0), b.getYbyPos(6));
        set(5, 1, 6); set(5, 2, 6); set(4, 0, 6);
        assertEquals(true, call("checkPossibles"));
        assertEquals(5, b.mHintFirstIndex);
        assertEquals(4, b.mHintSecondIndex);
    }
}
