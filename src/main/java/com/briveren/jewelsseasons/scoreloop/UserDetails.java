/*
 * Dialog that shows one score's player name and points, with buttons to add that player as a
 * buddy, remove them, or report abuse. Every button acts on the user stored by setScore, so
 * setScore must run before any button is pressed. Each action closes the dialog.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.view.View;
import android.widget.TextView;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.User;

public class UserDetails extends MessageWnd
{
	/**
	 * Set only by setScore and read by all three button handlers.
	 */
	private User _user;
	private TextView _userName;
	private TextView _userScore;
	private Leaderboard _leaderboard;
	private GameActivity _gameActivity;
	
	public UserDetails(GameActivity gameActivity,Leaderboard leaderboard)
	{
		super(gameActivity, R.layout.user_details);
		_gameActivity = gameActivity;
		_leaderboard = leaderboard;
		
		mDialog.findViewById(R.id.button_add_to_friends).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				System.out.println("button_add_to_friends");
				
				ManageBuddiesTask.addBuddy(_leaderboard, _user);
				
				close();
			}
		});
		mDialog.findViewById(R.id.button_remove).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				ManageBuddiesTask.removeBuddy(_leaderboard, _user);
				close();
				
				// refresh the friends tab after removal
				_leaderboard.updateTab(1);
			}
		});
		mDialog.findViewById(R.id.button_abuse_report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				_leaderboard.postAbuseReport(_user);
				close();
			}
		});

		_userName = (TextView) mDialog.findViewById(R.id.user_name);
		_userScore = (TextView) mDialog.findViewById(R.id.user_score);

	}
	
	public void setScore(Score score)
	{
		_user = score.getUser();
		_userName.setText(score.getUser().getDisplayName());
		// intValue drops any fraction, so a result of 1234.9 shows as 1234 Points.
		_userScore.setText(score.getResult().intValue() + " Points");
	}

}
