/*
 * Dialog for editing the current leaderboard user's email and name, built from the settings
 * layout. Pressing OK puts a spinner in the hint frame and passes both fields to a Settings
 * instance. Its callbacks either close the dialog or swap the spinner for the error text. The
 * spinner and the text hint share one frame, so only one of them shows at a time.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;

public class SettingsDialog extends MessageWnd
{
	private Settings _settings;
	private EditText mCurrentUserMail;
	private EditText mCurrentUserName;
	private SLUser _slUser;
	private TextView _errorHint;
	private FrameLayout _hintContentPlace;
	private LinearLayout _progressBar;
	
	public SettingsDialog(GameActivity gameActivity,Leaderboard leaderboard)
	{
		super(gameActivity, R.layout.settings);
		

		// The anonymous subclass sends the update result back into this dialog, and both outcomes
		// remove the spinner first.
		_settings = new Settings(gameActivity,leaderboard)
		{
			@Override
			void onSuccess()
			{
				SettingsDialog.this.hideSpinnerFor(_hintContentPlace);
				SettingsDialog.this.close();
			}
			@Override
			void onError(String error)
			{			
				SettingsDialog.this.hideSpinnerFor(_hintContentPlace);
				SettingsDialog.this.setUserHint(error);
			}
					


		};
		
		_slUser = leaderboard.getSLUser();

		mDialog.findViewById(R.id.settings_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				close();
			}
		});
		mDialog.findViewById(R.id.settings_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				showSpinnerFor(_hintContentPlace);
				// The fields are read at click time, so the assignments made later in the
				// constructor are already in place.
				_settings.updateUser(mCurrentUserMail.getText().toString(), mCurrentUserName.getText().toString());
			}
		});
		

		mCurrentUserName = (EditText) mDialog.findViewById(R.id.settings_sl_user_profile_edit_initial_username_text);
		mCurrentUserMail = (EditText) mDialog.findViewById(R.id.settings_sl_user_profile_edit_initial_email_text);

		// Created once and re-added to the hint frame each time a hint or error is shown.
		_errorHint = new TextView(gameActivity);
		

		_hintContentPlace = (FrameLayout) mDialog.findViewById(R.id.settings_hint);
		
		_progressBar = (LinearLayout) View.inflate(GameActivity._instance, R.layout.progress_bar, null);
		
	}
	@Override
	public void show()
	{
		super.show();
		
		mCurrentUserName.setText(_slUser.getName());
		
		// The email counts as missing when it is null, empty or the literal text null in any case,
		// so a stored NULL gives a blank field plus the merge-account hint.
		if (_slUser.getEmail() == null || _slUser.getEmail().length() < 1 || _slUser.getEmail().equalsIgnoreCase("null"))
		{
			mCurrentUserMail.setText("");
			
			setUserHint(_settings.getString(R.string.sl_merge_account_subtitle) + "\n" + _settings.getString(R.string.sl_merge_account_description));
		}
		else
		{
			mCurrentUserMail.setText(_slUser.getEmail());
			_errorHint.setText("");
		}
	}

	public void setUserHint(String error)
	{
		_errorHint.setText(error);
		// Clearing first leaves the frame holding only this view, whatever it held before.
		_hintContentPlace.removeAllViews();
		_hintContentPlace.addView(_errorHint);
	}
	
	
	@Override
	public ViewGroup getSpinnerParentFrameLayout()
	{
		// Emptying the frame before returning it removes any hint or earlier spinner.
		_hintContentPlace.removeAllViews();
		return _hintContentPlace;
	}

	
}
