/*
 * Shows place predictions as list rows, one text line per item holding its description. Each row
 * is inflated once and later reused, with its text view cached in a holder stored as the row's
 * tag.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;

public class PlaceAdapter extends ArrayAdapter<PlaceAutocomplete> {

	private Context mContext;

	public PlaceAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// check if it is the first time to show the row
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The context given to the constructor must be an Activity, or this cast throws
			// ClassCastException.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.search_location_item, parent, false);
			viewHolder.mTextViewName = ((TextView) convertView
					.findViewById(R.id.tvNameLocation));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for both fresh and reused rows, so a recycled row always has its old text replaced.
		viewHolder.mTextViewName.setText(getItem(position).description);
		return convertView;
	}

	private class ViewHolder {
		TextView mTextViewName;
	}
}
