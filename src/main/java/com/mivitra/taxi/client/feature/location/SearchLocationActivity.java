/*
 * Lets the user pick a place by typing a search and returns it to the calling screen, or saves it
 * as a home or frequent address on the user's profile. Typed text is debounced, then sent either
 * to Google Places autocomplete on a background AsyncTask or to a Tencent-backed autocomplete
 * call, and the results go to the pager's single SearchLocationFragment. Tapping a Google
 * prediction fetches place detail, with at most one geocode fallback per tap. The location is then
 * either returned through setResult and finish, or sent as an editProfileAddressPax socket request
 * whose response updates RecentLocationDB. The fields keySearch, placeId, description,
 * searchDetailGG and isCallGeoCodeDetail carry state across these asynchronous callbacks, and
 * GoogleApiClient must be connected (onStart to onStop) for the Google search to return anything.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;
import com.mivitra.taxi.client.core.map.PlaceDetailAutocomplete;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchLocationActivity extends PsgActivity implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener,
		GoogleApiClient.ConnectionCallbacks,
 		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Intent extra keys: SEARCH_TYPE holds a serialized SearchType that is read in several places
	 * here, including by the pager adapter under the same literal; SEARCH_RESULT carries a
	 * SearchDetailResponse; SEARCH_ADDRESS carries the plain address string.
	 */
	public static final String SEARCH_TYPE = "searchType";
	public static final String SEARCH_ADDRESS = "searchAddress";
	public static final String SEARCH_RESULT = "searchResult";
	public static final int SEARCH_LOCATION_FOR_BOOK = 1;
	public static final int SEARCH_LOCATION_FOR_DESTINATION =2;
	public static final int SEARCH_LOCATION_FOR_SAVE =3;
	/**
	 * Selects the action bar title and query hint. In onPlaceDetail, from and to return the picked
	 * place at once, while other types save it to the profile.
	 */
	public enum SearchType{
		from,
		to,
		home,
		frequent
	}
	/**
	 * Set to true only while tab position 0 is selected; SearchRunnable issues no query at all
	 * when it is false.
	 */
	private boolean isSearchGoogle = true;
	
	public SearchView mSearchView;

	@Inject
	ActionBar mActionBar;
	@InjectView(R.id.pagerTabStrip) TabLayout mPagerTabStrip;
	@InjectView(R.id.pager) ViewPager mViewPager;

    /**
     * Provides Places.GEO_DATA_API; getAutocomplete returns null whenever it is not connected.
     */
    private GoogleApiClient mGoogleApiClient;
	/**
	 * Lowercased, trimmed query last searched; compared against the fragment's own keySearch to
	 * skip repeat searches and passed along with results to updateViewPlace.
	 */
	String keySearch;
	/**
	 * Place id and description of the tapped prediction, kept so the geocode fallback and the
	 * address trimming in onPlaceDetail can use them after the async detail call.
	 */
	String placeId;
	CharSequence description;
	/**
	 * Resolved place from the last detail response; onEditProfileResponse reuses it to store the
	 * address once the server confirms the save.
	 */
	BookingLocation searchDetailGG;
	/**
	 * Ensures the geocode fallback runs at most once per tap, which stops onPlaceDetail from
	 * calling itself without end; onItemClick resets it.
	 */
	boolean isCallGeoCodeDetail;
	/**
	 * Starts from DeviceDB.isInChina and is also switched on after an empty Google result in
	 * China, so every later search in this activity goes to Tencent.
	 */
	private boolean isCallTencentService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTab();
		initAdapter();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
        isCallTencentService = DeviceDB.getInstance(this).isInChina();

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.search_pager_view;
	}
	/**
	 * Sets the action bar title from the SEARCH_TYPE extra; a missing or unmatched type leaves the
	 * title unchanged.
	 */
	private void initTab(){
		SearchType searchType = (SearchType)getIntent().getSerializableExtra(SEARCH_TYPE);
		if (searchType == SearchType.from){
			mActionBar.setTitle(R.string.pick_up_location);
		} else if (searchType == SearchType.to){
			mActionBar.setTitle(R.string.destination);
		} else if (searchType == SearchType.home){
			mActionBar.setTitle(R.string.home);
		} else if (searchType == SearchType.frequent){
			mActionBar.setTitle(R.string.frequent);
		}
	}
	private void initAdapter(){
		SearchLocationPagerAdapter adapter = new SearchLocationPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mPagerTabStrip.setupWithViewPager(mViewPager);
		// On tab change the current query is replayed, but only when the fragment does not already
		// show results for keySearch.
		mPagerTabStrip.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				isSearchGoogle = isGoogleSearch(tab.getPosition());
				SearchLocationFragment fragment = getFragment(mViewPager.getCurrentItem());
				if (fragment != null && (keySearch == null || TextUtils.isEmpty(fragment.keySearch) || !fragment.keySearch.equals(keySearch))){
					onQueryTextChange(keySearch);
				}
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// Keeps the tab indicator in step when the pager is swiped instead of tapped.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Position 0 is the tab titled with R.string.google in getPageTitle.
	 */
	private boolean isGoogleSearch(int position){
		return position == 0;
	}
	/**
	 * Returns null until the adapter has instantiated the page at this position and recorded its
	 * tag.
	 */
	private SearchLocationFragment getFragment(int position){
		SearchLocationPagerAdapter adapter = (SearchLocationPagerAdapter)mViewPager.getAdapter();
		return (SearchLocationFragment)adapter.getFragment(position);
	}


	/**
	 * Otto event from the result list. A non-empty placeId means a Google prediction, which needs
	 * a detail lookup first; otherwise the item must already carry its search detail, which is
	 * saved as home or frequent like a Google pick, or else returned at once with both result
	 * extras.
	 */
	@Subscribe
	public void onItemClick(PlaceAutocomplete item) {
		if (!TextUtils.isEmpty(item.placeId)){
			placeId = String.valueOf(item.placeId);
			description = item.description;
			// Cleared so that the geocode fallback may run once for this new selection.
			isCallGeoCodeDetail = false;
			provideQUpLocationClient(false).detailGG(placeId, Locale.getDefault().getLanguage(),
					getString(R.string.aipKey_detail), new Callback<PlaceDetailResponse>() {
                @Override
                public void success(PlaceDetailResponse locationResult, Response response) {
                    onPlaceDetail(locationResult);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request is fed through onPlaceDetail with an empty response, so
                    // failures take the same path as an empty result.
                    onPlaceDetail(new PlaceDetailResponse());
                }
            });

		}else  {
			if (item.getSearchDetail() != null){
				searchDetailGG = item.getSearchDetail();
				if (savedAsHomeOrFrequent()) {
					return;
				}
				Intent intent = getIntent();
				intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(item.getSearchDetail()));
				intent.putExtra(SEARCH_ADDRESS, item.getSearchDetail().getAddress());
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}


	/**
	 * Handles both place-detail and geocode responses. When the address equals the vicinity and no
	 * geocode call has been made yet, it requests a geocode detail, whose callback re-enters here
	 * with the guard set. Otherwise it formats the address and then returns or saves the place
	 * according to the fragment's state.
	 */
	public void onPlaceDetail(PlaceDetailResponse place) {
		try {
			searchDetailGG = place.getSearchDetail();
			if (searchDetailGG != null) {
				if (searchDetailGG.getAddress().equals(searchDetailGG.getVicinity()) && !isCallGeoCodeDetail) {
					isCallGeoCodeDetail = true;
					provideQUpLocationClient(false).geocodeDetailGG(placeId, Locale.getDefault().getLanguage(),
                            getString(R.string.aipKey_detail), new Callback<PlaceDetailResponse>() {
                        @Override
                        public void success(PlaceDetailResponse locationResult, Response response) {
                            onPlaceDetail(locationResult);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            onPlaceDetail(new PlaceDetailResponse());
                        }
                    });
				} else {
					FleetInfoDB fleetInfoDB = FleetInfoDB.getInstance(this);
					if (fleetInfoDB.getGoogleAddressFormat() == 1) {
						try {
							// With address format 1, the text after the last comma is cut off, so
							// "12 Main St, Springfield, USA" becomes "12 Main St, Springfield".
							// With no comma, lastIndexOf gives -1, substring throws and the full
							// description is kept.
							description = description.toString().substring(0, description.toString().lastIndexOf(","));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						searchDetailGG.setAddress(description.toString());
					}
					// Returned directly, with SEARCH_RESULT only, unless it is saved.
					if (!savedAsHomeOrFrequent()) {
						Intent intent = getIntent();
						intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(searchDetailGG));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			} else {
				// A null detail, which includes the empty response passed on failure, ends in an
				// error toast.
				Messages.showToast(this, R.string.google_location_error, false);
			}
		}catch (Exception ex){
            ex.printStackTrace();
        }
	}

	/**
	 * Otto event for a stored BookingLocation; it needs no detail lookup, so it is returned
	 * immediately.
	 */
	@Subscribe
	public void onItemRecentLocationClick(BookingLocation bookingLocation) {
		Intent intent = getIntent();
		intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(bookingLocation));
		intent.putExtra(SEARCH_ADDRESS, bookingLocation.getAddress());
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Clearing isRemove means the next successful profile response is treated as an add, not a
	 * removal.
	 */
	@Override
	public void onRequestNetworkError() {
		super.onRequestNetworkError();
		getFragment(mViewPager.getCurrentItem()).isRemove = false;
	}

	@Override
	public void onSocketResponse(String responseString, Object res) {
		switch (responseString){
			case "editProfileAddressPax":
				onEditProfileResponse((JSONObject)res);
				break;
            default:
                break;
		}
		Messages.closeMessage();

	}
	/**
	 * Code 1 is success. With isRemove set, the home or frequent entry is deleted from
	 * RecentLocationDB; otherwise searchDetailGG is stored. Home and frequent screens then finish
	 * with SEARCH_TYPE so the caller can refresh. Other screens return to the main view and update
	 * the saved label. A non-numeric code throws NumberFormatException, which the outer catch
	 * swallows.
	 */
	private void onEditProfileResponse(JSONObject res) {
		String returnCode;
		try {
			returnCode = res.getString("code");
			switch (Integer.parseInt(returnCode)) {
				case 1:
					if (getFragment(mViewPager.getCurrentItem()).isRemove) {
						getFragment(mViewPager.getCurrentItem()).isRemove = false;
						if (getFragment(mViewPager.getCurrentItem()).type == SearchType.home) {
							RecentLocationDB.getInstance(this).deleteHome();
							// A fresh Intent is built, so the result carries only SEARCH_TYPE and
							// none of the caller's original extras.
							Intent intent = new Intent();
							intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
							setResult(RESULT_OK, intent);
							finish();
						} else if (getFragment(mViewPager.getCurrentItem()).type == SearchType.frequent) {
							RecentLocationDB.getInstance(this).deleteFrequent();
							Intent intent = new Intent();
							intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							// Posted to the UI thread because it changes fragment views.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showMainView();
									if (getFragment(mViewPager.getCurrentItem()).isHomeClick) {
										RecentLocationDB.getInstance(SearchLocationActivity.this).deleteHome();
										getFragment(mViewPager.getCurrentItem()).setTextAddressHomeSaved(null);
									} else {
										RecentLocationDB.getInstance(SearchLocationActivity.this).deleteFrequent();
										getFragment(mViewPager.getCurrentItem()).setTextAddressFrequentSaved(null);
									}
								}
							});
						}

					} else {
						if (getFragment(mViewPager.getCurrentItem()).type == SearchType.home) {
							RecentLocationDB.getInstance(this).addHome(searchDetailGG);
							Intent intent = new Intent();
							intent.putExtra(SEARCH_ADDRESS, searchDetailGG.getAddress());
							intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
							setResult(RESULT_OK, intent);
							finish();
						} else if (getFragment(mViewPager.getCurrentItem()).type == SearchType.frequent) {
							RecentLocationDB.getInstance(this).addFrequent(searchDetailGG);
							Intent intent = new Intent();
							intent.putExtra(SEARCH_ADDRESS, searchDetailGG.getAddress());
							intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showMainView();
									if (getFragment(mViewPager.getCurrentItem()).isHomeClick) {
										RecentLocationDB.getInstance(SearchLocationActivity.this).addHome(searchDetailGG);
										getFragment(mViewPager.getCurrentItem()).setTextAddressHomeSaved(searchDetailGG.getAddress());
									} else {
										RecentLocationDB.getInstance(SearchLocationActivity.this).addFrequent(searchDetailGG);
										getFragment(mViewPager.getCurrentItem()).setTextAddressFrequentSaved(searchDetailGG.getAddress());
									}
								}
							});
						}

					}
					break;
				default:
					Messages.showToast(this, R.string.remove_failed, false);
					break;
			}
			// The query is cleared after every outcome, failures included, so a stale search does
			// not stay in the box.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mSearchView.setQuery("", false);
					} catch (Exception ex) {
                        ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex){
            ex.printStackTrace();
        }
	}
	/**
	 * Builds the expanded SearchView and sets the hint from the search type. mSearchView is only
	 * assigned here, and showMainView and onEditProfileResponse both use it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Place an action bar item for searching.
			getMenuInflater().inflate(R.menu.action_search, menu);
			MenuItem searchItem = menu.findItem(R.id.actionSearch);
			mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			mSearchView.setIconified(false);
			mSearchView.setOnQueryTextListener(this);
			SearchType searchType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
			if (searchType == SearchType.to) {
				mSearchView.setQueryHint(getString(R.string.hint_destination_location));
			} else if (searchType == SearchType.from) {
				mSearchView.setQueryHint(getString(R.string.hint_pickup_location));
			} else if (searchType == SearchType.frequent || searchType == SearchType.home) {
				mSearchView.setQueryHint(getString(R.string.hint_add_address));
			}
			mSearchView.setOnCloseListener(this);
		} catch (Exception ex){
            ex.printStackTrace();
        }
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Up from sub-view 1 or 2 returns to the main list; from the main list it cancels the
			// activity, matching onBackPressed.
			case android.R.id.home:
				if (getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.FREQUENT_VIEW ||
						getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.HOME_VIEW) {
					showMainView();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
				return true;

			default:
				return false;
		}
	}
	@Override
	public void onBackPressed() {
		if (getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.FREQUENT_VIEW ||
				getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.HOME_VIEW) {
			showMainView();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	/**
	 * Resets the fragment to the main view (currentView 0): it shows the home address and history,
	 * rebuilds the history adapter, hides the remove button, restores the hint and clears the
	 * query without submitting it.
	 */
	private void showMainView(){
		getFragment(mViewPager.getCurrentItem()).llHomeAddress.setVisibility(View.VISIBLE);
		getFragment(mViewPager.getCurrentItem()).tvHistory.setVisibility(View.VISIBLE);
		getFragment(mViewPager.getCurrentItem()).setAdapterHistory();
		getFragment(mViewPager.getCurrentItem()).btnRemoveAddress.setVisibility(View.GONE);
		getFragment(mViewPager.getCurrentItem()).currentView = SearchLocationFragment.MAIN_VIEW;
		SearchType searchType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
		if (searchType == SearchType.to) {
			mSearchView.setQueryHint(getString(R.string.hint_destination_location));
		} else if (searchType == SearchType.from) {
			mSearchView.setQueryHint(getString(R.string.hint_pickup_location));
		} else if (searchType == SearchType.frequent || searchType == SearchType.home) {
			mSearchView.setQueryHint(getString(R.string.hint_add_address));
		}
		mSearchView.setQuery("",false);
		mSearchView.setIconified(false);
	}
	/**
	 * Returning false lets SearchView apply its default close behaviour.
	 */
	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * Submit is left to SearchView's default handling; searching is driven only by text changes.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Each keystroke cancels the pending search and reschedules it, so typing "p", "pa", "par" and
	 * "park" within a second gives one search for "park", one second after the last key.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// debounce: only search once typing has paused for a second
		if (searchRunnable != null) {
			handler.removeCallbacks(searchRunnable);
		}
		searchRunnable = new SearchRunnable(newText);
		handler.postDelayed(searchRunnable, 1000L);
		return true;
	}

	/**
	 * Created when the activity is constructed, so posted searches run on that thread's looper,
	 * where they can touch the pager and fragment.
	 */
	private Handler handler = new Handler();
	private SearchRunnable searchRunnable;
	private class SearchRunnable implements Runnable {
		private final String newText;
		SearchRunnable(String newText) {
			this.newText = newText;
		}

		@Override
		public void run() {
			SearchLocationFragment currentFragment = getFragment(mViewPager.getCurrentItem());
			if (currentFragment != null && (currentFragment.keySearch == null ||
					!currentFragment.keySearch.equals(newText.toLowerCase().trim())) &&
					!TextUtils.isEmpty(newText)) {
				keySearch = newText.toLowerCase().trim();
				Location mLocation = DeviceDB.getInstance(SearchLocationActivity.this).getLastKnowLocation();
				if (mLocation == null) {
					mLocation = new Location("");
					mLocation.setLatitude(0);
					mLocation.setLongitude(0);
				}

                if (isSearchGoogle) {
					if (!isCallTencentService) {
						// A single included point gives zero-area bounds centred on the user, used
						// only to bias predictions.
						LatLngBounds.Builder bounds = new LatLngBounds.Builder();
						bounds.include(new LatLng(mLocation.getLatitude(),mLocation.getLongitude()));

						// On API 11 and later, executeOnExecutor lets several lookups run at once
						// instead of queuing behind each other.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new GetPlaceBackground(newText, bounds.build()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new GetPlaceBackground(newText, bounds.build()).execute();
						}
					}
					else{
						//tencent places api
						callTencentAutoComplete(newText);
					}

				}
			}
		}
	}
	/**
	 * Blocks for up to 60 seconds and so must run off the main thread, as doInBackground does. It
	 * returns null when the client is disconnected or the status fails, and it may return an empty
	 * list; onPostExecute treats null and empty alike.
	 */
	private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint, LatLngBounds mBounds) {
		if (mGoogleApiClient.isConnected()) {
			Log.i(TAG, "Starting autocomplete query for: " + constraint);

			// Submit the query to the autocomplete API and retrieve a PendingResult that will
			// contain the results when the query completes.
			PendingResult<AutocompletePredictionBuffer> results =
					Places.GeoDataApi
							.getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
									mBounds, null);

			// This method should have been called off the main UI thread. Block and wait for at most 60s
			// for a result from the API.
			AutocompletePredictionBuffer autocompletePredictions = results
					.await(60, TimeUnit.SECONDS);

			// Confirm that the query completed successfully, otherwise return null
			final com.google.android.gms.common.api.Status status = autocompletePredictions.getStatus();
			if (!status.isSuccess()) {
				Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
				autocompletePredictions.release();
				return null;
			}

			Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
					+ " predictions.");

			// Copy the results into our own data structure, because we can't hold onto the buffer.
			// AutocompletePrediction objects encapsulate the API response (place ID and description).

			Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
			ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
			while (iterator.hasNext()) {
				AutocompletePrediction prediction = iterator.next();
				resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
						prediction.getFullText(null),prediction.getPlaceTypes()));
			}

			// Release the buffer now that all data has been copied.
			autocompletePredictions.release();

			return resultList;
		}
		Log.e(TAG, "Google API client is not connected for autocomplete query.");
		return null;
	}

	/**
	 * One autocomplete lookup; the result is delivered in onPostExecute on the UI thread, to the
	 * current fragment, unless a newer query has been searched meanwhile.
	 */
	public class GetPlaceBackground extends AsyncTask<Void, Void, ArrayList<PlaceAutocomplete>> {
		CharSequence constraint;
		LatLngBounds mBounds;

		GetPlaceBackground(CharSequence constraint, LatLngBounds mBounds) {
			this.constraint = constraint;
			this.mBounds = mBounds;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(ArrayList<PlaceAutocomplete> resultList) {
			// A lookup that finishes after a newer query was searched is stale and dropped.
			if (!constraint.toString().toLowerCase().trim().equals(keySearch)) {
				return;
			}
			if (resultList != null && !resultList.isEmpty()) {
				getFragment(mViewPager.getCurrentItem()).updateViewPlace(resultList,keySearch);
			}
			else {
				// call Tencent api if city is  in China and there's no result
				if (DeviceDB.getInstance(SearchLocationActivity.this).isInChina()) {
					isCallTencentService = true;
					callTencentAutoComplete(constraint);
				} else {
					Messages.showToast(SearchLocationActivity.this, R.string.google_location_error, false);
				}
			}
		}

		@Override
		protected ArrayList<PlaceAutocomplete> doInBackground(Void... voids) {
			return getAutocomplete(constraint, mBounds);
		}
	}

	/**
	 * Pager with one page. mFragmentTags records the FragmentManager tag of each instantiated page
	 * so getFragment can find it later, including a fragment the manager restored rather than
	 * created through getItem.
	 */
	public class SearchLocationPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager mFragmentManager;
		private Map<Integer, String> mFragmentTags;
		SearchLocationPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragmentManager = fm;
			mFragmentTags = new HashMap<Integer, String>();
		}

		@Override
		public int getCount() {
			return 1;
		}

		/**
		 * Passes the caller's search type into the fragment arguments, so the fragment knows
		 * whether it is picking or saving a place.
		 */
		@Override
		public Fragment getItem(int position) {
			SearchLocationFragment searchLocationFragment = new SearchLocationFragment();

			Bundle args = new Bundle();
			args.putSerializable("searchType", SearchLocationActivity.this.getIntent().getSerializableExtra("searchType"));
			searchLocationFragment.setArguments(args);
			return searchLocationFragment;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj instanceof Fragment){
				Fragment f = (Fragment)obj;
				String tag = f.getTag();
				mFragmentTags.put(position, tag);
			}
			return obj;
		}
		/**
		 * Position 0 and any unknown position get the Google title; position 1 gets the other
		 * title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			switch (position) {
				case 0:
					title = getString(R.string.google);
					break;
				case 1:
					title = getString(R.string.foursquare);
					break;
				default:
					title = getString(R.string.google);
					break;
			}
			return title;
		}
		/**
		 * Returns null until instantiateItem has recorded a tag for the position.
		 */
		public Fragment getFragment(int position) {
			String tag = mFragmentTags.get(position);
			if (TextUtils.isEmpty(tag)){
				return null;
			}else {
				return mFragmentManager.findFragmentByTag(tag);
			}
		}

	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "mGoogleApiClient onConnected");
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.e(TAG, "mGoogleApiClient onConnectionSuspended : i = " + i);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.e(TAG, "mGoogleApiClient onConnectionFailed");
	}

	/**
	 * The connection follows the visible lifetime; searches that run while the client is
	 * disconnected return null and then fall back or show a toast.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}
	/**
	 * client profile
	 */
	/**
	 * Main list view (currentView 0) on a pickup or destination screen: the pick in searchDetailGG
	 * is for the caller, and false is returned. Any other case saves it as home when the screen
	 * type is home or the home entry was clicked, and as frequent otherwise.
	 */
	private boolean savedAsHomeOrFrequent() {
		SearchLocationFragment fragment = getFragment(mViewPager.getCurrentItem());
		if (fragment.currentView == SearchLocationFragment.MAIN_VIEW && (fragment.type == SearchType.from || fragment.type == SearchType.to)) {
			return false;
		}
		if (fragment.type == SearchType.home || fragment.isHomeClick) {
			callSocketAddHome(searchDetailGG);
		} else {
			callSocketAddFrequent(searchDetailGG);
		}
		return true;
	}

	private void callSocketAddHome(BookingLocation bookingLocation) {
		Messages.showProgress(this);
		JSONObject json = ServiceUtils.getJSONUpdateHomeAddress(0, bookingLocation.getAddress(),
				bookingLocation.getZipCode(), bookingLocation.getBusinessName(), bookingLocation.getCity(),
				false,bookingLocation.getGeo()[1],
				bookingLocation.getGeo()[0]);
		RequestEvent event = new RequestEvent(json, "editProfileAddressPax", this);
		callSocket(event);
	}
	private void callSocketAddFrequent(BookingLocation bookingLocation) {
		Messages.showProgress(this);
		JSONObject json = ServiceUtils.getJSONUpdateHomeAddress(1, bookingLocation.getAddress(),
				bookingLocation.getZipCode(), bookingLocation.getBusinessName(), bookingLocation.getCity(),
				false,bookingLocation.getGeo()[1],
				bookingLocation.getGeo()[0]);
		RequestEvent event = new RequestEvent(json, "editProfileAddressPax", this);
		callSocket(event);
	}
	/**
	 * Tencent autocomplete through the location client. Results go to the current fragment along
	 * with keySearch, unless a newer query has been searched meanwhile; a null result or a request
	 * failure shows a server-unavailable toast.
	 */
	private void callTencentAutoComplete(CharSequence constraint) {
		// using tencent autocomplete
		provideQUpLocationClient(true).autocomplete(DeviceDB.getInstance(
				this).getFleetId(),DeviceDB.getInstance(
				this).getTokenMap(), constraint.toString(),
                "android_v3_demofleet", 	"tencent",new Callback<PlaceDetailAutocomplete>() {
					@Override
					public void success(final PlaceDetailAutocomplete locationResult, Response response) {

						try {
							Log.e(TAG, "callTencent success");
							if (!constraint.toString().toLowerCase().trim().equals(keySearch)) {
								// results of an earlier query, answered after a newer one was searched
								return;
							}
							if (locationResult != null) {
								getFragment(mViewPager.getCurrentItem()).updateViewPlace(locationResult.getAutocompleteList(),keySearch);
							} else {
								Messages.showToast(SearchLocationActivity.this, R.string.server_unavailable, false);
							}
						}catch (Exception ex){
                            ex.printStackTrace();
                        }

					}

					@Override
					public void failure(RetrofitError error) {
						Messages.showToast(SearchLocationActivity.this, R.string.server_unavailable, false);
						Log.e(TAG, "callTencent fail");
					}
				});
	}
}
