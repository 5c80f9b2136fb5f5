/*
 * Lists receipts in a list view, binding each Receipt to a row that shows its book id, completion
 * time, charged total and paid-by text. Rows are recycled through a ViewHolder kept in the row's
 * tag, so view lookups happen only when a row is first inflated.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {

	private Context mContext;

	public ReceiptAdapter(Context context)
	{
		// Resource id 0 is passed because getView inflates its own layout and never uses the base
		// adapter's.
		super(context, 0);
		this.mContext = context;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();
			// Inflation goes through the context cast to Activity, so the adapter must be built
			// with an Activity context.
			row = ((Activity)mContext).getLayoutInflater().inflate(R.layout.receipt_item, parent, false);
			holder.mBookId = (TextView) row.findViewById(R.id.tvBookIdReceipt);
			holder.mTimeComplete = (TextView) row.findViewById(R.id.tvTimeReceipt);
			holder.mTotal = (TextView) row.findViewById(R.id.tvTotalReceipt);
			holder.mStatus = (TextView) row.findViewById(R.id.tvStatusReceipt);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		Receipt receipt = getItem(position);
		assert receipt != null;
		// The row total uses the charged currency and amount rather than the receipt's own total.
		String total = NumberUtils.roundNumber(receipt.getCurrencyISOCharged(),receipt.getTotalCharged());
		holder.mBookId.setText(receipt.getBookId());
		holder.mTimeComplete.setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), mContext));
		holder.mTotal.setText(total);
		holder.mStatus.setText(receipt.getPaidByString());
		return row;
	}

	private class  ViewHolder
	{
		private TextView mBookId;
		private TextView mTimeComplete;
		private TextView mTotal;
		private TextView mStatus;
	}
}
