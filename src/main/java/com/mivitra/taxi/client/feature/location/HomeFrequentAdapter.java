/*
 * The adapter starts empty and is filled by the caller's add or addAll calls. getView inflates
 * search_location_item itself rather than using the resource passed to the superclass, which is 0.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

/**
 * Rows show each saved or recent BookingLocation's address, in the same row layout as
 * PlaceAdapter.
 */
public class HomeFrequentAdapter extends ArrayAdapter<BookingLocation> {

	private Context mContext;

	public HomeFrequentAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The inflater comes from casting the context to Activity, so the adapter has to be
			// built with an Activity; any other Context throws ClassCastException here.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.search_location_item, parent, false);
			viewHolder.mTextViewName = ((TextView) convertView
					.findViewById(R.id.tvNameLocation));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The address is written on every call, so a recycled row shows the current item and none
		// of the previous one.
		viewHolder.mTextViewName.setText(getItem(position).getAddress());
		return convertView;
	}

	private class ViewHolder {
		TextView mTextViewName;
	}
}
