/*
 * Holds the signed-in user's name, email, country and two-letter country code, and tells
 * Observable watchers whenever they change. load first reads the values saved in shared
 * preferences, then asks the user controller for the live user. One controller runs up to three
 * requests in a row, and _requestType records which one is pending. It fetches the user, then the
 * user context, then submits the context only if its stored country code differs. Fresh values are
 * saved back to preferences, so the next start shows them at once.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.content.Context;
import android.content.SharedPreferences;

import com.briveren.engine.GameActivity;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.User;

import java.util.Map;
import java.util.Observable;

public class SLUser extends Observable implements RequestControllerObserver {

	private static final String TAG = SLUser.class.getSimpleName();
	
    private static final String SL_PREFS_NAME 				= "SL_USER";
    private static final String SL_PREFS_KEY_NAME 			= "SL_NAME";
    private static final String SL_PREFS_KEY_EMAIL 			= "SL_EMAIL";
    private static final String SL_PREFS_KEY_COUNTRY_NAME	= "SL_COUNTRY_NAME";
    private static final String SL_PREFS_KEY_COUNTRY_ALPHA2	= "SL_COUNTRY_ALPHA2";
    
    private static final byte REQUEST_TYPE_GET_USER 		= 1;
    private static final byte REQUEST_TYPE_GET_USER_CONTEXT = 2;
    private static final byte REQUEST_TYPE_POST_USER_CONTEXT = 3;
    
    private GameActivity _gameActivity;
	private String _name;
    private String _email;
    private String _country;
    private String _countryAlpha2;
    /**
     * All three requests share one UserController, so a response is read by this marker and not by
     * the controller. It must be set before each request is sent.
     */
    private byte _requestType = REQUEST_TYPE_GET_USER;
    
    private UserController _userController;
    
	interface UserListener {
		void onUserLoadedLocally();
		void onUserLoadedGlobally();
	}
	
	public SLUser(GameActivity gameActivity) {
		_gameActivity = gameActivity;
		_userController = new UserController(this);
	}
	
	/**
	 * Made public here, while Observable declares it protected, so code outside this class can
	 * reset the changed flag.
	 */
	@Override
	public void clearChanged() {
		super.clearChanged();
	}
    
	public void load() {
    	// Observers get the saved values, or the placeholders, before the network answer arrives.
    	loadLocaly();
    	loadCurrentSessionUser();
	}
	
	private void loadCurrentSessionUser() {
		_gameActivity.postToHandler(new Runnable(){
			@Override
			public void run() {
				_requestType = REQUEST_TYPE_GET_USER;
				_userController.loadUser();
			}});
	}
	
	@Override
	public void requestControllerDidFail(RequestController aRequestController, Exception aException) {
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestController aRequestController) {
		User user = ((UserController) aRequestController).getUser();
		switch (_requestType) {
			case REQUEST_TYPE_GET_USER: // Store the user details: Name, Email and Country
				_name = user.getDisplayName();
				_email = user.getEmailAddress();
				// Strips the word from the country search list's name, so "Germany Leaderboard"
				// gives "Germany".
				_country = SearchList.getUserCountryLocationScoreSearchList().getName().replaceAll("Leaderboard", "").trim();
				_countryAlpha2 = Leaderboard.getCountryAlpha2(_country);
				
				setChanged();
				notifyObservers();
	        	// Saved after observers are told, so the stored copy matches what they were shown.
	        	saveLocally(); // Store user details locally.
	        	
	        	// Set before the next request so its response takes the context branch below.
	        	_requestType = REQUEST_TYPE_GET_USER_CONTEXT;
	        	_userController.loadUserContext(); // Check if the user context needs updating
	        	break;
			case REQUEST_TYPE_GET_USER_CONTEXT:
				Map<String, Object> context = user.getContext();
				String userContextAlpha2 = (String)context.get("CA2");
				// The context is submitted only when "CA2" is missing or differs, so an unchanged
				// country costs no upload.
				if((userContextAlpha2 == null) || (_countryAlpha2.equals(userContextAlpha2) == false)) {
					// countrycode is null or not equal to our country code, update
					context.put("CA2", _countryAlpha2); // update
					user.setContext(context);

					_requestType = REQUEST_TYPE_POST_USER_CONTEXT;
					_userController.submitUserContext();
				}
				// The submit response has no case of its own, so the chain ends after the upload.
				break;
		}
	}
	
	private void loadLocaly() {
		SharedPreferences settings = _gameActivity.getSharedPreferences(SL_PREFS_NAME,Context.MODE_PRIVATE);
  
		// With nothing saved, the name shows "Loading..." and the other fields hold the text
		// "null", not a null reference.
		_name = settings.getString(SL_PREFS_KEY_NAME, "Loading...");
		_email = settings.getString(SL_PREFS_KEY_EMAIL, "null");
		_country = settings.getString(SL_PREFS_KEY_COUNTRY_NAME, "null");
		_countryAlpha2 = settings.getString(SL_PREFS_KEY_COUNTRY_ALPHA2, "null");
    	
    	// Observers are told even when only the placeholder values were loaded.
    	setChanged();
    	notifyObservers();
	}
	
	private void saveLocally() {
		SharedPreferences settings = _gameActivity.getSharedPreferences(SL_PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // commit writes all four keys in one synchronous step.
	    editor
		    .putString(SL_PREFS_KEY_NAME, _name)
		    .putString(SL_PREFS_KEY_EMAIL, _email)
		    .putString(SL_PREFS_KEY_COUNTRY_NAME, _country)
		    .putString(SL_PREFS_KEY_COUNTRY_ALPHA2, _countryAlpha2)
		    .commit(); 
	}
		
	public String getName() {
		return _name;
	}
	
	public String getEmail() {
		return _email;
	}
	
	public String getCountryName() {
		return _country;
	}
	
	public String getCountryAlpha2() {
		return _countryAlpha2;
	}
}
