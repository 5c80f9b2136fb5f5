/*
 * Binds Inbox items to rows inflated from the layout given to the constructor. The three views are
 * looked up once per inflated row and kept in a ViewHolder in the row's tag, so a recycled row is
 * filled again without another findViewById.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Inbox;

import java.util.List;

/**
 * Inbox rows: the title, bold while unread, over a short plain-text preview of the HTML content.
 * The inherited filter matches titles, since Inbox.toString gives the title.
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {

	/**
	 * Row layout from the caller; it has to contain tvTitleInbox and tvContentInbox for the holder
	 * fields to be found.
	 */
	private final int mResource;

	public InboxAdapter(Context context, int resource, List<Inbox> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tvTitleInbox);
			holder.content = (TextView) convertView.findViewById(R.id.tvContentInbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Inbox inbox = getItem(position);
		holder.title.setText(inbox.getTitle());
		// The typeface is set on every bind, not only for unread items, because a recycled row may
		// still be bold from an earlier unread message.
		holder.title.setTypeface(null, inbox.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		// fromHtml turns the markup into styled text, toString drops the styling, and trim cuts
		// the whitespace left at the ends.
		holder.content.setText(Html.fromHtml(inbox.getContent()).toString().trim());
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView content;
	}
}
