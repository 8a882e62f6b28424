/*
 * Checks a cold start: right after GameHost is built the engine is loading, and after 100 ms of
 * simulated time loading is over, the main menu is active in the Christmas season, and the startup
 * analytics event is logged.
 */
package com.briveren.jewelsseasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briveren.engine.Engine;
import com.briveren.jewelsseasons.menu.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** G1: the application and Game start as Android starts them and get past the splash to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startReachesTheXmasMainMenu() throws Exception {
        GameHost host = new GameHost();
        assertTrue(Engine.getInstance().isLoading());
        host.waitMs(100);
        assertFalse(Engine.getInstance().isLoading());
        assertTrue(Engine.getInstance().getActiveMenu() instanceof MainMenu);
        assertEquals(Game.SEASON_2011_XMAS, host.game.mSeason);
        // An analytics event shows up as a FlurryAgent log line reading "event: " plus its id.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("event: App started!!!")));
    }
}
