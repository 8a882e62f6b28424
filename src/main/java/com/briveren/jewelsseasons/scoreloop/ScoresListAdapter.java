/*
 * Renders leaderboard rows for a ListView. A row view is inflated from the row layout only when no
 * recycled view is given, and its child views are cached in a ViewHolder kept as the view's tag.
 * Recycled rows reuse that holder, and the ScoreListItem at each position writes its data into it.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.briveren.jewelsseasons.R;

	public class ScoresListAdapter extends ArrayAdapter<ScoreListItem> {

		private ScoreListItem.ViewHolder _holder;
		private LayoutInflater _inflater;

		public ScoresListAdapter(Context context, int layout) {
			super(context, layout);
			_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View rowView = convertView;

			// reuse views
			if (rowView == null) {

				rowView = _inflater.inflate(R.layout.rowlayout, parent, false);
				// fillViewHolder looks up the child views once per inflated row, so later binds
				// skip findViewById.
				_holder = new ScoreListItem.ViewHolder();
				ScoreListItem.fillViewHolder(rowView, _holder);
				rowView.setTag(_holder);
			} else {
				_holder = (ScoreListItem.ViewHolder) rowView.getTag();
			}

			ScoreListItem sli = getItem(position);
			sli.updateView(_holder);

			return rowView;
		}

	}
