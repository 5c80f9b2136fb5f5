/*
 * Wraps another adapter and inserts a date header row before each run of items that share a
 * formatted date, taken from a Receipt's completed time or a Book's pickup time.
 * updateSectionCache translates between the combined list and the wrapped adapter through two
 * position maps. It runs at construction and whenever the wrapped adapter reports a change. Each
 * position-based method first checks whether the position is a header and otherwise delegates with
 * the translated index. Header views currently bound to rows, plus one detached header view, are
 * tracked so that makeSectionInvisibleIfFirstInList can hide the scrolled-under header and label a
 * pinned one.
 */
package com.mivitra.taxi.client.core.selection;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Adapter showing a list of receipts or bookings grouped by Date
 * These Dates are Section items.
 */

public class SelectionAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

    /**
     * Keys are positions in the combined list, inserted in ascending order; the LinkedHashMap
     * keeps that order, which lets makeSectionInvisibleIfFirstInList stop at the first key past
     * the visible row.
     */
    private Map<Integer, String> sectionPositions = new LinkedHashMap<>();
    /**
     * Maps a combined-list position to the wrapped adapter's index.
     */
    private Map<Integer, Integer> itemPositions = new LinkedHashMap<>();
    /**
     * Keyed by view, so a recycled header view holds only the section it was last bound to.
     */
    private Map<View, String> currentViewSections = new HashMap<>();
    private BaseAdapter linkedAdapter;
    private LayoutInflater mInflater;
    private int viewTypeCount;
    private View transparentSectionView;
    private AdapterView.OnItemClickListener linkedListener;

    public SelectionAdapter(LayoutInflater inflater, BaseAdapter baseAdapter) {
        this.linkedAdapter = baseAdapter;
        mInflater = inflater;
        this.linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateSectionCache();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateSectionCache();
            }
        });
        updateSectionCache();
    }

    /**
     * Hides the first tracked header whose text equals the section at firstVisibleItem and shows
     * all the others. If that row is not a header, getSectionName gives null and every header
     * stays visible. The pinned view then gets the text of the last section starting at or before
     * firstVisibleItem; with headers at 0 and 4 and firstVisibleItem 5, it ends showing section 4.
     */
    public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
        String section = getSectionName(firstVisibleItem);
        boolean alreadySetFirstSectionInvisible = false;
        for (Map.Entry<View, String> itemView : currentViewSections.entrySet()) {
            if (itemView.getValue().equals(section) && !alreadySetFirstSectionInvisible) {
                itemView.getKey().setVisibility(View.INVISIBLE);
                alreadySetFirstSectionInvisible = true;
            } else {
                itemView.getKey().setVisibility(View.VISIBLE);
            }
        }

        for (Map.Entry<Integer, String> entry : sectionPositions.entrySet()) {
            if (entry.getKey() > firstVisibleItem) {
                break;
            }

            setSectionText(entry.getValue(), getTransparentSectionView());
        }
    }

    /**
     * Trace: wrapped items A and B share a date and C has a later one, giving a header at 0, A at
     * 1, B at 2, a header at 3 and C at 4, so getCount is 5. The view type count grows by one to
     * reserve a type for headers.
     */
    private synchronized void updateSectionCache() {
        int currentPosition = 0;
        sectionPositions.clear();
        itemPositions.clear();
        viewTypeCount = this.linkedAdapter.getViewTypeCount() + 1;
        String currentSection = null;
        int count = this.linkedAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final Object item = this.linkedAdapter.getItem(i);
            String date = "";
            if (item instanceof Receipt) {
                date = DateUtils.formatDateYY(((Receipt) item).getCompletedTime());
            } else if (item instanceof Book) {
                date = DateUtils.formatDateYY(((Book) item).getPickUpTime());
            }

            // An empty date (for an item that is neither Receipt nor Book) never opens a section,
            // so that item joins the current one.
            if (!date.equals("") && !isTheSame(currentSection, date)) {
                sectionPositions.put(currentPosition, date);
                currentSection = date;
                currentPosition++;
            }

            itemPositions.put(currentPosition, i);
            currentPosition++;
        }
    }

    /**
     * A null-safe comparison; currentSection starts null, so the first dated item always opens a
     * section.
     */
    private boolean isTheSame(String previousSection, String newSection) {
        return previousSection == null ? newSection == null : previousSection.equals(newSection);
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers registered through this adapter live on the wrapped adapter, so notifying it
        // both rebuilds the section cache and reaches the list view.
        linkedAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        return sectionPositions.size() + itemPositions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header type is the wrapped type count, one past the wrapped adapter's types, so
        // header views are never recycled as item views.
        return isSection(position) ? viewTypeCount - 1 : linkedAdapter.getItemViewType(getLinkedPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public boolean hasStableIds() {
        return linkedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Headers exist only when there are wrapped items, so the wrapped adapter's emptiness
        // answers for both.
        return linkedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        linkedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        linkedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return linkedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are always enabled, so clicks on them reach onItemClick.
        return isSection(position) || linkedAdapter.isEnabled(getLinkedPosition(position));
    }

    @Override
    public synchronized Object getItem(int position) {
        return isSection(position) ? sectionPositions.get(position) : linkedAdapter.getItem(getLinkedPosition(position));
    }

    /**
     * Gives -1 for header positions and positions outside the cache.
     */
    protected int getLinkedPosition(int position) {
        return itemPositions.get(position) != null ? itemPositions.get(position) : -1;
    }

    public synchronized boolean isSection(int position) {
        return sectionPositions.containsKey(position);
    }

    @Override
    public long getItemId(int position) {
        return isSection(position) ? sectionPositions.get(position).hashCode() : linkedAdapter.getItemId(getLinkedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isSection(position) ? getSectionView(convertView, parent, sectionPositions.get(position)) : linkedAdapter.getView(getLinkedPosition(position), convertView, parent);
    }

    /**
     * A non-null convertView can be reused here because header rows have their own view type.
     */
    private View getSectionView(View convertView, ViewGroup parent, String section) {
        View theView = convertView;
        if (theView == null) {
            theView = createNewSectionView(parent);
        }
        setSectionText(section, theView);
        replaceSectionViewsInMaps(section, theView);
        return theView;
    }

    private View createNewSectionView(ViewGroup parent) {
        return mInflater.inflate(R.layout.selection_view, parent, false);
    }

    protected void setSectionText(String section, View sectionView) {
        TextView textView = (TextView) sectionView.findViewById(R.id.tvSelection);
        textView.setText(section);
    }

    /**
     * Re-binds a recycled view to its new section so that the visibility pass compares against
     * current text.
     */
    protected synchronized void replaceSectionViewsInMaps(String section, View theView) {
        if (currentViewSections.containsKey(theView)) {
            currentViewSections.remove(theView);
        }
        currentViewSections.put(theView, section);
    }

    /**
     * Lazily inflated without a parent and never added to this list; whoever calls this places it
     * on screen.
     */
    public synchronized View getTransparentSectionView() {
        if (transparentSectionView == null) {
            transparentSectionView = createNewSectionView(null);
        }
        return transparentSectionView;
    }

    public synchronized String getSectionName(int position) {
        return isSection(position) ? sectionPositions.get(position) : null;
    }

    /**
     * A hook for subclasses; it does nothing here.
     */
    protected void sectionClicked() {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSection(position)) {
            sectionClicked();
        } else {
            if (linkedListener != null) {
                // The listener receives the wrapped index, so callers can index their own data
                // directly; the id is passed through unchanged.
                linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        linkedListener = listener;
    }
}
