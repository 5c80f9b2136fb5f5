/*
 * Shows one group of stored credit cards, home or affiliate, chosen by the isAffiliate argument,
 * in a list with multi-select delete. onViewCreated installs an empty CardAdapter and initAdapter
 * fills it from UserInfoDB; bus events then add cards or set the default. A delete runs in a fixed
 * order: onCreateActionMode clears the selection, onItemCheckedStateChanged records the checked
 * rows, onActionItemClicked sends their tokens, and onDeleteResponse removes them from the list
 * and database and then clears the selection. Socket replies reach onSocketResponse, which routes
 * them by event name.
 */
package com.mivitra.taxi.client.feature.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends PsgFragment implements AbsListView.MultiChoiceModeListener {

    public static final String CARD = "card";

    @InjectView(R.id.lvCard)
    ListView mListViewCard;
    @InjectView(R.id.btn_add_personal_card)
    Button btnAddPersonalCard;

    @Inject
    ActionBar mActionBar;

    /**
     * Checked cards keyed by list position. It is null from the start of an action mode until a
     * row is checked, and it is nulled again after a successful delete reply.
     */
    private HashMap<Integer, CreditCard> mListItemSelected;
    /**
     * Picks which stored card group is loaded, which bus events are applied, and which group the
     * card editor opens for.
     */
    private boolean isAffiliate;

    @Override
    protected int getLayoutResource() {
        return R.layout.card_activity;
    }

    /**
     * The flag goes into the arguments bundle so that it is read back in onViewCreated, including
     * after the fragment is recreated.
     */
    public static CardFragment newInstance(boolean isAffiliate){
        CardFragment cardFragment = new CardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAffiliate", isAffiliate);
        cardFragment.setArguments(bundle);
        return cardFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment built without newInstance, for example by the inject adapter's get(), has no
        // arguments and stays on the home group (false).
        if (getArguments() != null) {
            isAffiliate = getArguments().getBoolean("isAffiliate");
        }
        setHasOptionsMenu(true);
        // The adapter must exist before initAdapter runs, because initAdapter casts and refills
        // the list's current adapter instead of creating one.
        CardAdapter cardAdapter = new CardAdapter(getActivity(), mBus);
        mListViewCard.setAdapter(cardAdapter);
        // A long press starts an action mode, and this fragment receives its callbacks through the
        // listener set below.
        mListViewCard.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewCard.setMultiChoiceModeListener(this);
        initAdapter();
    }

    /**
     * Bus handler for card changes. Events for the other group are dropped: on the affiliate tab
     * (true), a card whose isCrossZone is false is ignored. ACTION_ADD appends the card.
     * ACTION_DEFAULT adds it only if the list is empty and then asks the server to make it the
     * default. Any other action only refreshes the list.
     */
    @Subscribe
    public void settingCreditCard(CreditCard creditCard) {
        if (isAffiliate == creditCard.isCrossZone()) {
            CardAdapter adapter = (CardAdapter) mListViewCard.getAdapter();
            if (adapter != null) {
                switch (creditCard.getAction()) {
                    case CreditCard.ACTION_ADD:
                        adapter.add(creditCard);
                        break;
                    case CreditCard.ACTION_DEFAULT:
                        if (adapter.isEmpty()) {
                            adapter.add(creditCard);
                        }
                        callSocketSetDefaultCard(creditCard.getId());
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends "setCardDefault" for a non-empty id and does nothing for a null or empty one.
     * onSocketResponse has no case for this event, so its reply is not handled here.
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

    private void initAdapter() {
        // Loads the stored cards for this group. A null or empty result leaves the adapter as it
        // was; otherwise the adapter is refilled with them.
        List<CreditCard> arrCreditCard = UserInfoDB.getInstance(getActivity()).getCreditCards(isAffiliate);
        if (arrCreditCard != null && !arrCreditCard.isEmpty()) {
            CardAdapter cardAdapter = (CardAdapter) mListViewCard.getAdapter();
            cardAdapter.clear();
            cardAdapter.addAll(arrCreditCard);
            cardAdapter.notifyDataSetChanged();
        }
        // The add button is only ever made visible here, never hidden. It shows when the fleet
        // requires a card for booking or on the affiliate tab.
        if (getActivity() != null) {
            FleetInfoDB fleetInfoDB = FleetInfoDB.getInstance(getActivity());
            if (fleetInfoDB.isRequireCreditCardBooking() || isAffiliate)
                btnAddPersonalCard.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_add_personal_card)
    void onAddCardClick() {
        // The editor gets the same group flag, so a card added there belongs to this list's group.
        startActivity(CardEditActivity.getIntent(getActivity(), isAffiliate));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The action bar is hidden while the delete mode is open, and onDestroyActionMode shows it
        // again.
        mode.getMenuInflater().inflate(R.menu.action_delete, menu);
        mActionBar.hide();
        // The list clears its checks when a mode ends, so a new mode starts with no selection.
        mListItemSelected = null;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDelete: {
                onDeleteClick();
                // Ending the mode does not clear mListItemSelected, so onDeleteResponse can still
                // see which cards were sent.
                mode.finish();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Does nothing if no row is checked. The gateway comes from the fleet's "credit" payment
     * method, with the literal fallback when none is stored. Each selected card becomes an object
     * holding the gateway, local token and cross token, and a card whose object fails to build is
     * left out. The progress dialog shown here is closed in onDeleteResponse.
     */
    private void onDeleteClick() {
        if (mListItemSelected != null) {
            FleetInfoDB fleetInfoDB = FleetInfoDB.getInstance(getActivity());
            PaymentMethod paymentMethod = fleetInfoDB.getPaymentMethods("credit");
            String gateWay;
            if (paymentMethod != null)
                gateWay = paymentMethod.getGateway();
            else
                gateWay = "Braintree";

            JSONArray arrTokenCard = new JSONArray();
            for(Map.Entry<Integer, CreditCard> entry : mListItemSelected.entrySet()) {
                CreditCard card = entry.getValue();

                JSONObject creditToken = new JSONObject();
                try {
                    creditToken.put("gateway", gateWay);
                    creditToken.put("localToken", card.getLocalToken());
                    creditToken.put("crossToken", card.getCrossToken());
                    arrTokenCard.put(creditToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Messages.showProgress(getActivity());
            JSONObject dataJson = ServiceUtils.getJSONDeleteCard(arrTokenCard);
            callSocket(new RequestEvent(dataJson, "deleteListCreditToken", this));
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionBar.show();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The map is created on the first check. Keys are positions, so checking rows 0 and 2 and
        // then unchecking 0 leaves only row 2.
        if (mListItemSelected == null)
            mListItemSelected = new HashMap<>();

        CreditCard card = (CreditCard) mListViewCard.getAdapter().getItem(position);

        if (checked)
            mListItemSelected.put(position, card);
        else
            mListItemSelected.remove(position);
    }

    @Override
    public void onSocketResponse(String eventName, Object data) {
        // Events with no case here are ignored.
        switch (eventName) {
            case "deleteListCreditToken": {
                onDeleteResponse((JSONObject) data);
                break;
            }
            case "getListCard": {
                onGetListCardResponse((JSONObject) data);
                break;
            }
        }
    }

    /**
     * Handles only reply code "1": it stores the cards and payment clearance houses in UserInfoDB.
     * If storing returns a card id, the server is asked to make that card the default. The list is
     * then reloaded on the UI thread, because initAdapter touches views.
     */
    private void onGetListCardResponse(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if(code.equals("1")){
                Type listCard = new TypeToken<List<CreditCard>>(){}.getType();
                List<CreditCard> arrCard = new Gson().fromJson(jsonObject.getString("data"), listCard);
                Type listPaymentMethod = new TypeToken<List<PaymentMethod>>(){}.getType();
                List<PaymentMethod> arrPayment = new Gson().fromJson(jsonObject.getString("paymentClearanceHouses"), listPaymentMethod);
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
     * The progress dialog is closed before the reply is read, so a missing "returnCode" (caught
     * below) still closes it. Only 200 removes the cards. Any other code shows a connection error
     * and keeps the selection.
     */
    private void onDeleteResponse(JSONObject itemResponse) {
        // remove from list
        try {
            Messages.closeMessage();
            int code = itemResponse.getInt("returnCode");
            if (code == 200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(Map.Entry<Integer, CreditCard> entry : mListItemSelected.entrySet()) {

                            CardAdapter cardAdapter = (CardAdapter)mListViewCard.getAdapter();
                            CreditCard creditCardTemp = entry.getValue();
                            cardAdapter.remove(creditCardTemp);
                            cardAdapter.notifyDataSetChanged();
                            // set default for card if needed
                            if (!cardAdapter.isEmpty() && creditCardTemp.isDefault()) {
                                UserInfoDB.getInstance(getActivity()).deleteCreditCard(creditCardTemp, cardAdapter.getItem(0).getLocalToken());
                                cardAdapter.getItem(0).setDefault(true);
                                callSocketSetDefaultCard(cardAdapter.getItem(0).getId());
                            } else {
                                UserInfoDB.getInstance(getActivity()).deleteCreditCard(creditCardTemp, null);
                            }
                            // If this fragment receives its own post, settingCreditCard has no
                            // case for ACTION_DELETE and only refreshes the list.
                            creditCardTemp.setAction(CreditCard.ACTION_DELETE);
                            mBus.post(creditCardTemp);
                        }
                        // Clearing the selection means a later delete tap without new checks sends
                        // nothing.
                        mListItemSelected = null;
                    }
                });
            } else
                Messages.showToast(getActivity(), R.string.error_connection, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
