// Stand-in for the Scoreloop core SDK (its score server can't be reached): see Server.
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Which scores a leaderboard ranks. The lists are singletons. */
public class SearchList {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final SearchList GLOBAL = new SearchList("Global Leaderboard");
    private static final SearchList BUDDIES = new SearchList("Buddies Leaderboard");
    private static final SearchList TWENTY_FOUR_HOURS = new SearchList("24 Hours Leaderboard");
    private static final SearchList USER_COUNTRY =
            new SearchList(Locale.getDefault().getDisplayCountry(Locale.ENGLISH) + " Leaderboard");
    private static final SearchList LOCAL = new SearchList("Local Leaderboard");

    private final String mName;

    private SearchList(String name) {
        mName = name;
    }

    public static SearchList getGlobalScoreSearchList() {
        return GLOBAL;
    }

    public static SearchList getBuddiesScoreSearchList() {
        return BUDDIES;
    }

    public static SearchList getTwentyFourHourScoreSearchList() {
        return TWENTY_FOUR_HOURS;
    }

    public static SearchList getUserCountryLocationScoreSearchList() {
        return USER_COUNTRY;
    }

    public static SearchList getLocalScoreSearchList() {
        return LOCAL;
    }

    public String getName() {
        return mName;
    }

    /** The best score per user in the mode among the scores this list takes, best first, ranked from 1. */
    public List<Score> rank(int mode) {
        User me = Session.getCurrentSession().getUser();
        Map<User, Score> best = new HashMap<User, Score>();
        for (Score s : Server.scores) {
            User u = s.getUser();
            boolean taken = this == GLOBAL
                    || this == BUDDIES && (u == me || me.getBuddyUsers().contains(u))
                    || this == TWENTY_FOUR_HOURS && s.getTime() > System.currentTimeMillis() - DAY_MS
                    || this == USER_COUNTRY && me.getContext().get("CA2") != null
                            && me.getContext().get("CA2").equals(u.getContext().get("CA2"));
            Score b = best.get(u);
            if (taken && s.getMode() == mode && (b == null || s.getResult() > b.getResult())) {
                best.put(u, s);
            }
        }
        List<Score> ranking = new ArrayList<Score>(best.values());
        Collections.sort(ranking, new Comparator<Score>() {
            public int compare(Score a, Score b) {
                int c = b.getResult().compareTo(a.getResult());
                return c != 0 ? c : Long.compare(a.getTime(), b.getTime());
            }
        });
        for (int i = 0; i < ranking.size(); i++) {
            ranking.set(i, ranking.get(i).ranked(i + 1));
        }
        return ranking;
    }
}
