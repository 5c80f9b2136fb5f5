/*
 * Renders a booking's chat messages in a list, with one row layout for messages the user sent and
 * another for received ones, chosen per item by isSender. Sent rows carry a retry icon and a sent
 * icon, and the message status decides which of them is visible. Tapping retry hides the icon and
 * passes the message back to the hosting MessagesActivity to be sent again. The context must be an
 * Activity for inflation, and a MessagesActivity for retry clicks.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.Message;

public class MessageAdapter extends ArrayAdapter<Message> {
    /**
     * Both the inflater lookup and the resend call cast this context, so any other context type
     * fails with ClassCastException.
     */
    private Context mContext;

    public MessageAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Type 0 is sent and 1 is received. The list only hands back a convertView of the same
        // type, so a recycled row always has the matching layout and holder fields.
        return getItem(position).isSender() ? 0 : 1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        Message message = getItem(position);
        if (row == null) {
            viewHolder = new ViewHolder();
            assert message != null;
            if (message.isSender()) {
                row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.message_item_send, parent, false);
                viewHolder.imRetry = (ImageView)row.findViewById(R.id.imRetry);
                viewHolder.mMessage = (TextView)row.findViewById(R.id.tvMessageSend);
                viewHolder.mTime = (TextView)row.findViewById(R.id.tvTimeSend);
                viewHolder.ivSent = (ImageView)row.findViewById(R.id.iv_mess_sent);

                viewHolder.imRetry.setTag(message);
                viewHolder.imRetry.setOnClickListener(new ReSendClickListener());
            } else {
                row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.message_item_receiver, parent, false);
                viewHolder.mMessage = (TextView)row.findViewById(R.id.tvMessageReceiver);
                viewHolder.mTime = (TextView)row.findViewById(R.id.tvTimeReceiver);
            }
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
            if (viewHolder.imRetry!=null)
            {
                // A recycled sent row was last bound to another message, so its tag and listener
                // are reset to the current one. Received rows have no retry icon and skip this.
                viewHolder.imRetry.setTag(message);
                viewHolder.imRetry.setOnClickListener(new ReSendClickListener());
            }

        }

        assert message != null;
        viewHolder.mTime.setText(message.getTime());
        viewHolder.mMessage.setText(message.getMessage());
        // Only sent rows have ivSent. Status 1 shows the sent icon. Status 2, which
        // MessagesActivity gives a newly typed message, shows neither icon. Any other status shows
        // only the retry icon.
        if (viewHolder.ivSent!=null)
        {
            if (message.getStatus()==1)
            {
                viewHolder.imRetry.setVisibility(View.GONE);
                viewHolder.ivSent.setVisibility(View.VISIBLE);
            }
            else if (message.getStatus()==2)
            {
                viewHolder.imRetry.setVisibility(View.GONE);
                viewHolder.ivSent.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.ivSent.setVisibility(View.GONE);
                viewHolder.imRetry.setVisibility(View.VISIBLE);
            }

        }
        return row;
    }

    private class ViewHolder {
        TextView mMessage;
        TextView mTime;
        ImageView imRetry;
        ImageView ivSent;
    }

    private class ReSendClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // The icon is hidden at once, so a second tap cannot reach it before a status update
            // redraws the row.
            v.setVisibility(View.GONE);
            ((MessagesActivity) mContext).reSendMessage((Message) v.getTag());
        }
    }
}
