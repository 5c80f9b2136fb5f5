/*
 * Shows the user's inbox as a paged list, or shows one message's HTML in a WebView in place of the
 * list, with search filtering, multi-select delete and paging on scroll. Requests go out through
 * callSocket as named RequestEvents, and replies come back to onSocketResponse under the same
 * names. Pages of num items are fetched from offset start, and data holds the JSON array text of
 * the items loaded so far. It is kept in step with reads and deletes so that onSaveInstanceState
 * can restore the list without a request. The unread count in RVSSettingDB is lowered, and an
 * InboxEvent posted, on a readInbox reply or when an unread item is deleted.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class InboxFragment extends PsgFragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener {

	/**
	 * Argument key for a single Inbox to open straight in the detail view; the other two are keys
	 * for saved state.
	 */
	public static final String NEW_INBOX = "NewInbox";
	public static final String INBOX_START = "start";
	public static final String INBOX_DATA = "data";

	@InjectView(R.id.lvInbox)
	ListView mListViewInbox;
	@Inject
	ActionBar mActionBar;
	@InjectView(R.id.tvContent)
	WebView mWebView;

	/**
	 * Checked items keyed by list position; null until the first check, and set back to null after
	 * a delete or when the action mode ends.
	 */
	private HashMap<Integer, Inbox> mListItemSelected;
	private InboxAdapter mInboxAdapter;
	private SearchView mSearchView;
	/**
	 * True while a next-page request is pending; it decides whether a reply replaces the adapter
	 * or is appended, and it stops onScroll from asking again.
	 */
	private boolean mIsLoadMore;
	/**
	 * Offset of the last page requested; with num 20, the second page is requested at start 20.
	 */
	private int start=0;
	private int num=20;
	private String data;
	/**
	 * Non-null while a message passed in the arguments is shown and the list has not been fetched;
	 * it is cleared once the list is requested on return.
	 */
	private Inbox inbox;
	private MenuItem menuItem;
	/**
	 * Kept so the deleteListInbox reply can reach the search view.
	 */
	Menu menu;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		setTitle(R.string.menu_inbox);
		// With modal multiple choice, a long press starts an action mode whose callbacks are this
		// fragment's MultiChoiceModeListener methods.
		mListViewInbox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mListViewInbox.setMultiChoiceModeListener(this);
        mListViewInbox.setOnScrollListener(this);
        // Arguments must be set when the fragment is created, because they are read here outside
        // the try block.
        inbox = (Inbox) getArguments().getSerializable(NEW_INBOX);
        try { /* a single inbox passed in the arguments */
    		if (inbox != null)
    		{
    			setTitle(R.string.inbox_details);
				mListViewInbox.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.getSettings().setDefaultTextEncodingName("utf-8");
				mWebView.loadData(inbox.getContent(), "text/html; charset=utf-8", null);
				// Action 0 is posted on entering details; onToolBarNavigationEvent here acts only
				// on action 1.
				mBus.post(new ToolBarNavigationEvent(0));
				callSocketReadInbox(inbox);
    		}
    		else 
    		{ /* saved values */
    			if (savedInstanceState != null && savedInstanceState.getString(INBOX_DATA) != null)
    			{
    				data = savedInstanceState.getString(INBOX_DATA);
    				start = savedInstanceState.getInt(INBOX_START);
    				// Rebuilds the list from the JSON text kept across recreation, so no request
    				// is made. start is restored to match the pages already held. With no list
    				// saved yet (no reply before recreation) the first page is fetched below.
    				List<Inbox> inboxes = new Gson().fromJson(data, new TypeToken<List<Inbox>>() {
    				}.getType());
    				mInboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxes);
    				mListViewInbox.setAdapter(mInboxAdapter);
    				mInboxAdapter.notifyDataSetChanged();
    			}
    			else 
    			{ /* call service */
    				getListInbox(start, num);
    			}
    		}
        }catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A page still being fetched is not in data, so start goes back to the pages held.
		outState.putInt(INBOX_START, mIsLoadMore ? start - num : start);
		outState.putString(INBOX_DATA, data);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.inbox_activity;
	}

	@Override
    public void onStart() {
        super.onStart();
    }

	@Override
	public void onPause() {
		super.onPause();
		// mSearchView is set in onCreateOptionsMenu, so this relies on the options menu having
		// been created.
		mSearchView.clearFocus();
	}

	/*
	 * Getting list inbox
	 */
	private void getListInbox(int start, int num) {
		// The user and fleet ids come from the local user store as a map keyed userId and fleetId.
		HashMap<String, String> hashMap = UserInfoDB.getInstance(getActivity())
				.getUserIdAndFleetId();
		String userId = hashMap.get("userId");
		String fleetId = hashMap.get("fleetId");
		JSONObject params = ServiceUtils.getJSONGetListInbox(num, fleetId, start, userId);
		// The reply arrives in onSocketResponse under the name getListInbox.
		callSocket(new RequestEvent(params, "getListInbox", this));
	}

	/*
	 * Read Inbox
	 */
	@OnItemClick(R.id.lvInbox)
	void onItemClick(int position) {
		// Like onPause, this needs the options menu to exist, since menuItem and mSearchView come
		// from it.
		mSearchView.clearFocus();
    	// Search is hidden while details show, and it is made visible again on the way back to the
    	// list.
    	menuItem.setVisible(false);
		mListViewInbox.setVisibility(View.GONE);
		Inbox inbox = mInboxAdapter.getItem(position);
		mWebView.setVisibility(View.VISIBLE);
		setTitle(R.string.inbox_details);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		assert inbox != null;
		mWebView.loadUrl("about:blank");
		mWebView.loadData(inbox.getContent(), "text/html; charset=utf-8", null);
		mBus.post(new ToolBarNavigationEvent(0));
		callSocketReadInbox(inbox);
	}

	private void callSocketReadInbox(Inbox inbox)
	{
		// Only unread items are marked locally and reported; the unread count is lowered when the
		// readInbox reply arrives, not here.
		if (!inbox.isRead()) {
			updateNumberInbox(inbox);
			String userId = UserInfoDB.getInstance(getActivity()).getUserId();
			JSONObject params = ServiceUtils.getJSONReadInbox(
					inbox.get_id(), userId);
			RequestEvent requestEvent = new RequestEvent(params,
					"readInbox", this);
			requestEvent.setMode(RequestEvent.WITH_OUT_ERROR);
			callSocket(requestEvent);
		}
	}
	
	/*
	 * Deleting inbox
	 */
	private void deleteItemInbox() {
		// Null means no row is checked, so nothing is removed or sent.
		if (mListItemSelected != null) {
			ArrayList<String> mListId = new ArrayList<>();
			for (Map.Entry<Integer, Inbox> entry : mListItemSelected.entrySet()) {
				mInboxAdapter.remove(entry.getValue());
				mInboxAdapter.notifyDataSetChanged();
				// An unread item that is deleted lowers the stored unread count by one and
				// notifies listeners straight away.
				if (!entry.getValue().isRead()) {
					RVSSettingDB.getInstance(getActivity()).updateInboxNumber(
							false);
					mBus.post(new InboxEvent());
				}
				mListId.add(entry.getValue().get_id());
			}
			// The list saved for recreation drops them too.
			List<Inbox> saved = new Gson().fromJson(data, new TypeToken<List<Inbox>>() {}.getType());
			// Walks backwards so that removing an element does not shift the ones still to be
			// checked.
			for (int i = saved.size() - 1; i >= 0; i--) {
				if (mListId.contains(saved.get(i).get_id())) saved.remove(i);
			}
			data = new Gson().toJson(saved);
			// Cleared before the request so the same items are not taken out again; the action
			// mode ending clears it too.
			mListItemSelected = null;
			// All selected ids go in one deleteListInbox request, and its reply clears the search
			// query.
			JSONObject params = ServiceUtils.getJSONDeleteInbox(mListId);
			callSocket(new RequestEvent(params,
					"deleteListInbox", this));
		}
	}

	/*
	 * Update number unread inbox
	 */
	private void updateNumberInbox(Inbox inbox) {
		if (mInboxAdapter != null) {
			// getPosition gives -1 when the item is not in the adapter, for example before any
			// list was loaded.
			int index = mInboxAdapter.getPosition(inbox);
			if (index > -1) {
				mInboxAdapter.getItem(index).setRead(true);
				mInboxAdapter.notifyDataSetChanged();
			}
		}
		// The list saved for recreation marks it read too.
		if (data != null) {
			List<Inbox> saved = new Gson().fromJson(data, new TypeToken<List<Inbox>>() {}.getType());
			for (Inbox item : saved) {
				// Matched by id because the parsed objects are new instances, not the ones held by
				// the adapter.
				if (item.get_id().equals(inbox.get_id())) item.setRead(true);
			}
			data = new Gson().toJson(saved);
		}
	}
	
	@Subscribe
	public void onToolBarNavigationEvent(ToolBarNavigationEvent event) {
		// Only action 1 is handled, and it does the same return to the list as
		// onOptionsItemSelected.
		switch (event.getAction()) {
		case 1:
			 if (mWebView.isShown()) 
			{
				mListViewInbox.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				mWebView.clearCache(true);
				setTitle(R.string.menu_inbox);
				menuItem.setVisible(true);
				if (inbox != null)
				{ /* list was never loaded for an inbox passed in the arguments */
					getListInbox(start, num);
					inbox = null;
				}
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While details show, any options item selected, home included, returns to the list
		// instead of being passed up.
		if (mWebView.isShown()) 
		{
			mListViewInbox.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mWebView.clearCache(true);
			setTitle(R.string.menu_inbox);
			menuItem.setVisible(true);
			if (inbox != null)
			{ /* list was never loaded for an inbox passed in the arguments */
				getListInbox(start, num);
				inbox = null;
			}
			return true;
		}
		else 
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onSocketResponse(String event, final Object data) {
		super.onSocketResponse(event, data);
		switch (event) {
		case "getListInbox":
			getInboxResponse(data);
			break;

		case "deleteListInbox":
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// menu stays null if the options menu was never created.
					if (menu != null)
					{
						SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
						// Setting the text reaches onQueryTextChange, which filters the adapter
						// with an empty query so the whole list shows again.
						searchView.setQuery("", false);
					}
				}
			});
			break;

		case "readInbox":
			// Any readInbox reply that reaches here lowers the unread count by one and notifies
			// listeners.
			RVSSettingDB.getInstance(getActivity()).updateInboxNumber(false);
			mBus.post(new InboxEvent());
			break;
		}
	}

	@Override
	public void onRequestNetworkError() {
		super.onRequestNetworkError();
		// Clears the flag and steps start back, so a failed page request does not block every
		// later load-more.
		if (mIsLoadMore) {
			start -= num;
		}
		mIsLoadMore = false;
	}
	
	/*
	 * Handling list inbox response
	 */
	private void getInboxResponse(final Object data)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = (JSONObject) data;
					int returnCode = jsonObject.getInt("returnCode");
					// Any other return code is treated like a network error, which undoes a
					// pending page step.
					if (returnCode == 200) {
						JSONArray response = jsonObject.getJSONArray("response");
						String rspString = response.toString();
						List<Inbox> inboxes = new Gson().fromJson(rspString,
								new TypeToken<List<Inbox>>() {}.getType());
						// A first fetch replaces the adapter, while a load-more appends the page
						// to it.
						if (!mIsLoadMore) 
						{
							mInboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxes);
							mListViewInbox.setAdapter(mInboxAdapter);
						}
						else {
							mInboxAdapter.addAll(inboxes);
						}
						mInboxAdapter.notifyDataSetChanged();
						mIsLoadMore = false;
						/* Joining the received JSON array onto the stored one; an empty page adds nothing */
						if (InboxFragment.this.data != null && response.length() > 0) {
							// Drops the closing bracket of data and the opening bracket of the
							// reply, so that data "[a,b]" and reply "[c]" give "[a,b" + "," + "c]"
							// = "[a,b,c]".
							InboxFragment.this.data = InboxFragment.this.data.substring(0, InboxFragment.this.data.length() - 1)+ "," + rspString.substring(1, rspString.length());
						} else if (InboxFragment.this.data == null) {
							InboxFragment.this.data = rspString;
						}
					}
					else
					{
						onRequestNetworkError();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_search, menu);
		menuItem = menu.findItem(R.id.actionSearch);
		mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		mSearchView.setIconified(true);
		this.menu = menu;
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		// Search is hidden while a message passed in the arguments is shown.
		if (inbox == null)
		{
			menuItem.setVisible(true);
		}
		else 
		{
			menuItem.setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (mInboxAdapter != null) {
			// Filter runs the filtering off the UI thread and publishes the result to the adapter
			// afterwards.
			mInboxAdapter.getFilter().filter(newText);
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.action_delete, menu);
		// The action bar is hidden for the length of the action mode, and onDestroyActionMode
		// shows it again.
		mActionBar.hide();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean returnVal = false;
		switch (item.getItemId()) {
		case R.id.actionDelete:
			deleteItemInbox();
			// Finishing the mode leads to onDestroyActionMode, which restores the action bar.
			mode.finish();
			returnVal = true;
			break;
		default:
			break;
		}
		return returnVal;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionBar.show();
		// The list's checks are cleared with the mode, so the selection goes with them.
		mListItemSelected = null;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		if (mListItemSelected == null) {
			mListItemSelected = new HashMap<>();
		}
		if (checked) {
			// Keyed by position, so unchecking the same row removes its entry; the item is taken
			// from the adapter at check time.
			mListItemSelected.put(position, mInboxAdapter.getItem(position));
		} else {
			mListItemSelected.remove(position);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// With start 0, num 20 and 20 items loaded, reaching the last row sets start to 20 and
		// requests the second page; a page shorter than 20 leaves getCount below start + num, so
		// paging stops.
		if((mInboxAdapter != null && mInboxAdapter.getCount() == start + num) && (lastInScreen == totalItemCount) && (!mIsLoadMore))
		{
			 start += num;
			 mIsLoadMore = true;
			 getListInbox(start, num);
		}
	}

}
