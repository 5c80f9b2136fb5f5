/*
 * Lists bookings with their id, pickup time in the pickup's timezone, pickup address and status
 * text, and applies updates to that list. A single update removes the booking, then its update
 * status decides whether it goes back at its old index, at the top, or nowhere. The list version
 * applies this only to bookings whose status changed.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtils;

import java.util.List;

public class MyBookAdapter extends ArrayAdapter<Book> {
    private Context mContext;

    public MyBookAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        if (row == null) {
            viewHolder = new ViewHolder();

            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.mybook_item, parent, false);
            viewHolder.mTimeBook = (TextView)row.findViewById(R.id.tvTimeBook);
            viewHolder.mPickUpLocation = (TextView)row.findViewById(R.id.tvPickUp);
            viewHolder.mBookId = (TextView)row.findViewById(R.id.bookId);
            viewHolder.mStatus = (TextView)row.findViewById(R.id.tvStatusBook);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        Book book = getItem(position);
        viewHolder.mBookId.setText(book.getBookId());
        viewHolder.mTimeBook.setText(DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), mContext));
        viewHolder.mPickUpLocation.setText(book.getPickup().getAddress());
        viewHolder.mStatus.setText(book.getStatusString());

        return row;
    }

    public void updateBook(Book book) {
        // getPosition and remove both match by Book.equals, so the passed object replaces the
        // stored one. For example, with [A, B, C] and an updated B, the index is 1 and B is
        // removed. With REMOVE it stays out. With REMOVE_ADD it goes to the top only if it was not
        // in the list. With any other status it is reinserted at 1.
        int bookIndex = getPosition(book);
        remove(book);
        // -2: booking to add at the top, -1: booking to drop
        if (book.getUpdateStatus() == Book.REMOVE_ADD) {
            if (bookIndex == -1) insert(book, 0);
        } else if (book.getUpdateStatus() != Book.REMOVE) {
            if (bookIndex > -1) insert(book, bookIndex);
        }
    }

    public void updateBook(List<Book> books) {
        for (Book book : books) {
            for (int i = 0; i < getCount(); i++) {
                Book adBook = getItem(i);
                // Comparing status skips bookings that are in the list but unchanged.
                if (book.equals(adBook) && book.getStatus() != adBook.getStatus()) {
                    updateBook(book);
                }
            }
        }
    }

    private class ViewHolder {
        private TextView mTimeBook;
        private TextView mPickUpLocation;
        private TextView mBookId;
        private TextView mStatus;
    }
}
