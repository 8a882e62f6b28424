package com.briveren.jewelsseasons.scoreloop;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.briveren.engine.GameActivity;
import com.briveren.jewelsseasons.R;

/**
 * Reusable dialog built from a layout that must contain title and button_title_close; otherwise
 * the constructor throws.
 */
public class MessageWnd extends Progressable {

	protected Dialog mDialogSettings;
	private TextView mTitle;
	protected GameActivity mGameActivity;
	
	public MessageWnd(GameActivity gameActivity, int templateId) {
		super(gameActivity);		
		mGameActivity = gameActivity;
		this.mDialogSettings = new Dialog(mGameActivity);
		this.mDialogSettings.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background, so only the layout's own drawing shows.
		this.mDialogSettings.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Back dismisses the dialog, just as the close button does.
		this.mDialogSettings.setCancelable(true);

		this.mDialogSettings.setContentView(templateId);
		
		this.mTitle = (TextView)this.mDialogSettings.findViewById(R.id.title);
		View btnClose = this.mDialogSettings.findViewById(R.id.button_title_close);
		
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
		this.mDialogSettings.show();
	}
	
	public void close() {
		this.mDialogSettings.dismiss();
	}
}
