/*
 * Main passenger screen: a navigation drawer whose menu items each swap a fragment into
 * R.id.content_frame. Drawer clicks go through OnItemClick, and bus or intent FragmentEvents go
 * through updateFragment; both close the drawer, skip the swap when the target row is already
 * mCurrentPosition, and defer the fragment transaction with schedule. The logout item sends a
 * socket request instead of opening a fragment, and its "logout" response opens SignInActivity and
 * finishes this activity. ToolBarNavigationEvents switch the toolbar between the drawer icon and
 * an up arrow; tapping that arrow posts DOWN, which restores the drawer icon. The current row
 * index survives recreation through the saved instance state.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.Action0;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.menu.MenuItem;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardManagerFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class QUpMainActivity extends PsgActivity {

    @InjectView(R.id.drawer_left)
    RelativeLayout mDrawerLeft;

    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @InjectView(R.id.left_drawer)
    ListView mDrawerList;
    @Inject
    ActionBar mActionBar;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Index of the drawer row whose fragment is showing, not the MenuItem id; -1 means nothing has
     * been opened yet.
     */
    private int mCurrentPosition = -1;
    static final String CURRENT_MENU = "currentMenu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, while views and injection may not exist yet.
        startServiceNotRunning();
        super.onCreate(savedInstanceState);
        // initMenu needs mDrawerList, mDrawerLayout and mToolbar already set, so it follows
        // super.onCreate.
        initMenu();
        // On recreation the fragment manager restores the shown fragment itself, so only the row
        // index is read back.
        if (savedInstanceState == null) {
            final FragmentEvent fragmentEvent = (FragmentEvent) getIntent().getSerializableExtra("event");
            if (fragmentEvent != null) {
                updateFragment(fragmentEvent);
            } else {
                // open the book menu by default
                try {
                    MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
                    // initMenu adds the book item (id 2) first, so with an adapter that keeps
                    // insertion order this is position 0.
                    int position = adapter.getPositionById(2);
                    OnItemClick(position);
                }catch (Exception  ex)
                {}
            }
        } else {
            // Falls back to row 0 if the key is missing.
            mCurrentPosition = savedInstanceState.getInt(CURRENT_MENU, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the value is in the bundle the framework saves.
        outState.putInt(CURRENT_MENU, mCurrentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.book_activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a running instance switch fragments from a new intent, just as onCreate does with
        // the launch intent.
        final FragmentEvent event = (FragmentEvent) intent.getSerializableExtra("event");
        if (event != null) {
            updateFragment(event);
        }
    }

    @OnItemClick(R.id.left_drawer)
    void OnItemClick(final int position) {
        // close drawer
        schedule(new Action0() {
            @Override
            public void call() {
                mDrawerLayout.closeDrawers();
            }
        });
        // A click on the row already shown only closes the drawer.
        if (position != mCurrentPosition) {
            // The switch uses the item's id, not its position: position 1 holds id 0 (profile)
            // because the book item (id 2) was added first.
            MenuItem item = (MenuItem) mDrawerList.getAdapter().getItem(position);
            Fragment fragment = null;
            switch (item.getId()) {
                case 0:
                     fragment = new ProfileFragment();
                    break;
                case 1:
                    fragment = new CardManagerFragment();
                    break;
                case 2:
                    fragment = new NewBookFragment();
                    break;
                case 3:
                    fragment = new MyBookActivity();
                    Bundle b = new Bundle();
                    // "type" 0 here; updateFragment passes 1 when the event's model is true.
                    b.putInt("type",0);
                    fragment.setArguments(b);
                    break;
                case 4:
                    fragment = new ReceiptFragment();
                    break;
                case 5:
                    fragment = new ReferFragment();
                    break;
                case 6:
                    fragment = new InboxFragment();
                    fragment.setArguments(new Bundle());
                    break;
                case 7:
                    fragment = new AboutFragment();
                    break;
                case 8:
                    // The logout item creates no fragment, so mCurrentPosition stays on the
                    // previous row; the "logout" response is handled in onSocketResponse.
                    RequestEvent requestEvent = new RequestEvent("logout", this);
                    requestEvent.setMode(RequestEvent.LOG_OUT);
                    callSocket(requestEvent);
                    break;
                default:
                    break;
            }
            // Position and checked state are updated right away, while the fragment transaction is
            // deferred to a later message on the same thread.
            if (fragment != null) {
                mCurrentPosition = position;
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(mCurrentPosition, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                final Fragment frag = fragment;
                schedule(new Action0() {
                    @Override
                    public void call() {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, frag).commit();
                    }
                });
            }
        }
    }

    @Override
    public void onSocketResponse(String event, Object object) {
        super.onSocketResponse(event, object);
        switch (event) {
            case "logout":
                // Reached only for the "logout" action this activity sends from the menu.
                startActivity(SignInActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // Puts the highlight back on the row that is actually shown, for example after a failed
        // logout request, and runs it on the UI thread because the list is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(mCurrentPosition, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Matches the drawer icon to the drawer's open or closed state after state restore.
        mDrawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toggle handles the home button only while the drawer icon is shown; in up-arrow mode
        // the item goes to super.
        return ((mDrawerToggle.isDrawerIndicatorEnabled()) && (mDrawerToggle.onOptionsItemSelected(item)))
                || super.onOptionsItemSelected(item);
    }

    private void initMenu() {
        MenuAdapter adapter = new MenuAdapter(this);
        String homeHeading = FleetInfoDB.getInstance(this).getHomeHeading();
        // A null or empty heading from the fleet data falls back to the built-in book label.
        if (TextUtils.isEmpty(homeHeading)){
            adapter.add(new MenuItem(2, R.string.menu_book, R.drawable.menu_newbook));
        } else {
            adapter.add(new MenuItem(2, homeHeading, R.drawable.menu_newbook));
        }
        adapter.add(new MenuItem(0, R.string.menu_profile, R.drawable.menu_profile));
        adapter.add(new MenuItem(1, R.string.menu_card_manager, R.drawable.menu_payment));
        adapter.add(new MenuItem(3, R.string.menu_my_book, R.drawable.menu_mybooking));
        adapter.add(new MenuItem(4, R.string.menu_receipt, R.drawable.menu_receipt));
        adapter.add(new MenuItem(5, R.string.menu_refer_friends, R.drawable.menu_refer));
        adapter.add(new MenuItem(6, R.string.menu_inbox, R.drawable.menu_inbox));
        adapter.add(new MenuItem(7, R.string.menu_about, R.drawable.menu_about));
        // Id 8 is the logout entry, handled in OnItemClick without a fragment.
        adapter.add(new MenuItem(8, R.string.exit, R.drawable.menu_exit));
        mDrawerList.setAdapter(adapter);
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer hides the soft keyboard of whatever field had focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }
        };

        // The toggle calls this listener when the drawer icon is disabled; posting DOWN brings the
        // icon back through updateActionBar.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // post navigation event to the bus
                mBus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.DOWN));
            }
        });

        // Without this listener the toggle's icon would not follow drawer slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    // support for event bus
    @Subscribe
    public void updateFragment(FragmentEvent event) {
        // close drawer
        schedule(new Action0() {
            @Override
            public void call() {
                mDrawerLayout.closeDrawers();
            }
        });
        // Called both from the bus and directly from onCreate and onNewIntent; actions other than
        // 2, 3 and 6 leave fragment null and change nothing except closing the drawer.
        Fragment fragment = null;
        MenuAdapter adapter;
        int position = -1;
        switch (event.getAction()) {
            case 2:
                adapter = (MenuAdapter) mDrawerList.getAdapter();
                position = adapter.getPositionById(2);
                fragment = new NewBookFragment();
                break;
            case 3:
                adapter = (MenuAdapter) mDrawerList.getAdapter();
                position = adapter.getPositionById(3);
                // For action 3 the event model must be a Boolean; true selects "type" 1, false
                // selects 0.
                boolean isReservation = (Boolean) event.getModel();
                fragment = new MyBookActivity();
                Bundle b = new Bundle();
                b.putInt("type", isReservation ? 1 : 0);
                fragment.setArguments(b);
                break;
            case 6:
                adapter = (MenuAdapter) mDrawerList.getAdapter();
                position = adapter.getPositionById(6);
                // For action 6 the model is an Inbox, passed to the fragment under "NewInbox".
                Inbox inbox = (Inbox) event.getModel();
                fragment = new InboxFragment();
                b = new Bundle();
                b.putSerializable("NewInbox", inbox);
                fragment.setArguments(b);
                break;
            default:
                break;
        }

        // An event for the row already shown does not reopen it, so a second inbox event on the
        // inbox row keeps the current fragment.
        if (fragment != null && position != mCurrentPosition) {
            mCurrentPosition = position;
            mDrawerList.setSelection(mCurrentPosition);
            mDrawerList.setItemChecked(mCurrentPosition, true);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            final Fragment frag = fragment;
            schedule(new Action0() {
                @Override
                public void call() {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, frag).commit();
                }
            });
        }
    }

    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent event) {
        switch (event.getAction()) {
            case ToolBarNavigationEvent.UP:
                // UP hides the drawer icon so the toolbar shows a back arrow, whose taps reach the
                // navigation listener set in initMenu.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                break;
            case ToolBarNavigationEvent.DOWN:
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                break;
            default:
                break;
        }
        // Redraws the toolbar icon to match the new indicator setting.
        mDrawerToggle.syncState();
    }

    @Subscribe
    public void updateInboxNumber(InboxEvent event) {
        MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
        if (adapter != null) {
            // Redraws the drawer rows so they show the updated inbox data.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawers();
            // Closing the drawer also posts DOWN so the toolbar returns to the drawer icon.
            mBus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.DOWN));
        } else {
            // While mCurrentPosition is still -1 no item is shown, and Back opens the book menu.
            MenuItem item = mCurrentPosition < 0 ? null : (MenuItem) mDrawerList.getAdapter().getItem(mCurrentPosition);
            if (item == null || item.getId()!= 2){
                //if current not BOOK_MENU => BACK to BOOK_MENU
                MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
                int position = adapter.getPositionById(2);
                // Going through OnItemClick reuses its skip rule and deferred swap; the default
                // Back action is left only on the book screen.
                OnItemClick(position);
            }else
                super.onBackPressed();
        }
    }
}
