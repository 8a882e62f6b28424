/*
 * Wraps an Android Dialog built from a given layout, with no title bar, a transparent background
 * and the ability to be cancelled. The layout must contain R.id.title and R.id.button_title_close,
 * which are looked up once in the constructor. The close button dismisses the dialog, and
 * subclasses such as MessageBox2 look up their own views through mDialog. It reports no spinner
 * parent to Progressable.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;

public class MessageWnd extends Progressable {

	protected Dialog mDialog;
	private TextView mTitle;
	protected GameActivity mGameActivity;
	
	public MessageWnd(GameActivity gameActivity, int templateId) {
		super(gameActivity);		
		mGameActivity = gameActivity;
		this.mDialog = new Dialog(mGameActivity);
		this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
		this.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.mDialog.setCancelable(true);

		// The content must be set before the lookups below, since findViewById searches this
		// layout.
		this.mDialog.setContentView(templateId);
		
		this.mTitle = (TextView)this.mDialog.findViewById(R.id.title);
		View btnClose = this.mDialog.findViewById(R.id.button_title_close);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	public TextView getTitleView() {
		return mTitle;
	}
	
	@Override
	public ViewGroup getSpinnerParentFrameLayout() {
		return null;
	}
	
	public void setTitle(int resid) {
		this.mTitle.setText(resid);
	}
	
	public void setTitle(String string) {
		this.mTitle.setText(string);
	}
	
	public void show() {
		this.mDialog.show();
	}
	
	public void close() {
		this.mDialog.dismiss();
	}
}
