package com.briveren.jewelsseasons.scoreloop;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerException;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses get onSuccess or onError after each user update. On failure the stored name and email
 * are put back.
 */
public abstract class Settings implements RequestControllerObserver
{
    private enum CurrentOperationType
    {
        NONE, MERGE_ACCOUNTS, UPDATE_USER_INFO, GET_USER_INFO
    }

    private final static String TAG = Settings.class.getSimpleName();
    private UserController      _userController;
    private GameActivity        _gameActivity;
    private Leaderboard         _leaderboard;
    private String              _currentUserName;
    private String              _currentUserEmail;
    private String              _hint;
    private String              _restoreName;
    private String              _restoreEmail;
    private CurrentOperationType mCurrentOperationType = CurrentOperationType.NONE;

    private String _errorTitle;
    private String _errorMessage;
    private boolean _lastUpdateError;

    public Settings(GameActivity gameActivity, Leaderboard leaderboard)
    {
        _gameActivity = gameActivity;
        _leaderboard = leaderboard;
        _userController = new UserController(this);
    }


    String getString(int id)
    {
        return _gameActivity.getString(id);
    }


    @Override
    public void requestControllerDidFail(final RequestController aRequestController, final Exception anException)
    {
        System.out.println("Exception name: " + anException.getClass().getSimpleName());
        if (anException instanceof RequestControllerException)
        {
            RequestControllerException exception = (RequestControllerException) anException;

            switch (mCurrentOperationType)
            {
                // In MERGE_ACCOUNTS, detail 16 counts as success and keeps the new user data. Other
                // details are handled as in any other mode.
                case MERGE_ACCOUNTS:
                    if (exception.hasDetail(16))
                    {
                        onSuccess();
                        _leaderboard.showMessage(R.string.sl_merge_account_success_title,
                                R.string.sl_merge_account_success);
                        return;
                    }
                default:
                    if (exception.hasDetail(16))
                    {
                        _hint = getString(R.string.sl_error_message_email_already_taken_title);
                        _errorMessage = getString(R.string.sl_error_message_email_already_taken);
                        showDialogSafe(0, true);
                        onError(_hint);
                    }
                    else if (exception.hasDetail(8))
                    {
                        _hint = getString(R.string.sl_error_message_invalid_email);
                        onError(_hint);
                    }
                    else if (exception.hasDetail(1) | exception.hasDetail(4) | exception.hasDetail(2))
                    {
                        _hint = getString(R.string.sl_error_message_username_already_taken);
                        onError(_hint);
                    }
                    else
                    {
                        _hint = getString(R.string.sl_error_message_network);
                        onError(_hint);
                    }
            }
        }
        else
        {
            // Let the user know, if his/her user data couldn't be updated
            _hint = getString(R.string.sl_error_message_network);
            onError(_hint);
        }

        // In case of an error, switch back to stored user data
        restoreUserState();
    }

    private void showDialogSafe(int i, boolean lastUpdateError) {
        System.out.println(TAG + " showDialogSafe");
        System.out.println("_errorTitle: " + _errorTitle);
        System.out.println("_errorMessage: " + _errorMessage );
    }

    @Override
    public void requestControllerDidReceiveResponse(final RequestController aRequestController)
    {

        // keep changed user data
        _currentUserName = getSessionUser().getDisplayName();
        _currentUserEmail = getSessionUser().getEmailAddress();

        // Show updated username and email address
        _leaderboard.setUserName(_currentUserName);
        onSuccess();

    }

    public String getCurrentUserName()
    {
        return _currentUserName;
    }

    public String getCurrentUserEmail()
    {
        return _currentUserEmail;
    }


    /**
     * Called when updating the user was successful.
     */
    abstract void onSuccess();

    /**
     * Called when updating the user failed, e.g. due to the given
     * username or email address already taken.
     *
     * @param error a human readable text describing the error.
     */
    abstract void onError(String error);

    public Session getSession()
    {
        return Session.getCurrentSession();
    }

    public User getSessionUser()
    {
        return getSession().getUser();
    }


    /**
     * Save tha current state of the user, so we can restore it in case of an error
     */
    private void saveUserState()
    {
        _restoreName = getSessionUser().getDisplayName();
        _restoreEmail = getSessionUser().getEmailAddress();
    }

    /**
     * Restore the last known state of the user, when an error occurred.
     */
    private void restoreUserState()
    {
        _currentUserName = _restoreName;
        _currentUserEmail = _restoreEmail;
        getSessionUser().setLogin(_restoreName);
        getSessionUser().setEmailAddress(_restoreEmail);
    }


    private boolean isValidEmailFormat(final String email)
    {
        Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    /**
     * Sets the user's email address or the username.
     */
    protected void updateUser(final String newEmail, final String newUsername)
    {
        saveUserState();
        mCurrentOperationType = CurrentOperationType.NONE;

        final User user = getSessionUser();

        // if newEmail is null or not modified (empty for a user without one) - don't set new email
        if ( newEmail != null && !newEmail.equalsIgnoreCase(user.getEmailAddress() == null ? "" : user.getEmailAddress())) {

            // A bad format returns before any field is set, so the new username is not applied
            // either.
            if ( !isValidEmailFormat(newEmail)) {
                _hint =_gameActivity.getString(R.string.sl_please_email_valid);
                onError(_hint);
                return;
            }

            user.setEmailAddress( newEmail);
            mCurrentOperationType = CurrentOperationType.MERGE_ACCOUNTS;
        }

        if ( newUsername != null) {
            user.setLogin(newUsername);
        }

        // Submission runs on the game handler thread; the result comes back through this class's
        // observer methods.
        _gameActivity.postToHandler(new Runnable() {

            @Override
            public void run() {
                _userController.setUser(user);
                _userController.submitUser();
            }
        });
    }


}
