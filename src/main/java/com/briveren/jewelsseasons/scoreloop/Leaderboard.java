/*
 * Builds and drives an in-game Scoreloop leaderboard view with four tabs, one per SearchList
 * (global, buddies, last 24 hours, the user's country). Each tab has its own ScoreloopHandler,
 * which owns the tab's list layout and fetches scores; switching tab swaps that layout into the
 * content pane and reloads it with the current mode. The constructor inflates everything on the UI
 * thread, so show, close and the tab code rely on those views existing. The shared mode and tab
 * live in static fields, and the user's name and country reach the view through the SLUser
 * observer. Helpers cover abuse reports, score submission, toasts, country-code lookup from an
 * asset file and a bitmap cache.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveren.engine.Engine;
import com.briveren.engine.GameActivity;
import com.briveren.engine.values.Event;
import com.briveren.jewelsseasons.Const;
import com.briveren.jewelsseasons.R;
import com.scoreloop.client.android.core.controller.MessageController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class Leaderboard implements RequestControllerObserver,Observer{	
	/**
	 * Tab buttons, indexed the same way as searchList and mScoreloopHandler; index 3 shows the
	 * user's country name.
	 */
	private final Button[] mTabButton = new Button[4];
	/**
	 * Decoded asset bitmaps keyed by file name, filled by loadBitmapAsset.
	 */
	private final HashMap<String, Bitmap> mBitmapAssets=new HashMap<String,Bitmap>();
	private UserDetails mUserDetails;
	private MessageBox2 mMesageBox;
	/**
	 * Mode picker labels; the picker position indexes titles and Const.SCORELOOP_MODE_ALIAS in the
	 * same order.
	 */
	private static final CharSequence[] items = {"Quick", "Classic", "Timed", "Keeper"};
	private static final CharSequence[] titles = {"Quick Mode", "Classic Mode", "Timed Mode", "Keeper Mode"};
	public static final String COUNTRY_ALPHA_2_KEY="CA2";
	
	/**
	 * Holds the aliased mode value from Const.SCORELOOP_MODE_ALIAS, not the picker position, and
	 * is shared by every instance.
	 */
	private static Integer mMode = 0;

	
	protected LinearLayout mLeaderboard;
	LinearLayout mParentLayout;
	GameActivity _context;

	LinearLayout contentPane;

	/**
	 * Points to the most recently constructed leaderboard; handed to each ScoreloopHandler as its
	 * owner.
	 */
	public static Leaderboard mInstance;

	public Event event;
	
	private TextView mTextYourName;
	
	private Button mButtonWithModeName;
	
	private SLUser _slUser;
		
	private static final String TAG = Leaderboard.class.getSimpleName();
		
	private MessageController _messageController;
	
	private ScoreloopHandler[] mScoreloopHandler;

	/**
	 * Order fixes what each tab shows: tab 0 global, 1 buddies, 2 last 24 hours, 3 the user's
	 * country.
	 */
	static final SearchList [] searchList = {
		SearchList.getGlobalScoreSearchList(),
        SearchList.getBuddiesScoreSearchList(),
        SearchList.getTwentyFourHourScoreSearchList(),
        SearchList.getUserCountryLocationScoreSearchList()
	};
	
	private SettingsDialog mSettingsDialog;

	/**
	 * Static, so a later show() reopens the tab that was last active.
	 */
	public static int mCurrentTab = 0;


	// ///////////////////////////////////////////////////////////////////////
	// /////////////////////////// Init /////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////
	public Leaderboard(final GameActivity l_context, LinearLayout layout) {
		mInstance =this;
		_context = l_context;
		// The user is loaded before the UI work is posted, so its data is ready when the observer
		// is attached.
		_slUser=new SLUser(_context);
		_slUser.load();
		mParentLayout = layout;
		// All view inflation and wiring happens inside this runnable, so the view fields stay null
		// until it has run on the UI thread.
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				mLeaderboard = (LinearLayout) View.inflate(GameActivity._instance, R.layout.scoreloop_entry, null);

				contentPane = (LinearLayout) mLeaderboard.findViewById(R.id.listContentPane);
				
				// Each handler gets the same row count, sized from the screen height.
				final int rows = getRowsCount(l_context);
				mScoreloopHandler = new ScoreloopHandler[4];
				mScoreloopHandler[0] = new ScoreloopHandler(_context, mInstance, searchList[0],rows);
				mScoreloopHandler[1] = new ScoreloopHandler(_context, mInstance, searchList[1],rows);
				mScoreloopHandler[2] = new ScoreloopHandler(_context, mInstance, searchList[2],rows);
				mScoreloopHandler[3] = new ScoreloopHandler(_context, mInstance, searchList[3],rows);
				
				// Buttons and tabs must be wired before setMode and the observer call, because
				// both write to mButtonWithModeName, mTextYourName and mTabButton[3].
				initButtons(_context);
				initTabs(_context);
				setMode(0);	
				
				_slUser.addObserver(mInstance);
				// Notifies observers once the views exist, so that update can fill the name label
				// and the country tab.
				_slUser.notifyObservers();
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		setUserName(_slUser.getName());
		
		mTabButton[3].setText(_slUser.getCountryName());
		
		_slUser.clearChanged();
	}

	/**
	 * Computes how many rows a handler should show: screen height divided by the measured height
	 * of one row, plus one, at least 10, rounded up to an even number. Example: 800 px screen and
	 * 60 px rows give 13 + 1 = 14; 720 and 50 give 15, rounded to 16; 480 and 60 give 9, raised to
	 * 10.
	 */
	private int getRowsCount(Activity l_context) {
		LinearLayout rowLayout = (LinearLayout) View.inflate(l_context, R.layout.rowlayout, null);
		// Measuring with (0, 0) means UNSPECIFIED in both directions, so the row reports its
		// natural height.
		rowLayout.measure(0, 0);
		final int listHeight = Engine._screenHeight;
		final int itemHeight = rowLayout.getMeasuredHeight();
		final int rows = Math.max(10,(listHeight/itemHeight)+1);
		return rows+(rows%2);
	}

	protected SLUser getSLUser() {
		return _slUser;
	}

	/**
	 * Opens the details dialog only for other players; a score whose display name matches the
	 * current user's name, ignoring case, does nothing.
	 */
	void showUserInfo(final Score score) {
		if (mUserDetails == null) {
			mUserDetails = new UserDetails(_context,this);
		}
		final User user = score.getUser();
		if (user.getDisplayName().equalsIgnoreCase(_slUser.getName()) == false) {
			mUserDetails.setTitle("User details");
			mUserDetails.setScore(score);
			mUserDetails.show();
		}
	}

	void showMessage(int title, int desc){
		if (mMesageBox == null){
			mMesageBox = new MessageBox2(_context);
		}
		mMesageBox.setTitle(title);
		mMesageBox.setMessage(desc);
		mMesageBox.show();
	}

	/**
	 * Asks the handler of the visible tab to locate the current user's own result.
	 */
	void findMyResult() {
		mScoreloopHandler[mCurrentTab].requestScore(ScoreloopHandler.CurrentOperationType.MY_RESULT_REQ);
	}


	// //////////////////////////////////////
	// /////////////////////////////////////
	// Buttons
	// /////////////////////////////////////
	// /////////////////////////////////////

	 
	private void initButtons(final Activity l_context) {
		((LinearLayout) mLeaderboard.findViewById(R.id.btn_you)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findMyResult();
			}
		});

		((ImageButton) mLeaderboard.findViewById(R.id.scoreloop_entry_my_res)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findMyResult();
			}
		});

		((ImageButton) mLeaderboard.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		
		((ImageButton) mLeaderboard.findViewById(R.id.btn_settings)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSettingsDialog();
			}
		});
		
		((ImageButton) mLeaderboard.findViewById(R.id.btn_mode)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showModePicker();
			}
		});
		
		mButtonWithModeName = (Button)mLeaderboard.findViewById(R.id.btn_mode2);
		mButtonWithModeName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showModePicker();
			}
		});
		
		mTextYourName = (TextView) mLeaderboard.findViewById(R.id.txt_your_name);
		mTextYourName.setText("Loading");
	}
		
	/**
	 * After a pick, the mode is changed first so that the reload below uses the new aliased value
	 * for the current tab.
	 */
	private void showModePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle("Mode List");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	 setMode(item);
				 loadData(mMode,searchList[mCurrentTab]);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The mode argument is a picker position from 0 to 3; it sets the visible title and stores the
	 * matching alias in the shared mMode.
	 */
	private void setMode(int mode) {
		mButtonWithModeName.setText(titles[mode]);
		mMode = Const.SCORELOOP_MODE_ALIAS[mode];
	}

	// //////////////////////////////////////
	// /////////////////////////////////////
	// Tabs
	// /////////////////////////////////////
	// /////////////////////////////////////
	
	private void initTabs(GameActivity l_context) {

		mTabButton[0] = (Button) mLeaderboard.findViewById(R.id.btn_tab_1);
		mTabButton[1] = (Button) mLeaderboard.findViewById(R.id.btn_tab_2);
		mTabButton[2] = (Button) mLeaderboard.findViewById(R.id.btn_tab_3);
		mTabButton[3] = (Button) mLeaderboard.findViewById(R.id.btn_tab_4);
		
		for (int i = 0; i < mTabButton.length; i++) {
			setTabListener(i);
		}
	}

	/**
	 * The click does not switch tabs directly; it hands setActiveTab to the activity's
	 * postToHandler.
	 */
	private final void setTabListener(final int tabId) {
		mTabButton[tabId].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_context.postToHandler(new Runnable() {
					public void run() {
						setActiveTab(tabId);
					}
				});
			}
		});
	}

	/**
	 * Makes a tab visible by putting its handler's root layout alone in the content pane and
	 * reloading that handler's scores. Active tabs get the active background, and inactive tabs
	 * get the inactive background and white text.
	 */
	private final void setActiveTab(int tab) {
		mCurrentTab = tab;
		contentPane.removeAllViews();
		contentPane.addView(mScoreloopHandler[mCurrentTab]._rootLayout);

		loadData(mMode, searchList[mCurrentTab]);

		for (int i = 0; i < mTabButton.length; i++) {
			if (i == tab) {
				mTabButton[i].setBackgroundResource(R.drawable.tabs_background);
			} else {
				mTabButton[i].setBackgroundResource(R.drawable.tabs_background_inactive);
				mTabButton[i].setTextColor(0xffffffff);
			}
		}
	}	
	
	/**
	 * Lets a handler ask for a reload; it is ignored unless that tab is the visible one.
	 */
	protected void updateTab(int tab){
		if (tab == mCurrentTab){
			loadData(mMode, searchList[mCurrentTab]);
		}
	}

	/**
	 * The handler is always chosen by mCurrentTab, whatever list is passed, so callers pass
	 * searchList[mCurrentTab] to keep the two in step.
	 */
	private void loadData(Integer mode, SearchList searchList) {
		mScoreloopHandler[mCurrentTab].getHighscores(mode, searchList);
	}

	public void show() {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				// A View can have only one parent, and addView throws if it is still attached, so
				// any earlier attachment is removed first.
				if (mLeaderboard.getParent() != null) {
					ViewGroup vg = (ViewGroup) mLeaderboard.getParent();
					vg.removeView(mLeaderboard);
				}
				mParentLayout.addView(mLeaderboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				// Reopens the last active tab, which also reloads its scores.
				setActiveTab(mCurrentTab);
			}
		});
	}
	
	/**
	 * Same as show(), but first applies a picker mode position from 0 to 3 and then a tab from 0
	 * to 3.
	 */
	public void show(final int tab, final int mode) {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				if (mLeaderboard.getParent() != null) {
					ViewGroup vg = (ViewGroup) mLeaderboard.getParent();
					vg.removeView(mLeaderboard);
				}
				mParentLayout.addView(mLeaderboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				// Mode is set before the tab is activated, so the load started by setActiveTab
				// uses the new mode.
				setMode(mode);
				setActiveTab(tab);
			}
		});
	}
	
	/**
	 * Detaches the leaderboard from its parent, then fires the close listener if one is set; it
	 * expects the view to be attached at that point.
	 */
	public void close() {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup vg = (ViewGroup) mLeaderboard.getParent();
				vg.removeView(mLeaderboard);
				if(mOnCloseEvent != null){
					mOnCloseEvent.onClose();
				}
			}
		});
	}
	
	public interface OnCloseEvent {
	    void onClose(); 
	}	
	
	private OnCloseEvent mOnCloseEvent;
	
	public void setOnCloseEvent(OnCloseEvent onCloseEvent) {
		mOnCloseEvent = onCloseEvent;
	}
	
	// //////////////////////////////////////
	// /////////////////////////////////////
	// Settings
	// /////////////////////////////////////
	// /////////////////////////////////////
	
	void openSettingsDialog(){
		if (mSettingsDialog == null){
			mSettingsDialog = new SettingsDialog(_context, this);
			mSettingsDialog.setTitle(R.string.sl_account_settings);
		}		
		mSettingsDialog.show();
	}
	
	void closeSettingsDialod(){
		mSettingsDialog.close();
	}

	// //////////////////////////////////////
	// /////////////////////////////////////
	// User Callback
	// /////////////////////////////////////
	// /////////////////////////////////////
	
	void setUserName(String name) {
		if (mTextYourName != null){
			mTextYourName.setText(name);
		}
	}

	// //////////////////////////////////////
	// /////////////////////////////////////
	// AbuseReport 
	// /////////////////////////////////////
	// /////////////////////////////////////
	
	protected void postAbuseReport(User user){
		_messageController = new MessageController(this);
    	_messageController.setTarget(user);
    	_messageController.setMessageType(MessageController.TYPE_ABUSE_REPORT);
    	_messageController.setText("Inappropriate user in ScoreloopUI");
    	_messageController.addReceiverWithUsers(MessageController.RECEIVER_SYSTEM);
    	// Submits only if the controller says it may; otherwise nothing is sent and no toast
    	// follows.
    	if (_messageController.isSubmitAllowed()) {
    		_messageController.submitMessage();
    	}
	}
	
	// //////////////////////////////////////
	// /////////////////////////////////////
	// Utils
	// /////////////////////////////////////
	// /////////////////////////////////////
	
	public void showToast(final int s_id) {
		showToast(_context, _context.getString(s_id), null, Toast.LENGTH_SHORT);
	}
	
	public void showToast(final String s_msg) {
		showToast(_context, s_msg, null, Toast.LENGTH_SHORT);
	}
	
	public void showToast(final String s_msg, final Drawable drawable, int length) {
		showToast(_context, s_msg, drawable, length);
	}
	
    /**
     * Shows a toast with a custom layout; the icon is set only when a drawable is given. It is
     * built on the application context, so it does not hold on to the passed context.
     */
    public static void showToast(final Context context, final String message, final Drawable drawable, final int duration) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.sl_dialog_toast, null);
        ((TextView) layout.findViewById(R.id.message)).setText(message);
        if (drawable != null) {
            ((ImageView) layout.findViewById(R.id.icon)).setImageDrawable(drawable);
        }
        final Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
    
	// //////////////////////////////////////
	// /////////////////////////////////////
	// Implementation RequestControllerObserver
	// /////////////////////////////////////
	// /////////////////////////////////////    
	@Override
	public void requestControllerDidFail(RequestController source, Exception error) {
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestController source) {
		if (source == _messageController) {
    		showToast(_context, _context.getString(R.string.sl_abuse_report_sent), null, Toast.LENGTH_SHORT);
		}
	}
		
	public String getString(int resId){
		return _context.getString(resId);
	}

	/**
	 * Builds and submits a score through a handler the activity posts to. The level argument goes
	 * into the minor result, and the score's level field is always 0. The response observer does
	 * nothing, so the result of the submit is not reported.
	 */
	public void postScore(final double scoreValue, final int mode, final int level) {
		_context.postToHandler(new Runnable() {
			@Override
			public void run() {
				Score score = new Score(Double.valueOf(scoreValue), null);
				score.setMode(mode);
				score.setMinorResult((double) level);
				score.setLevel(0);
				ScoreController myScoreController = new ScoreController(new RequestControllerObserver() {
					@Override
					public void requestControllerDidFail(RequestController source, Exception error) {						
					}
					
					@Override
					public void requestControllerDidReceiveResponse(RequestController source) {						
					}
				});
				myScoreController.submitScore(score);
			}
		});
	}
	
	/**
	 * Looks up the alpha-2 code for a country name in the Country_list.txt asset, whose lines have
	 * the form name:code. The first line whose lower-cased text starts with the lower-cased input
	 * wins, and the part after the first colon is returned; for a line "france:FR" and input
	 * "France" it returns "FR". It returns "unknown" when no line matches or reading fails, and in
	 * that case it reports an error through onFlurryError.
	 */
	public static String getCountryAlpha2(String mCountry) {
		String mCountryAlpha2 = "unknown";
		final String cCountry = mCountry.toLowerCase();
		final String fileName = "Country_list.txt";
		try {
			boolean countryFound = false;
			final BufferedReader br = new BufferedReader(new InputStreamReader(Engine.getInstance().getActivity().getAssets().open(fileName)));
			String readLine;
			// Stops at the first prefix match, so the order of lines in the file decides which
			// entry wins when several match.
			while (!countryFound && (readLine = br.readLine()) != null) {
				if (readLine.toLowerCase().startsWith(cCountry)) {
					countryFound = true;
					mCountryAlpha2 = readLine.split(":")[1];
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mCountryAlpha2.equalsIgnoreCase("unknown")) {
			GameActivity.onFlurryError("Country A2 Not Found", cCountry, TAG);
		}
		return mCountryAlpha2;
	}
	
	/**
	 * Returns a cached bitmap when one is stored. Otherwise it decodes the asset as RGB_565, which
	 * has no alpha and uses 2 bytes per pixel, then caches and returns it. It returns null if the
	 * asset cannot be opened or decoded.
	 */
	protected Bitmap loadBitmapAsset(String filename){
		Bitmap b = mBitmapAssets.get(filename);
		// A null entry counts as a miss, so a failed decode that stored null is tried again on the
		// next call.
		if (b != null){
			return b;
		}
		
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			InputStream in = Engine.getInstance().getActivity().getAssets().open(filename);
			b = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			mBitmapAssets.put(filename, b);
			return b;
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}
}
