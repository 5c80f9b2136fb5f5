/*
 * Shows a paged list of the user's bookings, and lists reservations when its page position is 1.
 * Each page of 20 is read from BookDB first, and it is requested over the socket only when the
 * store returns null. Socket replies are parsed, cached and appended through refreshAdapter on the
 * UI thread. Scrolling to the last row asks for the next page: skip tracks the offset, and
 * isProgressLoad blocks a second request until a reply or a network error clears it.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBookFragment extends PsgFragment implements AbsListView.OnScrollListener {

    public static final String FROM = "from";
    public static final String BOOK = "book";
    @InjectView(R.id.lvMyBook) ListView mListViewBook;
    @InjectView(R.id.tvEmpty) View tvEmpty;
    private MyBookAdapter mBookAdapter;

    /**
     * Page size, used by the local query, the socket request and the scroll check.
     */
    private final int limit = 20;
    /**
     * Guards the adapter changes made inside the posted UI runnables.
     */
    private final Object mLock = new Object();
    /**
     * Every book shown so far, in load order; its size decides whether another page is due.
     */
    private List<Book> mBooks = new ArrayList<>();
    private boolean isProgressLoad;

    private int skip = 0;
    private int mCurrentPosition;

    @Override
    protected int getLayoutResource() {
        return R.layout.mybook_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();

        // The page's own position and the currently selected position both come from the
        // arguments, which must be set. Only the selected page loads at once; the others wait for
        // onPageChange.
        mCurrentPosition = getArguments().getInt("MyBookFragment");
        int mSelectedPosition = getArguments().getInt("mSelectedPosition");
        if (mCurrentPosition == mSelectedPosition) {
            getListBook(mCurrentPosition);
        }
    }

    @Override
    public void onSocketResponse(String event, Object object) {
        // Only the booking list reply is handled; other events are ignored here.
        if (event.equals("gListBooking")) {
            updateView(object);
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // A failed next page steps skip back, so scrolling to the end asks for it again.
        if (isProgressLoad) {
            skip = skip - limit;
        }
        this.isProgressLoad = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = firstVisibleItem + visibleItemCount;

        // This is also true on an empty list (0 + 0 == 0), but then 0 rows never equal skip + 20,
        // so nothing loads.
        if (lastItem == totalItemCount) {
            // The next page is requested only when the last one came back full. With 20 per page,
            // 20 loaded rows equal skip + 20, so skip becomes 20; a short page such as 13 rows
            // stops further loads.
            if (!isProgressLoad && mBooks.size() == (skip + limit)) {
                skip = skip + limit;
                isProgressLoad = true;
                getListBook(mCurrentPosition);
            }
        }
    }

    private void initAdapter() {
        mBookAdapter = new MyBookAdapter(getActivity());

        mListViewBook.setOnScrollListener(this);
        mListViewBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });

        mListViewBook.setAdapter(mBookAdapter);
        mBookAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a batch on the UI thread, so socket callbacks can call it from any thread.
     */
    private synchronized void updateView(final List<Book> books) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    refreshAdapter(books);
                }
            }
        });
    }

    synchronized void updateView(final Book mBook) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    mBookAdapter.updateBook(mBook);
                    mBookAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Loads only when nothing has been shown yet, so a page that already has rows keeps them and
     * its offset.
     */
    void onPageChange(int mPosition) {
        if (this.mBooks.isEmpty()) {
            mBookAdapter.clear();
            mBookAdapter.notifyDataSetChanged();
            getListBook(mPosition);
        }
    }

    private void refreshAdapter(List<Book> books) {
        // The first batch is copied into a fresh list and the adapter is reattached; later batches
        // are appended to both the list and the adapter.
        if (this.mBooks.isEmpty()) {
            this.mBooks = new ArrayList<>(books);

            mBookAdapter.addAll(this.mBooks);
            mListViewBook.setAdapter(mBookAdapter);
        } else {
            this.mBooks.addAll(books);
            mBookAdapter.addAll(books);
        }

        mBookAdapter.notifyDataSetChanged();

        // An empty first batch leaves mBooks empty, so the empty view appears.
        tvEmpty.setVisibility(this.mBooks.isEmpty() ? View.VISIBLE : View.GONE);
        // Clearing the flag lets the next scroll to the end request another page.
        isProgressLoad = false;
    }

    private void OnItemClick(int position) {
        // A null item opens nothing. Otherwise the detail screen gets the book id under BOOK and
        // is started from the host activity, which receives the result.
        Book book = mBookAdapter.getItem(position);
        if (book != null) {
            Intent intent = new Intent(getActivity(), MyBookDetailActivity.class);
            intent.putExtra(BOOK, book.getBookId());
            getActivity().startActivityForResult(intent, 102);
        }
    }

    private void getListBook(int mPosition) {
        // A null list sends the socket request instead; any non-null list, even an empty one, is
        // shown as it is.
        List<Book> mList = BookDB.getInstance(getActivity()).getListBooking(skip, limit, isReservation(mPosition));
        if (mList != null) {
            updateView(mList);
        } else {
            getListBook(limit, skip, isReservation(mPosition));
        }
    }

    private void getListBook(int limit, int skip, boolean isReservation) {
        try {
            // If building the request throws NullPointerException, it is logged and no request
            // goes out.
            JSONObject data = ServiceUtils.getJSONGetListBook(limit, skip, isReservation);
            callSocket(new RequestEvent(data, "gListBooking", this));
        } catch (NullPointerException e) {
            Log.e("getListBook", "NullPointerException : " + e.getMessage());
        }
    }

    private void updateView(Object data) {
        try {
            // Book's own type adapter is registered, so each element of the JSON array is read
            // through it.
            Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
            // A null reply makes toString throw NullPointerException, which is logged, and nothing
            // is stored or shown.
            List<Book> mListBook = gson.fromJson(data.toString(), new TypeToken<List<Book>>() {
            }.getType());
            BookDB.getInstance(getActivity()).addListBooking(mListBook);

            // This resolves to the List overload, which moves the work to the UI thread.
            updateView(mListBook);
        } catch (NullPointerException e) {
            Log.e("getListBook", "NullPointerException : " + e.getMessage());
        }
    }

    private boolean isReservation(int mPosition) {
        // Position 1 is the reservation page; every other position lists non-reservation bookings.
        return mPosition == 1;
    }

}
