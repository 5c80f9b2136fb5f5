/*
 * Shows the user's receipts as a list filled page by page from socket requests, and opens a detail
 * screen for a tapped receipt. onViewCreated either rebuilds the list from JSON saved in the
 * instance state or sends the first request; onScroll asks for the next page once the last row
 * shows and the previous page came back full. Each reply is handed to runOnUiThread, appended to
 * the adapter and to the data string that onSaveInstanceState stores. The fields start, number and
 * mIsLoadMore are shared by the request, scroll, error and retry paths, which must agree on which
 * page is in flight.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.ServiceUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptFragment extends PsgFragment implements AbsListView.OnScrollListener {

    /**
     * Extra key under which OnItemClick passes the tapped Receipt; the other two are
     * instance-state keys for the saved JSON and the page offset.
     */
    public static final String RECEIPT = "receipt";
    public static final String RECEIPT_DATA = "data";
    public static final String RECEIPT_START = "start";

    @InjectView(R.id.lvReceipt)
    ListView mListViewReceipt;
    @InjectView(R.id.llProgress)
    LinearLayout llProgress;
    @InjectView(R.id.pbReceipt)
    View pbReceipt;
    @InjectView(R.id.pbReceiptLM)
    View pbReceiptLM;
    @InjectView(R.id.tvNoResult)
    TextView tvNoResult;
    @InjectView(R.id.tvNoResultLM)
    TextView tvNoResultLM;

    /**
     * True from the moment onScroll asks for a further page until updateReceipt adds it or an
     * empty page comes back; it picks the footer views for errors and retries, and keeps
     * setAdapter from being called again.
     */
    private boolean mIsLoadMore;

    // for handling rotate screen
    private String data;
    /**
     * Offset of the page last asked for, advanced by number for each further page; number is the
     * page size sent with every request.
     */
    private int start = 0;
    private int number = 20;

    private ReceiptAdapter mReceiptAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add title to action bar
        setTitle(R.string.menu_receipt);

        // The adapter has to exist before the restore branch calls updateReceipt or any reply
        // arrives.
        initAdapter();

        // When state is restored with receipts saved, the list is rebuilt from the saved JSON and
        // no request is sent. Only the page offset is carried over. With none saved yet, the
        // first page is asked for again.
        if (savedInstanceState != null && savedInstanceState.getString(RECEIPT_DATA) != null) {
            pbReceipt.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            // data for rotating screen
            data = savedInstanceState.getString(RECEIPT_DATA);
            start = savedInstanceState.getInt(RECEIPT_START);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Receipt>>() {
            }.getType();
            // data keeps the restored JSON, so pages fetched later are appended to it rather than
            // replacing it.
            List<Receipt> mReceipts = gson.fromJson(data, listType);

            // An empty saved list leaves the list blank without asking the server again.
            if (mReceipts != null && !mReceipts.isEmpty()) {
                tvNoResult.setVisibility(View.GONE);
                updateReceipt(mReceipts);
            }

        } else {
            handleGetListView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(RECEIPT_DATA, data);
        // A page still being fetched is not in data, so start goes back to the pages held.
        outState.putInt(RECEIPT_START, mIsLoadMore ? start - number : start);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_activity;
    }

    /**
     * Reads the user and fleet ids from the local store and sends one request; the event name here
     * is the one onSocketResponse matches to route the reply.
     */
    public void getListReceipt(int start, int number) {

        HashMap<String, String> map = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject object = ServiceUtils.getJSONGetListReceipt(start, map.get("userId"), map.get("fleetId"), 1, number);
        callSocket(new RequestEvent(object, "listTicketsByUserAndStatus", this));

    }

    private void handleGetListView() {
        // Dropping the retry listener while loading stops a second tap from sending a duplicate
        // request.
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbReceipt.setVisibility(View.VISIBLE);
        getListReceipt(start, number);
    }

    private void handleGetMoreListView() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.VISIBLE);
        getListReceipt(start, number);

    }

    @Override
    public void onRequestNetworkError() {
        // mIsLoadMore is left as it is, so a retry from the footer repeats the further-page
        // request at the same start.
        if (!mIsLoadMore) {
            handleNoConnectionReceipt();
        } else {
            handleNoConnectionReceiptLM();
        }
    }

    private void handleNoConnectionReceipt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbReceipt.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
                tvNoResult.setText(R.string.no_connection_try_again);
                tvNoResult.setOnClickListener(clickListener);
            }
        });

    }

    private void handleNoConnectionReceiptLM() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoResultLM.setVisibility(View.VISIBLE);
                tvNoResultLM.setOnClickListener(clickListener);
                pbReceiptLM.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSocketResponse(String event, final Object data) {
        switch (event) {
            case "listTicketsByUserAndStatus":
                handleSocketResponse(data);
                break;
            default:
                break;
        }
    }

    private void handleSocketResponse(final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing returnCode or response throws JSONException, which is only printed, so
                // the progress views stay as they were.
                JSONObject object = (JSONObject) data;
                try {
                    String code = object.getString("returnCode");
                    if ("200".equals(code)) {
                        Gson gson = new Gson();
                        JSONArray response = object.getJSONArray("response");
                        pbReceipt.setVisibility(View.GONE);
                        llProgress.setVisibility(View.GONE);

                        if (response != null && response.length() > 0) {
                            String rspString = response.toString();
                            // This TypeToken is Guava's, used only to get the List<Receipt> type
                            // that Gson needs.
                            List<Receipt> mReceipts = gson.fromJson(rspString, new com.google.common.reflect.TypeToken<List<Receipt>>() {
                            }.getType());
                            updateReceipt(mReceipts);

                            // Just add to data for rotating screen
                            if (ReceiptFragment.this.data != null) {
                                // Joins two JSON arrays as text by dropping the stored one's
                                // closing bracket and the new one's opening bracket: [a] and [b,c]
                                // become [a,b,c].
                                ReceiptFragment.this.data = ReceiptFragment.this.data.substring(0, ReceiptFragment.this.data.length() - 1) + ","
                                        + rspString.substring(1, rspString.length());
                            } else {
                                ReceiptFragment.this.data = rspString;
                            }

                        } else if (mIsLoadMore) {
                            // An empty next page only ends the paging.
                            mIsLoadMore = false;
                        } else {
                            tvNoResult.setVisibility(View.VISIBLE);
                            tvNoResult.setText(R.string.list_empty);
                        }
                    } else {
                        // Any return code other than "200" shows the no-connection message and its
                        // retry option, in the footer while loading more.
                        onRequestNetworkError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateReceipt(final List<Receipt> mReceipts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing mIsLoadMore here lets onScroll ask for the next page once this one
                    // is shown; the adapter is set again only when this is not a further-page
                    // load.
                    mReceiptAdapter.addAll(mReceipts);
                    if (!mIsLoadMore) {
                        mListViewReceipt.setAdapter(mReceiptAdapter);
                    }
                    mIsLoadMore = false;
                    mReceiptAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initAdapter() {

        mReceiptAdapter = new ReceiptAdapter(getActivity());
        mListViewReceipt.setOnScrollListener(this);
        mListViewReceipt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });
        mListViewReceipt.setAdapter(mReceiptAdapter);
        mReceiptAdapter.notifyDataSetChanged();
    }

    public void OnItemClick(int position) {
        Receipt receipt = mReceiptAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ReceiptDetailActivity.class);
        // Passing the Receipt as an extra requires it to be Serializable or Parcelable; the
        // request code is 0.
        intent.putExtra(RECEIPT, receipt);
        startActivityForResult(intent, 0);
    }

    /**
     * Left empty; paging is driven only from onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example with number 20: start 0 and 20 rows with the last one visible make start 20 and
        // fetch rows 20 to 39; if that page brings 15, the count 35 never equals 40, so paging
        // stops.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (mReceiptAdapter != null && lastItem == totalItemCount && mReceiptAdapter.getCount() == (start + number)) {
            if (mIsLoadMore) {
                // onScroll fires repeatedly while scrolling, so this keeps a page already in
                // flight from being requested again or start from advancing twice.
                return;
            }
            start += number;
            mIsLoadMore = true;
            handleGetMoreListView();
        }
    }

    /**
     * Retry for both error messages: since start was already advanced for a further page, the
     * footer retry asks for that same page again.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsLoadMore) {
                handleGetMoreListView();
            } else {
                handleGetListView();
            }
        }
    };
}
