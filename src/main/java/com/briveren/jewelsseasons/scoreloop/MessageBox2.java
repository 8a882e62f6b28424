/*
 * Message dialog built from the message_box2 layout; it adds a body text, set from a string
 * resource, to MessageWnd's title and close button.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.widget.TextView;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;

public class MessageBox2 extends MessageWnd{

	private TextView mMessage;
	
	public MessageBox2(GameActivity gameActivity) {
		super(gameActivity, R.layout.message_box2);
		mMessage = (TextView)mDialog.findViewById(R.id.message);
	}
	
	public void setMessage(int message){
		mMessage.setText(message);
	}
}
