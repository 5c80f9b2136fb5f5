/*
 * Lets the user pick a location from one list. The list can show recent history, the saved home or
 * frequent address, or place predictions passed in from outside. `onViewCreated` reads the search
 * type from the arguments, fills the list to match, and shows any saved home and frequent
 * addresses. Picked rows and saved-address taps post a `BookingLocation` or `PlaceAutocomplete` on
 * `mBus`. The remove button sends an address-update request over the socket. `type`, `isHomeClick`
 * and `currentView` carry which saved address is being shown or edited between the click handlers.
 */
package com.mivitra.taxi.client.feature.location;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity.SearchType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchLocationFragment extends PsgFragment {
    /**
     * Modes for `currentView`. It starts at `MAIN_VIEW`; `isHome` switches it to `HOME_VIEW` and
     * `isFrequent` to `FREQUENT_VIEW`.
     */
    static final int MAIN_VIEW = 0;
    static final int HOME_VIEW = 1;
    static final int FREQUENT_VIEW = 2;
    public int currentView = MAIN_VIEW;
    @InjectView(R.id.lvLocation)
    ListView mListViewLocation;
    @InjectView(R.id.llHomeAddress)
    LinearLayout llHomeAddress;
    @InjectView(R.id.tvHistory)
    TextView tvHistory;
    @InjectView(R.id.btn_remove_address)
    Button btnRemoveAddress;
    @InjectView(R.id.tvAddressFrequentSaved)
    TextView tvAddressFrequentSaved;
    @InjectView(R.id.tvAddressHomeSaved)
    TextView tvAddressHomeSaved;

    @InjectView(R.id.imvHomeSaved)
    ImageView imvHomeSaved;
    @InjectView(R.id.imvFrequentSaved)
    ImageView imvFrequentSaved;
    /**
     * Set by `isHome` and cleared by `isFrequent`. When `type` is not home, this flag decides
     * whether removal targets the home or the frequent address.
     */
    public boolean isHomeClick;
    /**
     * Holds the last query passed to an update method. The history and saved-address paths pass
     * null.
     */
    public String keySearch;
    BookingLocation homeSaved;
    BookingLocation frequentSaved;
    /**
     * Loaded from the database on the first call only. Later calls reuse this list even if the
     * stored history has changed.
     */
    private List<BookingLocation> historyList;
    SearchType type;
    /**
     * Set to true when a removal request is sent and never cleared in this class.
     */
    public boolean isRemove;

    @Override
    protected int getLayoutResource() {
        return R.layout.search_location_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a `SearchType` under "searchType". Without arguments,
        // `getArguments()` returns null and this line throws.
        type = (SearchType) getArguments().getSerializable("searchType");
        //Recent location
        if (type == SearchType.to || type == SearchType.from) {
            setAdapterHistory();
        }
        //get Home address and Frequent address
        homeSaved = RecentLocationDB.getInstance(getActivity()).getHome();
        frequentSaved = RecentLocationDB.getInstance(getActivity()).getFrequent();
        // With nothing saved, the edit icon is hidden and the label keeps its layout text.
        if (homeSaved != null) {
            tvAddressHomeSaved.setText(homeSaved.getAddress());
            imvHomeSaved.setVisibility(View.VISIBLE);
        } else {
            imvHomeSaved.setVisibility(View.GONE);
        }
        if (frequentSaved != null) {
            tvAddressFrequentSaved.setText(frequentSaved.getAddress());
            imvFrequentSaved.setVisibility(View.VISIBLE);
        } else {
            imvFrequentSaved.setVisibility(View.GONE);
        }
        // This must run after `homeSaved` and `frequentSaved` are loaded, because both adapter
        // methods read them.
        if (type == SearchType.home) {
            setAdapterHomeAddress();
        } else if (type == SearchType.frequent) {
            setAdapterFrequentAddress();
        }

    }


    void setTextAddressHomeSaved(String address) {
        // Null clears the label to "". The label handlers treat empty text as "nothing saved" and
        // enter add mode instead of picking.
        if (address == null) {
            tvAddressHomeSaved.setText("");
            imvHomeSaved.setVisibility(View.GONE);
        } else {
            tvAddressHomeSaved.setText(address);
            imvHomeSaved.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set address frequent saved
     */
    void setTextAddressFrequentSaved(String address) {
        if (address == null) {
            tvAddressFrequentSaved.setText("");
            imvFrequentSaved.setVisibility(View.GONE);
        } else {
            tvAddressFrequentSaved.setText(address);
            imvFrequentSaved.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapterHistory() {
        if (historyList == null) {
            historyList = RecentLocationDB.getInstance(getActivity()).getRecentLocation();
        }
        // For null or empty history, an empty adapter is set so that no older rows stay in the
        // list.
        if (historyList != null && !historyList.isEmpty()) {
            updateViewFoursquare(historyList, null);
        } else {
            HomeFrequentAdapter mLocationAdapter = new HomeFrequentAdapter(getActivity());
            mListViewLocation.setAdapter(mLocationAdapter);
            mLocationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * show Address Frequent Detail
     */
    private void setAdapterFrequentAddress() {
        // The remove button appears only when a frequent address is saved. The home block and
        // history header are hidden either way.
        if (frequentSaved != null) {
            btnRemoveAddress.setVisibility(View.VISIBLE);
            List<BookingLocation> searchDetailList = new ArrayList<>();
            searchDetailList.add(frequentSaved);
            updateViewFoursquare(searchDetailList, null);
        }
        llHomeAddress.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
    }

    /**
     * show Address Home Detail
     */
    private void setAdapterHomeAddress() {
        // If nothing is saved the list is left as it was, but the home block and history header
        // are still hidden.
        if (homeSaved != null) {
            List<BookingLocation> searchDetailList = new ArrayList<>();
            searchDetailList.add(homeSaved);
            updateViewFoursquare(searchDetailList, null);
            btnRemoveAddress.setVisibility(View.VISIBLE);
        }
        llHomeAddress.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
    }

    /**
     * edit Home Address
     */
    @OnClick(R.id.imvHomeSaved)
    void onEditHomeAddress() {
		// Edit mode is set first, so `isHomeClick` is already true before the remove button shown
		// below can be tapped.
		isHome();
        setAdapterHomeAddress();
    }

    /**
     * edit Frequent Address
     */
    @OnClick(R.id.imvFrequentSaved)
    void onEditFrequentAddress() {
		isFrequent();
		setAdapterFrequentAddress();
    }

    /**
     * The cast requires the host to be a `SearchLocationActivity`.
     */
    private void isHome() {
        currentView = HOME_VIEW;
        isHomeClick = true;
		((SearchLocationActivity)getActivity()).mSearchView.setQueryHint(getString(R.string.hint_add_address));
    }

    private void isFrequent() {
        currentView = FREQUENT_VIEW;
        isHomeClick = false;
		((SearchLocationActivity)getActivity()).mSearchView.setQueryHint(getString(R.string.hint_add_address));
    }

    @OnClick(R.id.tvAddressHomeSaved)
    void onAddressHomeClick() {
        try {
            // Non-empty text means a home address is saved. It is read fresh from the database and
            // posted as the pick. Otherwise the list is emptied and the screen switches to adding
            // a home address.
            if (!TextUtils.isEmpty(tvAddressHomeSaved.getText())) {
                BookingLocation searchDetail = RecentLocationDB.getInstance(getActivity()).getHome();
                mBus.post(searchDetail);
            } else {
                llHomeAddress.setVisibility(View.GONE);
                tvHistory.setVisibility(View.GONE);
                HomeFrequentAdapter mLocationAdapter = new HomeFrequentAdapter(getActivity());
                mListViewLocation.setAdapter(mLocationAdapter);
                mLocationAdapter.notifyDataSetChanged();
                isHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.tvAddressFrequentSaved)
    void onAddressFrequentClick() {
        try {
            if (!TextUtils.isEmpty(tvAddressFrequentSaved.getText())) {
                BookingLocation searchDetail = RecentLocationDB.getInstance(getActivity()).getFrequent();
                mBus.post(searchDetail);
            } else {
                llHomeAddress.setVisibility(View.GONE);
                tvHistory.setVisibility(View.GONE);
                HomeFrequentAdapter mLocationAdapter = new HomeFrequentAdapter(getActivity());
                mListViewLocation.setAdapter(mLocationAdapter);
                mLocationAdapter.notifyDataSetChanged();
                isFrequent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.btn_remove_address)
    void btnRemoveAddress() {
        Messages.showProgress(getActivity());
        JSONObject jsonObject;
        // The home address is chosen when the screen was opened for home or the home icon was last
        // tapped. Every other case targets the frequent address, including a to/from search after
        // a frequent-icon tap.
        if (type == SearchType.home || isHomeClick) {
            BookingLocation detail = RecentLocationDB.getInstance(getActivity()).getHome();
            // 0 = home address
            jsonObject = ServiceUtils.getJSONUpdateHomeAddress(0,
                    detail.getAddress(),
                    detail.getZipCode(),
                    detail.getBusinessName(),
                    detail.getCity(),
                    true,
                    detail.getGeo()[0],
                    detail.getGeo()[1]
            );
        } else {
            BookingLocation detail = RecentLocationDB.getInstance(getActivity()).getFrequent();
            // 1 = frequent address
            jsonObject = ServiceUtils.getJSONUpdateHomeAddress(1,
                    detail.getAddress(),
                    detail.getZipCode(),
                    detail.getBusinessName(),
                    detail.getCity(),
                    true,
                    detail.getGeo()[0],
                    detail.getGeo()[1]
            );
        }
        isRemove = true;
        // The hosting activity is cast and passed along, so this fragment must live in a
        // `SearchLocationActivity`.
        RequestEvent event = new RequestEvent(jsonObject, "editProfileAddressPax", (SearchLocationActivity) getActivity());
        callSocket(event);
    }

    @OnItemClick(R.id.lvLocation)
    public void onItemClick(int position) {
        // The current adapter decides what a row holds. A `HomeFrequentAdapter` row posts a
        // `BookingLocation`, and a `PlaceAdapter` row posts a `PlaceAutocomplete`. With any other
        // adapter, nothing is posted. For example, after `updateViewPlace`, tapping position 2
        // posts the third prediction.
        Adapter mListAdapter = mListViewLocation.getAdapter();
        if (mListAdapter instanceof HomeFrequentAdapter) {
            BookingLocation searchDetail = (BookingLocation) mListAdapter.getItem(position);
            mBus.post(searchDetail);
        } else if (mListAdapter instanceof PlaceAdapter) {
            PlaceAutocomplete prediction = (PlaceAutocomplete) mListAdapter.getItem(position);
            mBus.post(prediction);

        }
    }

    /**
     * Each call builds a new adapter, so earlier rows are dropped rather than appended to.
     */
    public void updateViewPlace(List<PlaceAutocomplete> predictions, String keySearch) {
        this.keySearch = keySearch;
        PlaceAdapter placeAdapter = new PlaceAdapter(getActivity());
        placeAdapter.addAll(predictions);
        mListViewLocation.setAdapter(placeAdapter);
        placeAdapter.notifyDataSetChanged();
    }

    /**
     * Used for history and single saved addresses alike. Each call replaces the list contents with
     * `venues`.
     */
    public void updateViewFoursquare(List<BookingLocation> venues, String keySearch) {
        this.keySearch = keySearch;
        HomeFrequentAdapter mLocationAdapter = new HomeFrequentAdapter(getActivity());
        mLocationAdapter.addAll(venues);
        mListViewLocation.setAdapter(mLocationAdapter);
        mLocationAdapter.notifyDataSetChanged();
    }

}
