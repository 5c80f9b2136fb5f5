/*
 * Shows a list of payment cards as rows with a radio button, where only the row at the selected
 * index is checked. getView reuses each row's ViewHolder, picks the icon and label from the card's
 * type string and type code, shows the masked number, and wires the two edit fields so typing
 * writes the client id and charge code straight into that row's CreditCard. setSelectedIndex moves
 * the selection and redraws, and getItem() returns the card at that index. The selected index
 * starts at 0 and is the only state shared between them.
 */
package com.mivitra.taxi.client.feature.trip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.user.CreditCard;

import java.util.Locale;

public class SelectionCardAdapter extends ArrayAdapter<CreditCard> {

    /**
     * Must be an Activity: getView casts it to get the layout inflater.
     */
    private Context mContext;
    /**
     * Index of the checked row; it is not checked against the list size.
     */
    private int mSelectedIndex = 0;

    public SelectionCardAdapter(Context mContext) {
        // Resource id 0 is never inflated by the base class, because getView is overridden and
        // inflates card_selection_item itself.
        super(mContext, 0);
        this.mContext = mContext;

    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder tag, so scrolling
        // rebinds instead of repeating findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.card_selection_item, parent, false);
            viewHolder.cbDefault = (RadioButton) convertView.findViewById(R.id.cbDefault);
            viewHolder.tvCardHolder = (TextView) convertView.findViewById(R.id.tvCardHolder);
            viewHolder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
            viewHolder.imCardImage = (ImageView) convertView.findViewById(R.id.imCardImage);
            viewHolder.edtClient = (EditText) convertView.findViewById(R.id.edtClient);
            viewHolder.edtCharge = (EditText) convertView.findViewById(R.id.edtCharge);
            viewHolder.mContainClient = convertView.findViewById(R.id.containClient);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CreditCard card = getItem(position);
        // Visa is the fallback icon: a type string matching none of the cases below keeps this
        // value.
        int mCardType = R.drawable.bt_visa;

        assert card != null;
        // A fixed locale keeps matching independent of the device; under a Turkish locale, for
        // instance, "VISA" would lower-case to a dotless i and miss the "visa" case.
        String cardType = card.getCardType().toLowerCase(Locale.US);
        switch (cardType) {
            case "visa":
                mCardType = R.drawable.bt_visa;
                break;
            case "mastercard":
                mCardType = R.drawable.bt_mastercard;
                break;
            case "american express":
                mCardType = R.drawable.bt_amex;
                break;
            case "discover":
                mCardType = R.drawable.bt_discover;
                break;
            case "jcb":
                mCardType = R.drawable.bt_jcb;
                break;
            case "cash":
                mCardType = R.drawable.ic_cash;
                break;
            case "directbilling":
                mCardType = R.drawable.ic_direct;
                break;
            case "fleetcard":
                mCardType = R.drawable.ic_fleet_card;
                break;
            case "prepaid":
                mCardType = R.drawable.ic_pre_paid;
                break;
        }

        // A recycled row drops the watchers of the card it showed before and shows this card's
        // values, so typing writes to this card alone.
        viewHolder.edtClient.removeTextChangedListener(viewHolder.clientWatcher);
        viewHolder.edtCharge.removeTextChangedListener(viewHolder.chargeWatcher);
        // setText runs only after the removal; otherwise it would fire the previous card's watcher
        // and overwrite that card's values with this card's.
        viewHolder.edtClient.setText(card.getClientId());
        viewHolder.edtCharge.setText(card.getChargeCode());
        // The new watchers are added after setText, so filling the fields does not write back into
        // the card.
        viewHolder.edtClient.addTextChangedListener(viewHolder.clientWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The watcher writes into the CreditCard object held by the adapter, so the edit
                // outlives the row scrolling away and is what getItem() returns later.
                card.setClientId(s.toString());
            }

        });
        viewHolder.edtCharge.addTextChangedListener(viewHolder.chargeWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                card.setChargeCode(s.toString());
            }

        });
        Drawable mDrawable = ContextCompat.getDrawable(mContext, mCardType);
        // Payment methods without a card are labelled by their type string first; only other cards
        // fall back to the CORPORATE or PERSONAL type code.
        if (cardType.equals("cash")) {
            viewHolder.tvCardHolder.setText(R.string.cash);
        } else if (cardType.equals("directbilling")){
            viewHolder.tvCardHolder.setText(R.string.direct_billing);
        } else if (cardType.equals("fleetcard")){
            viewHolder.tvCardHolder.setText(R.string.fleet_card);
        } else if (cardType.equals("prepaid")){
            viewHolder.tvCardHolder.setText(R.string.corp_pre_paid);
        } else if (card.getType() == CreditCard.CORPORATE) {
            viewHolder.tvCardHolder.setText(R.string.corporate_card);
        } else if (card.getType() == CreditCard.PERSONAL) {
            viewHolder.tvCardHolder.setText(R.string.personal_card);
        }
        viewHolder.imCardImage.setImageDrawable(mDrawable);
        if (!TextUtils.isEmpty(card.getCardMask())) {
            String cardMask = card.getCardMask();
            // Corporate masks longer than four characters show the holder and the last four
            // characters instead, e.g. mask "************4242" becomes "<holder> *4242"; a mask of
            // four or fewer characters is shown as is.
            if (card.getType() == CreditCard.CORPORATE && cardMask.length() > 4) {
                cardMask = String.format(Locale.US, "%s *%s", card.getCardHolder(), cardMask.substring(cardMask.length() - 4, cardMask.length()));
            }
            viewHolder.tvCardNumber.setVisibility(View.VISIBLE);
            viewHolder.tvCardNumber.setText(cardMask);
        } else {
            // Without a mask the number line is hidden, so the row does not show a recycled row's
            // number.
            viewHolder.tvCardNumber.setVisibility(View.GONE);
        }
        // Visibility and checked state are set in both branches because the row may be recycled
        // from a selected one.
        if (mSelectedIndex == (position)) {
            // Card types that need client id and charge code input
            switch (card.getType()) {
                case CreditCard.CORPORATE:
                case CreditCard.DIRECT_BILLING:
                case CreditCard.PRE_PAID:
                    viewHolder.mContainClient.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.mContainClient.setVisibility(View.GONE);
                    break;

            }
            viewHolder.cbDefault.setChecked(true);
        } else {
            viewHolder.mContainClient.setVisibility(View.GONE);
            viewHolder.cbDefault.setChecked(false);
        }
        return convertView;
    }

    /**
     * With an empty list or a selected index past its end, the underlying list lookup throws
     * IndexOutOfBoundsException.
     */
    public CreditCard getItem() {
        return super.getItem(mSelectedIndex);
    }

    public void setSelectedIndex(int position) {
        mSelectedIndex = position;
        // Redraws the visible rows so the old selection loses its check and client fields and the
        // new one gains them.
        notifyDataSetChanged();
    }

    /**
     * The watcher fields remember what getView attached, so it can remove them when the row is
     * reused for another card.
     */
    private final class ViewHolder {
        RadioButton cbDefault;
        TextView tvCardHolder;
        TextView tvCardNumber;
        ImageView imCardImage;
        EditText edtClient;
        EditText edtCharge;
        View mContainClient;
        TextWatcher clientWatcher;
        TextWatcher chargeWatcher;
    }

}
