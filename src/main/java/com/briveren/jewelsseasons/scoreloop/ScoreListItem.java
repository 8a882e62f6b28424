package com.briveren.jewelsseasons.scoreloop;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveren.jewelsseasons.R;
import com.scoreloop.client.android.core.model.Score;

/**
 * One row of a score list. Its display strings are built once, in the constructor.
 */
public class ScoreListItem {
		
	private Score					_score;
	public int						_position;
	public Bitmap					_flag;
	
	private int						_backgroundColor;
	private String					_rankAndName;
	private String					_points;
	private String					_level;
	
	ViewHolder _holder;
	
	public ScoreListItem(Score score, Bitmap flag, boolean isHighlighted, int position) {
		_score = score;
		_flag = flag;
		_position = position;
		
		// True selects the highlight colour and false the normal one, so callers can alternate
		// rows.
		if (isHighlighted) {
			_backgroundColor = 0xFF232323; // Highlight Color
		} else {
			_backgroundColor = 0xFF40464F; // Color
		}
		// Rank 3 with display name X gives "3 X". Results are truncated with intValue, so 1234
		// gives "1234 Points".
		_rankAndName = score.getRank() + " " +score.getUser().getDisplayName();
		_points = score.getResult().intValue() + " Points";
		_level = score.getMinorResult().intValue() + " Level";
	}
	
	protected Score getScore() {
		return _score;
	}
	
	protected static void fillViewHolder(View row, ViewHolder holder) {
		holder.textName  = (TextView)row.findViewById(R.id.name);
		holder.imgFlag	 = (ImageView)row.findViewById(R.id.flag);
		holder.textScore = (TextView)row.findViewById(R.id.score);
		holder.textLevel = (TextView)row.findViewById(R.id.level);
		holder.background = (LinearLayout)row.findViewById(R.id.background);
	}
	
	protected void updateView(ViewHolder holder) { // Update the views (texts etc.) based on the current (model), object data and add it to the holder.
		// The holder is kept so that a later setFlag can repaint this row's flag.
		_holder = holder;
		holder.item = this;
		holder.textName.setText(_rankAndName); // Add the name to the text box.
		holder.imgFlag.setImageBitmap(_flag); // Add the flag to the image box.
		holder.textScore.setText(_points); // Add the Points (Score) to the text box.
		holder.textLevel.setText(_level); // Add the Level (Mode) to the text box.
		holder.background.setBackgroundColor(_backgroundColor); // Paint the background.
	}
	
	// It is possible we don't have a viewHolder to update yet.
	public void setFlag(Bitmap flag, String countryName, boolean isReset) {
		_flag = flag;
		
		// Without isReset, or once the row shows another item, only the stored bitmap changes, and
		// the row shows it at the next updateView.
		if(isReset && _holder != null && _holder.item == this)
			_holder.imgFlag.setImageBitmap(_flag); // Add the flag to the image box.	
	}

	// Caches a row's child views.
    public static final class ViewHolder {
        public TextView textName;
        public TextView textScore;
        public TextView textLevel;
        public ImageView imgFlag;
        
        public LinearLayout background;
        // The item the row shows now; a recycled row no longer takes an earlier item's flag.
        public ScoreListItem item;
    }
}
