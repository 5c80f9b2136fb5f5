/*
 * Builds a dialog for picking one stored credit card, regular or affiliate depending on
 * isAffiliate, for a booking. The constructor inflates the layout, injects the list and add-card
 * view, fills a SelectionCardAdapter from UserInfoDB with the stored default preselected, and
 * registers the buttons. Confirming hands the selected card to the NewBookFragment, saves it as
 * the default in UserInfoDB and sends its id through the fragment's socket call. The dialog must
 * be opened through show, which stores the AlertDialog that onAddCardClick later cancels.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.SelectionCardAdapter;

import java.util.List;

/**
 * Add new card dialog
 */
public class AddNewCardDialog extends AlertDialog.Builder {
    /**
     * Set only by show; onAddCardClick cancels it.
     */
    private AlertDialog dialog;
    private boolean isAffiliate;

    @InjectView(R.id.lvCards) ListView lvCards;
    @InjectView(R.id.tvAddNewCard) View tvAddNewCard;

    private Context mContext;

    public AddNewCardDialog(final NewBookFragment bookFragment, final boolean isAffiliate) {
        super(bookFragment.getActivity(), R.style.AppCompat_AlertDialog);
        final View view = bookFragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_card_management, null, false);
        // Must run before lvCards and tvAddNewCard are used below; the views are found in the
        // inflated layout.
        ButterKnife.inject(this, view);
        setView(view);

        this.isAffiliate = isAffiliate;
        mContext = bookFragment.getContext();
        final List<CreditCard> creditCards = UserInfoDB.getInstance(bookFragment.getActivity()).getCreditCards(isAffiliate);
        final SelectionCardAdapter adapter = new SelectionCardAdapter(bookFragment.getActivity());
        // Selection starts at the first card; with a stored default it moves to that card's
        // position, which indexOf finds by equals, giving -1 if absent.
        int index = 0;
        CreditCard creditCard = UserInfoDB.getInstance(bookFragment.getActivity()).getCreditCardDefault(isAffiliate);
        if (creditCard != null) {
            index = creditCards.indexOf(creditCard);
        }
        adapter.addAll(creditCards);
        adapter.setSelectedIndex(index);
        lvCards.setAdapter(adapter);
        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
            }
        });

        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreditCard card = adapter.getItem(); //credit card selected
                bookFragment.setSelectedCard(card);
                // Regular cards are saved as default by local token, affiliate cards by cross
                // token.
                if (!isAffiliate) {
                    UserInfoDB.getInstance(bookFragment.getActivity()).updateCreditCardDefault(card.getLocalToken());
                }
                else {
                    UserInfoDB.getInstance(bookFragment.getActivity()).updateCreditCardDefaultCross(card.getCrossToken());
                }
                bookFragment.callSocketSetDefaultCard(card.getId());
            }
        });
        setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The add-card link stays visible only when the fleet requires a card for booking.
        if (!FleetInfoDB.getInstance(mContext).isRequireCreditCardBooking()) {
            tvAddNewCard.setVisibility(View.GONE);
        }
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        // Clearing both flags makes the window focusable and lets it interact with the soft
        // keyboard.
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        return dialog;
    }

    /**
     * Opens the card editor for the same card type, then closes this dialog without choosing a
     * card.
     */
    @OnClick(R.id.tvAddNewCard) void onAddCardClick() {
        mContext.startActivity(CardEditActivity.getIntent(mContext, isAffiliate));
        dialog.cancel();
    }
}
