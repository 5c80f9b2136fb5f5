/*
 * Shows the chat for one booking. The booking id comes from the intent or the saved state, the
 * stored messages are loaded from BookDB into a MessageAdapter, and the driver's first name
 * becomes the title. Sending stores the message locally with status 2, adds it to the list and
 * sends it over the socket as a "chat" request. Retries from the adapter reuse the stored id and
 * text. Message events delivered through Otto update the status of sent items or append received
 * ones for this booking.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

public class MessagesActivity extends PsgActivity{
	private MessageAdapter adapter;
    private Book mBook;
    @Inject
    ActionBar mActionBar;

    @InjectView(R.id.btnSendMessage)
    ImageButton btnSendMessage;

    @InjectView(R.id.edtContentMessage)
    EditText edtContentMessage;

	@InjectView(R.id.lvMessage)
    ListView mListViewMessage;

    @Inject
    NotificationManager nm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        startServiceNotRunning();

		super.onCreate(savedInstanceState);
        String bookId;
        if(savedInstanceState!=null){
            Log.d(TAG, "savedInstanceState != null");
            // onSaveInstanceState writes the id under the same "book" key, so a recreated activity
            // reopens the same booking.
            bookId = savedInstanceState.getString("book");
        }else{
            bookId = getIntent().getStringExtra("book");
        }

        Log.d(TAG, "bookId : " + bookId);
        mBook = BookDB.getInstance(this).getBooking(bookId);

        initAdapter();
        mActionBar.setTitle(mBook.getDriverFirstName());
        // Cancels the notification posted with this tag and the numeric booking id.
        // Integer.parseInt throws if the booking id is not a decimal integer.
        nm.cancel("direct_tag", Integer.parseInt(mBook.getBookId()));
	}

    @Override
    protected int getLayoutResource() {
        return R.layout.messages_activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the superclass handles the new intent; the booking shown stays the one chosen in
        // onCreate.
        super.onNewIntent(intent);
    }

    private void initAdapter(){
        // Any failure while loading is only printed, and the screen stays open without the stored
        // messages.
        try{

            adapter = new MessageAdapter(this);
            ArrayList<Message> messages = BookDB.getInstance(this).getMessages(mBook.getBookId());
            if(messages!=null)
                adapter.addAll(messages);
            mListViewMessage.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("book", mBook.getBookId());
        super.onSaveInstanceState(outState);
    }

	@Subscribe
	public void updateMessage(Message message){
        Log.d(TAG, "updateMessage: " + message.getId() + "  - size:" + adapter.getCount());
        if (message.isSender())
        {
            // Sent messages are already in the list, so only the status of the matching item is
            // copied. The redraw then switches its sent or retry icon. Finding the item relies on
            // Message.equals through getPosition.
            if (adapter.getPosition(message)!=-1)
                adapter.getItem(adapter.getPosition(message)).setStatus(message.getStatus());
        }
        else
        {
            // Received messages for other bookings are ignored, though the list is still redrawn.
            if (message.getBookId().equals(mBook.getBookId()))
                adapter.add(message);
        }
        adapter.notifyDataSetChanged();
	}

    @OnTextChanged(R.id.edtContentMessage)
    void onTextChanged(CharSequence s) {
        btnSendMessage.setImageResource(TextUtils.isEmpty(s) ? R.drawable.ic_action_un_send : R.drawable.ic_action_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the screen was not opened for a result, QUpMainActivity is started before
                // finishing; onBackPressed does the same.
                if(getCallingActivity()==null)
                    startActivity(QUpMainActivity.class);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        if(getCallingActivity()==null)
            startActivity(QUpMainActivity.class);
        finish();
    }

    @OnClick(R.id.btnSendMessage)
    synchronized void onSendClick(){
        String message = edtContentMessage.getText().toString();
        if(!TextUtils.isEmpty(message)){
            // store the outgoing message locally before sending it
            String timeCurrent = DateUtils.formatDatePickUpTime(new Date());
            timeCurrent = DateUtils.formatDate(timeCurrent, this);
            // For example, booking 42 at currentTimeMillis 5000 gives "chat-42-5000". The same id
            // goes into the local copy and the socket payload, so later status events and resends
            // refer to one message.
            String id = "chat-" + mBook.getBookId() + "-" + System.currentTimeMillis();
            Message model = new Message(id, true, message, timeCurrent, 2);
            adapter.add(model);
            adapter.notifyDataSetChanged();
            Log.d(TAG, "onSendClick: " + model.getId());
            BookDB.getInstance(this).addMessageSend(model, mBook.getBookId());

            //call socket
            JSONObject jsonData = ServiceUtils.getJSONSendMessage(mBook.getDriverUserId(), mBook.getFleetId(), mBook.getBookId(), mBook.getDriverPhone(), message, id);
            RequestEvent requestEvent = new RequestEvent(jsonData, "chat", this);
            requestEvent.setMode(RequestEvent.WITH_OUT_ON);

            callSocket(requestEvent);
            // Clearing the text triggers onTextChanged with empty text, which puts back the
            // inactive send icon.
            edtContentMessage.getText().clear();
        }
    }

    public void reSendMessage(Message mess)
    {
        // Resends with the original id and text. The status is not changed here; it waits for a
        // later updateMessage.
        try {
            //call socket
            JSONObject jsonData = ServiceUtils.getJSONSendMessage(mBook.getDriverUserId(), mBook.getFleetId(), mBook.getBookId(), mBook.getDriverPhone(), mess.getMessage(), mess.getId());
            RequestEvent requestEvent = new RequestEvent(jsonData, "chat", this);
            requestEvent.setMode(RequestEvent.WITH_OUT_ON);

            callSocket(requestEvent);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String requestName, Object datas) {
        super.onSocketResponse(requestName, datas);
    }
}
