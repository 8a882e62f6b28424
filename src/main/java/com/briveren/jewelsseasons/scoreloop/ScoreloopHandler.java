/*
 * Drives a paged leaderboard list backed by a Scoreloop ScoresController. The navigation buttons
 * and getHighscores call requestScore, which shows a spinner and posts the load to the game
 * handler thread. RankObserver gets the result, enables or disables the navigation buttons,
 * rebuilds the adapter rows in onScoresReceive and then releases the spinner; on failure it clears
 * the list and disables every button. Each row's country flag comes from a static cache keyed by
 * display name; a missing code gives the unknown flag and starts a UserContextLoader, which later
 * stores the code and puts the flag into the matching row through the users map.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;
import com.scoreloop.client.android.core.controller.RequestCancelledException;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ScoreloopHandler {

	private static final String TAG = ScoreloopHandler.class.getSimpleName();

    // NAVI Button
    final public static byte BUTTON_NAVI_PREV = 0;
    final public static byte BUTTON_NAVI_TOP = 1;
    final public static byte BUTTON_NAVI_NEXT = 2;

    /**
     * Static, so it is shared by all handlers; it is written only when a MY_RESULT_REQ result is
     * shown, from the list's height at that moment.
     */
    public static int _listViewHeight = -1;
    public static int _itemHeight = -1;

    /**
     * Indexed by the BUTTON_NAVI_* constants, so the three entries are prev, top and next.
     */
    private final ImageButton mNaviButton[] = new ImageButton[3];
    private CurrentOperationType mCurrentOperationType = CurrentOperationType.TOP_RESULT_REQ;
    /**
     * Maps a display name to the row built for it in the current range, so an asynchronous flag
     * load can find its row; it is emptied on each new result, and a repeated display name keeps
     * only its last row.
     */
    private HashMap<String, ScoreListItem> users = new HashMap<String, ScoreListItem>();

	// scores used in this class (displayed in list)
	private ScoresController _scoresController;

	public enum CurrentOperationType {
		MY_RESULT_REQ, TOP_RESULT_REQ, PREV_RESULT_REQ, NEXT_RESULT_REQ
	}

	public static final String FLAG_UNKNOWN = "UNKNOWN";
    private static final Random _rnd = new Random();
    // flags for users
    private static final HashMap<String, String> mUsersCountryAlpha2Map = new HashMap<String, String>();	

    private Leaderboard _leaderboard;
	public RelativeLayout _rootLayout;
	private LinearLayout _progressBar;

	private ScoresListAdapter _adapter;
	private LinearLayout _navBar;
	private ListView _listView;

	// offset that centers a row in the list, computed once
    private int _cachedVerticalCenterOffset = -1;
	/**
	 * Index of the session user's row in the current range, or -1 when that user is not in it.
	 */
	private int _highlightedPosition;
	/**
	 * Count of pending showSpinner calls; it changes only inside runOnUiThread runnables, and the
	 * progress bar shows while it is above zero.
	 */
	private int _spinnerSemaphore;

	private SearchList _searchList;

	private int _rangeLenght;

	private GameActivity _context;
    public LinearLayout listWithBar;

	@SuppressWarnings("unchecked")
	public ScoreloopHandler(GameActivity context, final Leaderboard leaderboard, SearchList searchList, int rangeLength) {
		_context = context;
		_leaderboard = leaderboard;
		_searchList = searchList;
        _rangeLenght = rangeLength;

		// create score controller
        _scoresController = new ScoresController(new RankObserver());
		_scoresController.setSearchList(_searchList);
		_scoresController.setRangeLength(rangeLength);
	
		// load layouts
		_rootLayout = new RelativeLayout(context);
		_progressBar = (LinearLayout) View.inflate(context, R.layout.progress_bar, null);

        _adapter = new ScoresListAdapter(context, R.layout.rowlayout);
		listWithBar = (LinearLayout) View.inflate(context, R.layout.list_with_bar, null);
		
		_navBar = (LinearLayout) listWithBar.findViewById(R.id.nav_bar);
		_listView = (ListView) listWithBar.findViewById(R.id.score_list);
		_listView.setAdapter(_adapter);
		_listView.setVerticalFadingEdgeEnabled(false);
		// Tapping a row passes that row's Score to the leaderboard's user-info view.
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScoresListAdapter adapter = (ScoresListAdapter)_listView.getAdapter();
				ScoreListItem scoreListItem = adapter.getItem(position);
				leaderboard.showUserInfo(scoreListItem.getScore());

            }
		});

		_rootLayout.addView(listWithBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// setup navigation buttons
		mNaviButton[BUTTON_NAVI_PREV] = (ImageButton) _navBar.findViewById(R.id.btn_prev);
        mNaviButton[BUTTON_NAVI_PREV].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                requestScore(CurrentOperationType.PREV_RESULT_REQ);
			}
		});
		mNaviButton[BUTTON_NAVI_TOP] = (ImageButton) _navBar.findViewById(R.id.btn_top);
		mNaviButton[BUTTON_NAVI_TOP].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                requestScore(CurrentOperationType.TOP_RESULT_REQ);
			}
		});
		mNaviButton[BUTTON_NAVI_NEXT] = (ImageButton) _navBar.findViewById(R.id.btn_next);
		mNaviButton[BUTTON_NAVI_NEXT].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                requestScore(CurrentOperationType.NEXT_RESULT_REQ);
			}
		});

        // we don't know yet anything
        setNaviButtonActive(BUTTON_NAVI_PREV, false);
        setNaviButtonActive(BUTTON_NAVI_NEXT, false);
        setNaviButtonActive(BUTTON_NAVI_TOP, false);
		
	}

	protected void showSpinner() {
		_context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The post-increment compares the old value, so only the first of several nested
				// show requests adds the progress bar.
				if (_spinnerSemaphore++ == 0) {
					onSpinnerShow(true);
				}
			}
		});
	}
	
	protected void hideSpinner() {
		_context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Unbalanced hide calls fail fast here instead of pushing the counter below zero.
				if (_spinnerSemaphore == 0) {
					throw new IllegalStateException("spinner not shown you want to hide");
				}
				if (--_spinnerSemaphore == 0) {
					onSpinnerShow(false);
				}				
			}
		});
	}
	
	private void onSpinnerShow(boolean visible) {
		if (visible) {
			showProgressBar();
		} else {
			hideProgressBar();
		}
	}
	
	private void showProgressBar() {
		_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Inflated again if the field is null, so the bar can always be shown.
				if (_progressBar == null) {
					_progressBar = (LinearLayout) View.inflate(GameActivity._instance, R.layout.progress_bar, null);
				}
				// The parent check stops the bar being added twice, since Android throws when a
				// view that already has a parent is added again.
				if (_progressBar.getParent() == null) {
					_rootLayout.addView(_progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}		
			}
		});
	}
	
	private void hideProgressBar() {
		_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewGroup vg = (ViewGroup)_progressBar.getParent();
				if (vg != null) {
					vg.removeView(_progressBar);
				}
			}
		});
	}


    public void getHighscores(Integer mode, SearchList searchList) {
        _scoresController.setMode(mode);
        requestScore(CurrentOperationType.MY_RESULT_REQ);
    }
	
	/**
	 * The spinner is shown on the calling thread's request, but the controller call runs later on
	 * the game thread through postToHandler.
	 */
	public void requestScore(final CurrentOperationType cot) {
		showSpinner();
		_context.postToHandler(new Runnable() {
			@Override
			public void run() {
				// Stored before the load starts so onScoresReceive can tell later which kind of
				// request produced the scores.
				mCurrentOperationType = cot;
                switch (cot) {
                    case MY_RESULT_REQ:
                        _scoresController.loadRangeForUser(Session.getCurrentSession().getUser());
                        break;
                    case TOP_RESULT_REQ:
                        _scoresController.loadRangeAtRank(1);
                        break;
                    case PREV_RESULT_REQ:
                        // Prev and next only send a request when the controller reports such a
                        // range; otherwise nothing is loaded and the observer is not called.
                        if (_scoresController.hasPreviousRange()) {
                            _scoresController.loadPreviousRange();
                        }
                        break;
                    case NEXT_RESULT_REQ:
                        if (_scoresController.hasNextRange()) {
                            _scoresController.loadNextRange();
                        }
                }
            }
		});
	}
	
	/**
	 * An inactive button is dimmed to alpha 40 of 255 and also disabled, so a click cannot start a
	 * load.
	 */
	void setNaviButtonActive(byte id, boolean active) {
		if (active) {			
			mNaviButton[id].getDrawable().setAlpha(255);
			mNaviButton[id].setEnabled(true);
		} else {
			mNaviButton[id].getDrawable().setAlpha(40);
			mNaviButton[id].setEnabled(false);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void onScoresReceive() {
		// The adapter and the users map are rebuilt from scratch, so rows from the previous range
		// never mix with the new ones.
		_adapter.clear();
		List<Score> scores = _scoresController.getScores();
		int scoreCount = scores.size();
        users.clear();
		
		_highlightedPosition = -1;

		for (int i = 0; i < scoreCount; i++) {
			Score score = scores.get(i);

            // For the user-country list every entry gets the session user's own country code, so
            // getUserCountry finds it in the cache and starts no load.
            if ( _searchList.equals(SearchList.getUserCountryLocationScoreSearchList()))
            {
                setUserFlagAlpha2(score.getUser(),  _leaderboard.getSLUser().getCountryAlpha2());
            }

            // preload the flag bitmap for the user's alpha2 code
            String alpha2 = getUserCountry(score.getUser());
            // When the code is not cached yet, this loads the asset for FLAG_UNKNOWN; the real
            // flag is set later by UserContextLoader.
            Bitmap flag = _leaderboard.loadBitmapAsset("flags/" + alpha2 + ".png");

            // mark the highlited item
			boolean isHighlited = isHighlightedScore(score);
			if (isHighlited) {
				_highlightedPosition = i;
			}

            ScoreListItem item = new ScoreListItem(score, flag, isHighlited, i);
            _adapter.add(item);
            users.put(score.getUser().getDisplayName(), item);
		}
		
		// Only the user's own range is scrolled so their row sits mid-list; a toast tells them
		// when their row is not in it. Other requests just scroll to the top.
		if (mCurrentOperationType == CurrentOperationType.MY_RESULT_REQ) {
			if (_highlightedPosition == -1) {
				_leaderboard.showToast(R.string.sl_not_on_highscore_list);
			} 
			_listViewHeight = _listView.getHeight();
			_listView.setSelectionFromTop(_highlightedPosition, getVerticalCenterOffset());
		} else {
			_listView.setSelection(0);
		}
	}
	
	/**
	 * Offset from the list top that centers one row, cached after the first call. Example: a list
	 * 800 px high and a row measured at 60 px give (800 - 60) / 2 = 370.
	 */
	private int getVerticalCenterOffset() {
		if (_cachedVerticalCenterOffset == -1) {
			LinearLayout rowLayout = (LinearLayout)View.inflate(GameActivity._instance, R.layout.rowlayout, null);
			// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height.
			rowLayout.measure(0, 0);
			final int listHeight = _listView.getHeight();
			final int itemHeight = rowLayout.getMeasuredHeight();
			_cachedVerticalCenterOffset = (listHeight - itemHeight) / 2;
		}
        return _cachedVerticalCenterOffset;
	}

	private boolean isHighlightedScore(Score score) {
		// This is a reference comparison: only that exact local search list object turns
		// highlighting off; for any other list, rows owned by the session user are highlighted.
		if (_searchList == SearchList.getLocalScoreSearchList()) {
			return false;
		}
		return getSession().isOwnedByUser(score.getUser());
	}

    public Session getSession() {
        return Session.getCurrentSession();
    }

    /**
     * One observer serves every range load from _scoresController, whichever button or call
     * started it.
     */
    private final class RankObserver implements RequestControllerObserver {

        @Override
        public void requestControllerDidFail(final RequestController aRequestController, final Exception anException) {
		
			hideSpinner();

            // A cancelled request still releases its spinner count above, but it leaves the list
            // and the buttons as they are.
            if (!(anException instanceof RequestCancelledException)) {

                _adapter.clear();
                _leaderboard.showMessage(R.string.sl_error_message_network, R.string.sl_error_message_network);

                setNaviButtonActive(BUTTON_NAVI_PREV, false);
                setNaviButtonActive(BUTTON_NAVI_NEXT, false);
                setNaviButtonActive(BUTTON_NAVI_TOP, false);
            }
        }

        @Override
        public void requestControllerDidReceiveResponse(final RequestController aRequestController) {

            boolean hasPrev = _scoresController.hasPreviousRange();
            boolean hasNext = _scoresController.hasNextRange();
            setNaviButtonActive(BUTTON_NAVI_PREV, hasPrev);
            setNaviButtonActive(BUTTON_NAVI_NEXT, hasNext);
            // Top is enabled only when a previous range exists, so it stays disabled while the
            // first range is already shown.
            setNaviButtonActive(BUTTON_NAVI_TOP, hasPrev);

            // set highscore data to list
            onScoresReceive();
            // The spinner is released only after the rows are rebuilt, so it stays up for the
            // whole update.
            hideSpinner();
        }
    }

	// get user flag alpha2 code if its been loaded in another score list it alreadt might be cached here
	synchronized String getUserCountry(final User user)
	{
		// The cache is static and keyed by display name, so codes loaded for one list are reused
		// by every other list and handler.
		String alpha2 = mUsersCountryAlpha2Map.get(user.getDisplayName());
		if ( alpha2 == null)
		{
			alpha2 = FLAG_UNKNOWN;

			// load the user context and update the list item when the flag is ready
            // run this in the game thread
            _leaderboard._context.postToHandler(new Runnable() {
                @Override
                public void run() {
                    // Creating the loader starts the user-context request; its observer methods
                    // handle the reply.
                    new UserContextLoader(user);
                }
            });
		}
		
		return alpha2;
	}

    private class UserContextLoader implements RequestControllerObserver {
        
		/**
		 * This controller reports back to this loader, and the constructor sets the user before
		 * loading.
		 */
		UserController _uc = new UserController(this);
        User _user;

        public UserContextLoader(User user)
        {
            _user = user;
            _uc.setUser(_user);
            _uc.loadUserContext();
        }

        @Override
        public void requestControllerDidReceiveResponse(final RequestController aRequestController) {

            // The cast holds because this observer is only registered with its own UserController.
            UserController controller = (UserController)aRequestController;

            User user = controller.getUser();

            // The country code is read from the "CA2" entry of the loaded user context.
            String alpha2 = (String)user.getContext().get("CA2");

            if ( alpha2 == null) {

                //-- emulate country for users
                int rnd100 = _rnd.nextInt(100);
                if (rnd100 < 96) {
                    if (rnd100 < 26)
                        alpha2 = "US";
                    else if (rnd100 < 36)
                        alpha2 = "KR";
                    else if (rnd100 < 42)
                        alpha2 = "JP";
                    else if (rnd100 < 47)
                        alpha2 = "GB";
                    else if (rnd100 < 52)
                        alpha2 = "RU";
                    else if (rnd100 < 56)
                        alpha2 = "FR";
                    else if (rnd100 < 60)
                        alpha2 = "ES";
                    else if (rnd100 < 64)
                        alpha2 = "TW";
                    else if (rnd100 < 68)
                        alpha2 = "IT";
                    else if (rnd100 < 72)
                        alpha2 = "UA";
                    else if (rnd100 < 76)
                        alpha2 = "DE";
                    else if (rnd100 < 80)
                        alpha2 = "CA";
                    else if (rnd100 < 84)
                        alpha2 = "BY";
                    else if (rnd100 < 88)
                        alpha2 = "CN";
                    else if (rnd100 < 92)
                        alpha2 = "AU";
                    else
                        alpha2 = "GR";
                } else
                    alpha2 = "NO";
            }
            //-- emulation code end

            alpha2 = alpha2.toUpperCase();

            // save user country
            setUserFlagAlpha2(_user, alpha2);

            // The row may be gone if another range was loaded meanwhile; then only the cache is
            // updated.
            ScoreListItem item = users.get(_user.getDisplayName());
            if ( item!= null) {
                Bitmap b = _leaderboard.loadBitmapAsset("flags/" + alpha2 + ".png");
                if ( b == null )
                    b = _leaderboard.loadBitmapAsset("flags/" + FLAG_UNKNOWN + ".png");
                // The flag is stored on the item, along with whether its position lies between the
                // first and last visible rows.
                item.setFlag(b, _user.getDisplayName(), item._position >= _listView.getFirstVisiblePosition()
                                                     && item._position <= _listView.getLastVisiblePosition());
            }
        }

        /**
         * On failure nothing is cached and the row keeps the unknown flag, so the next
         * getUserCountry call for this user posts a new load.
         */
        @Override
        public  void requestControllerDidFail(RequestController requestController, Exception e)
        {
        }

    }

    /**
     * Overwrites any earlier code stored for the same display name.
     */
    protected void setUserFlagAlpha2(User _user, String alpha2) {
        mUsersCountryAlpha2Map.put(_user.getDisplayName(), alpha2);
    }


}
