/*
 * Builds the card management screen. It asks the server for the card list once the view exists,
 * stores the reply in UserInfoDB, and then shows a pager with one CardFragment per card group. The
 * reply's isCrossZone flag decides how many pages there are, so it must be set before initAdapter
 * runs on the UI thread, because getCount reads it. The tab strip stays hidden unless there are
 * two pages. The tabs and the pager are linked both ways, so a tap on a tab or a swipe keeps the
 * other in step.
 */
package com.mivitra.taxi.client.feature.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardManagerFragment extends PsgFragment {
    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    private boolean isCrossZone;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The strip starts hidden so that a single page shows no tabs. initAdapter makes it
        // visible only when there are two pages.
        mPagerTabStrip.setVisibility(View.GONE);
        setTitle(R.string.menu_card_manager);
        getListCard();
    }

    private void getListCard() {
        // The request carries no parameters, and its reply arrives in onSocketResponse under the
        // same event name.
        RequestEvent request = new RequestEvent("getListCard", this);
        request.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(request);
    }

    /**
     * Runs once per successful list reply and installs a fresh adapter. The tab listener moves the
     * pager, and the page listener added below moves the tab selection.
     */
    private void initAdapter() {
        CardFragmentPagerAdapter pagerAdapter = new CardFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mPagerTabStrip.setupWithViewPager(mViewPager);
        mPagerTabStrip.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With isCrossZone true, getCount is 2 and the tabs appear. With false there is a single
        // home page and no tabs.
        if (pagerAdapter.getCount() >= 2) {
            mPagerTabStrip.setVisibility(View.VISIBLE);
        }
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.pager_view;
    }

    @Override
    public void onSocketResponse(String eventName, Object data) {
        switch (eventName) {
            case "getListCard": {
                onGetListCardResponse((JSONObject) data);
                break;
            }
        }
    }

    /**
     * Handles only code "1". It stores the cards and clearance houses, asks the server to make the
     * returned card id the default, and then builds the pager on the UI thread.
     */
    private void onGetListCardResponse(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if(code.equals("1")){
                Type listCard = new TypeToken<List<CreditCard>>(){}.getType();
                List<CreditCard> arrCard = new Gson().fromJson(jsonObject.getString("data"), listCard);
                Type listPaymentMethod = new TypeToken<List<PaymentMethod>>(){}.getType();
                List<PaymentMethod> arrPayment = new Gson().fromJson(jsonObject.getString("paymentClearanceHouses"), listPaymentMethod);
                // A missing key counts as false, which gives a home page only.
                isCrossZone = jsonObject.has("isCrossZone") && jsonObject.getBoolean("isCrossZone");
                String cardId =  UserInfoDB.getInstance(getActivity()).addCreditCards(arrCard, arrPayment);
                if (!TextUtils.isEmpty(cardId)) {
                    callSocketSetDefaultCard(cardId);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty id sends nothing. This class does not handle the reply to "setCardDefault".
     */
    private void callSocketSetDefaultCard(String cardId) {
        if (!TextUtils.isEmpty(cardId)) {
            JSONObject params = new JSONObject();
            try {
                params.put("cardId", cardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent request = new RequestEvent(params, "setCardDefault", this);
            request.setMode(RequestEvent.WITH_OUT_ERROR);
            callSocket(request);
        }
    }

    /**
     * The count is read from the outer isCrossZone each time it is asked, not fixed when the
     * adapter is built.
     */
    private class CardFragmentPagerAdapter extends FragmentPagerAdapter {

        CardFragmentPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // the second page lists the affiliate cards
            return CardFragment.newInstance(position == 1);
        }

        @Override
        public int getCount() {
            return isCrossZone ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            // getCount is at most 2, so positions above 1 do not occur here; the default case uses
            // the home title.
            switch (position) {
                case 0:
                    title = getString(R.string.card_home);
                    break;
                case 1:
                    title = getString(R.string.affiliation);
                    break;
                default:
                    title = getString(R.string.card_home);
                    break;
            }
            return title;
        }
    }

}
