/*
 * Exercises the Scoreloop leaderboard, score posting, account settings and the banner ad through
 * the running game. Server's score and user lists are static, so tests add scores with submit and
 * trim what they added before counting on them; the current session's user is "me". The
 * leaderboard is opened from the main menu with a tap and driven by clicking its views by id, each
 * click followed by 100 ms of simulated time, while dialogs and toasts are read back through
 * Robolectric's shadows.
 */
package com.briveren.jewelsseasons.scoreloop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveren.engine.Engine;
import com.briveren.jewelsseasons.Advertisement;
import com.briveren.jewelsseasons.Game;
import com.briveren.jewelsseasons.GameHost;
import com.briveren.jewelsseasons.R;
import com.briveren.jewelsseasons.menu.MainMenu;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    /**
     * Replaced by start(); every helper acts on the latest host.
     */
    private GameHost host;

    /** G20: the online bests of Scoreloop modes 0..3 fill the best-score slots of Classic, Timed, Keeper, Quick; a higher local best stays. */
    @Test
    public void onlineBestsAreLoadedAtStart() throws Exception {
        // Before the game starts, me posts one score for each Scoreloop mode m, with level m + 1.
        for (int m = 0; m < 4; m++) submit(me(), 900000 + m, m, m + 1);
        // Ints 2 and 3 are the second pair: the local file holds 950000 at level 7 there, which
        // beats mode 0's online 900000.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(Game.LOCAL_SCORES, 0)) {
            out.write(ByteBuffer.allocate(32).putInt(8, 950000).putInt(12, 7).array());
        }
        start();
        int[] best = (int[]) field(Game.class, "mBestScores").get(null);
        // Pairs of score and level: pair 0 takes mode 3's 900003 and level 4, pair 1 keeps the
        // local 950000 over mode 0, and pairs 2 and 3 take modes 1 and 2.
        assertArrayEquals(new int[] {900003, 4, 950000, 7, 900001, 2, 900002, 3}, best);
        // Clean-up so later tests see neither these scores nor these bests.
        Server.scores.removeIf(s -> s.getUser() == me());
        Arrays.fill(best, 0);
    }

    /** G21: leaving a game through pause -> MAIN MENU posts its score, mode and level; INFINITE never posts. */
    @Test
    public void leavingAGamePostsItsScore() throws Exception {
        start();
        // QUICK posts under Scoreloop mode 3, with the level, here 1, as the minor result.
        leave(160, 1234);
        Score s = Server.scores.get(Server.scores.size() - 1);
        assertSame(me(), s.getUser());
        assertEquals("1234.0 3 1.0", s.getResult() + " " + s.getMode() + " " + s.getMinorResult());
        // INFINITE posts nothing, so the last score is still the QUICK one, yet the MAIN MENU
        // event is logged both times.
        leave(600, 4321);
        assertSame(s, Server.scores.get(Server.scores.size() - 1));
        assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").stream().filter(l -> l.msg.equals("event: To main menu btn")).count());
    }

    /** G22: HI SCORES: mode picker, "not on list", own rank highlighted, paging, tabs, close by BACK or X. */
    @Test
    public void hiScoresLeaderboard() throws Exception {
        // Me must have no mode-2 score for the "not on list" toast.
        Server.scores.removeIf(s -> s.getUser() == me() && s.getMode() == 2);
        // Sixty scores from 100 to 6000, so the list spans more than one page.
        for (int i = 1; i <= 60; i++) submit(player(), 100 * i, 2, 1);
        start();
        openHiScores();
        ShadowToast.reset();
        click(R.id.btn_mode2);
        // Item 3 of the mode dialog is Keeper, the list the scores above were posted to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        host.waitMs(100);
        assertEquals("Keeper Mode", text(view(R.id.btn_mode2)));
        assertTrue(toasted(str(R.string.sl_not_on_highscore_list)));
        // With 30 higher scores (3100 to 6000) above 3050, me's row cannot be first.
        submit(me(), 3050, 2, 1);
        click(R.id.btn_you);
        View row = adapter().getView(users().indexOf(me()), null, null);
        assertEquals(0xFF232323, ((ColorDrawable) row.findViewById(R.id.background).getBackground()).getColor());
        assertTrue(firstRank() > 1);
        click(R.id.btn_top);
        assertEquals(1, firstRank());
        assertFalse(view(R.id.btn_prev).isEnabled());
        // A page is as long as the adapter, so the next page starts one rank after it.
        int page = adapter().getCount();
        click(R.id.btn_next);
        assertEquals(page + 1, firstRank());
        click(R.id.btn_prev);
        assertEquals(1, firstRank());
        click(R.id.btn_tab_2);
        // The friends tab lists only me and me's buddies.
        assertTrue(users().contains(me()) && users().stream().allMatch(u -> u == me() || me().getBuddyUsers().contains(u)));
        // BACK closes the leaderboard to the main menu; the X button must do the same below.
        steps("key BACK;wait 1500");
        assertTrue(closed());
        openHiScores();
        click(R.id.btn_close);
        host.waitMs(1500);
        assertTrue(closed());
    }

    /** G23: another player's row opens the details; add friend puts them on the Friends tab, report abuse, remove friend. */
    @Test
    public void playerDetails() throws Exception {
        User p = rival();
        start();
        openHiScores();
        Dialog d = details(p);
        assertEquals(p.getDisplayName(), text(d.findViewById(R.id.user_name)));
        // Adding the friend closes the dialog and confirms with a toast that names the player.
        click(d.findViewById(R.id.button_add_to_friends));
        assertFalse(d.isShowing());
        assertTrue(toasted(p.getDisplayName() + " was added as a friend"));
        // On the friends tab the new friend's row opens the details again.
        click(R.id.btn_tab_2);
        click(details(p).findViewById(R.id.button_abuse_report));
        assertTrue(toasted(str(R.string.sl_abuse_report_sent)));
        // Removal drops the player from the friends list at once.
        click(details(p).findViewById(R.id.button_remove));
        assertTrue(toasted(p.getDisplayName() + " was removed from your friends"));
        assertFalse(users().contains(p));
    }

    /**
     * G24: account settings: a player with no e-mail is asked to merge and may change the name alone; a bad e-mail is
     * refused, a new one with a taken login gets the user-name hint, a new one is applied, then a taken login gets
     * the user-name hint, a new name is applied.
     */
    @Test
    public void accountSettings() throws Exception {
        // No e-mail on the account makes the settings dialog open with the merge hint.
        me().setEmailAddress(null);
        String name = me().getDisplayName(), taken = player().getDisplayName();
        start();
        openHiScores();
        click(R.id.btn_settings);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.sl_merge_account_subtitle) + "\n" + str(R.string.sl_merge_account_description), hint(d));
        settings(d, "", "Plain");
        assertFalse(d.isShowing());
        click(R.id.btn_settings);
        settings(d, "abc", "Someone");
        assertEquals(str(R.string.sl_please_email_valid), hint(d));
        assertEquals("Plain", me().getDisplayName());
        // A valid new e-mail with another player's name is refused with the user-name hint.
        settings(d, "other@example.com", taken);
        assertEquals(str(R.string.sl_error_message_username_already_taken), hint(d));
        settings(d, "new@example.com", name);
        assertFalse(d.isShowing());
        click(R.id.btn_settings);
        settings(d, "new@example.com", taken);
        assertEquals(str(R.string.sl_error_message_username_already_taken), hint(d));
        settings(d, "new@example.com", "Renamed");
        assertFalse(d.isShowing());
        assertEquals("Renamed", text(view(R.id.txt_your_name)));
    }

    /** G25: own name, the country as the fourth tab's caption, and each row's flag from its player's country. */
    @Test
    public void nameCountryAndFlags() throws Exception {
        User p = rival();
        // Setting "CA2" to "DE" must give this player's row the flags/DE.png bitmap; assertSame
        // also needs loadBitmapAsset to return the same object for the same path.
        p.getContext().put("CA2", "DE");
        start();
        openHiScores();
        assertEquals(me().getDisplayName(), text(view(R.id.txt_your_name)));
        // The fourth tab is captioned with the default locale's country, in English.
        assertEquals(Locale.getDefault().getDisplayCountry(Locale.ENGLISH), text(view(R.id.btn_tab_4)));
        assertSame(Leaderboard.mInstance.loadBitmapAsset("flags/DE.png"), row(users().indexOf(p))._flag);
        // a row recycled for another item takes no flag meant for the item it showed before
        View recycled = adapter().getView(0, null, null);
        adapter().getView(1, recycled, null);
        // A flag that arrives late for item 0 must not reach the view now showing item 1.
        row(0).setFlag(Leaderboard.mInstance.loadBitmapAsset("flags/FR.png"), "", true);
        assertSame(row(1)._flag, ((BitmapDrawable) ((ImageView) recycled.findViewById(R.id.flag)).getDrawable()).getBitmap());
    }

    /** G26: a spinner covers the list while it loads; a failed load empties it and shows the network-error box. */
    @Test
    public void spinnerAndFailedLoad() throws Exception {
        rival();
        start();
        openHiScores();
        // The first handler in the leaderboard's private handler array.
        ScoreloopHandler h = ((ScoreloopHandler[]) field(Leaderboard.class, "mScoreloopHandler").get(Leaderboard.mInstance))[0];
        view(R.id.btn_you).performClick();
        // While a load runs the spinner is the root layout's second child; once it ends it is
        // detached.
        View bar = h._rootLayout.getChildAt(1);
        assertTrue(((ViewGroup) bar).getChildAt(0) instanceof ProgressBar);
        host.waitMs(100);
        assertNull(bar.getParent());
        Field f = field(ScoreloopHandler.class, "_scoresController");
        RequestControllerObserver rank = (RequestControllerObserver) field(RequestController.class, "mObserver").get(f.get(h));
        // Swaps in a scores controller whose range load fails at once, reporting to the same
        // observer as the real one.
        f.set(h, new ScoresController(rank) {
            @Override public void loadRangeForUser(User user) { rank.requestControllerDidFail(this, new Exception()); }
        });
        click(R.id.btn_you);
        assertNull(bar.getParent());
        // A failed load clears the list and shows the network-error message.
        assertEquals(0, adapter().getCount());
        assertEquals(str(R.string.sl_error_message_network), text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
    }

    /** G27: the banner ad sits in the ad pane; each NO_FILL puts the next size in its place, wrapping round. */
    @Test
    public void bannerAdStepsSizesOnNoFill() throws Exception {
        start();
        ViewGroup pane = (ViewGroup) view(R.id.ad_layout_ad_pane);
        Advertisement ad = (Advertisement) field(Game.class, "mAd").get(host.game);
        assertTrue(pane.getChildAt(0) instanceof AdView);
        // The first ad size is IAB_BANNER.
        assertSame(AdSize.IAB_BANNER, ad.adSize);
        for (AdSize next : new AdSize[] {AdSize.SMART_BANNER, AdSize.BANNER, AdSize.IAB_BANNER}) {
            View old = pane.getChildAt(0);
            ((AdListener) ad.adListener).onFailedToReceiveAd(null, AdRequest.ErrorCode.NO_FILL);
            host.waitMs(50);
            assertSame(next, ad.adSize);
            assertEquals(1, pane.getChildCount());
            assertNotSame(old, pane.getChildAt(0));
        }
    }

    /**
     * 1000 ms of simulated time, after which the tests expect the main menu.
     */
    private void start() throws Exception {
        host = new GameHost();
        host.waitMs(1000);
    }

    /**
     * A semicolon-separated script of GameHost steps, in the same syntax Launcher reads from its
     * file.
     */
    private void steps(String steps) {
        for (String step : steps.split(";")) host.step(step);
    }

    /**
     * Closed means the close button is gone from the activity and the main menu is active.
     */
    private boolean closed() {
        return view(R.id.btn_close) == null && Engine.getInstance().getActiveMenu() instanceof MainMenu;
    }

    /**
     * The tap opens HI SCORES from the main menu; tab 1 is then picked so tests start from a known
     * list.
     */
    private void openHiScores() {
        steps("tap 240 535;wait 1500");
        click(R.id.btn_tab_1);
    }

    /**
     * Starts a mode, forces the score by reflection, then pauses and taps MAIN MENU so the score
     * would be posted.
     */
    private void leave(int modeY, int points) throws Exception {
        host.playMode(modeY);
        host.waitMs(1500);
        field(Game.class, "mScore").set(null, points);
        steps("key BACK;wait 1000;tap 240 490;wait 2000");
    }

    /**
     * Clicks the player's row by its position in the list; the details dialog is the latest one
     * shown.
     */
    private Dialog details(User u) {
        ((ListView) view(R.id.score_list)).performItemClick(null, users().indexOf(u), 0);
        host.waitMs(100);
        return ShadowDialog.getLatestDialog();
    }

    private void settings(Dialog d, String email, String name) {
        ((TextView) d.findViewById(R.id.settings_sl_user_profile_edit_initial_email_text)).setText(email);
        ((TextView) d.findViewById(R.id.settings_sl_user_profile_edit_initial_username_text)).setText(name);
        click(d.findViewById(R.id.settings_ok));
    }

    /**
     * The hint area's first child holds the message text.
     */
    private static String hint(Dialog d) { return text(((ViewGroup) d.findViewById(R.id.settings_hint)).getChildAt(0)); }

    private String str(int id) { return host.game.getString(id); }

    private View view(int id) { return host.game.findViewById(id); }

    private void click(int id) { click(view(id)); }

    private void click(View v) {
        v.performClick();
        host.waitMs(100);
    }

    private ListAdapter adapter() { return ((ListView) view(R.id.score_list)).getAdapter(); }

    /**
     * Rank of the top row on the current page.
     */
    private int firstRank() { return row(0).getScore().getRank(); }

    private ScoreListItem row(int i) { return (ScoreListItem) adapter().getItem(i); }

    private List<User> users() {
        List<User> users = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) users.add(row(i).getScore().getUser());
        return users;
    }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * These toasts use their own view, so the text is read from its message view.
     */
    private static boolean toasted(String message) {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> text(t.getView().findViewById(R.id.message)).equals(message));
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static User me() { return Session.getCurrentSession().getUser(); }

    /**
     * Creating a Client registers a new user on Server; the newest entry is returned.
     */
    private static User player() {
        new Client(RuntimeEnvironment.getApplication(), "x", null);
        return Server.users.get(Server.users.size() - 1);
    }

    /**
     * Removes all of me's scores and gives a new player a score of 1e9 in every mode, so that
     * player is on the first page.
     */
    private static User rival() {
        Server.scores.removeIf(s -> s.getUser() == me());
        User p = player();
        for (int m = 0; m < 4; m++) submit(p, 1e9, m, 1);
        return p;
    }

    /**
     * The level goes into the minor result, as the game's own posts do; the submit time is the
     * current wall clock.
     */
    private static void submit(User u, double result, int mode, int level) {
        Score s = new Score(result, null);
        s.setMode(mode);
        s.setMinorResult((double) level);
        s.submit(u, System.currentTimeMillis());
    }
}
