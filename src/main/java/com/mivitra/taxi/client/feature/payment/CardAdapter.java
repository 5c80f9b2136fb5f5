/*
 * Fills a list of the user's payment methods, one row per CreditCard, with an icon and label
 * chosen from the card type and an optional masked number. Rows are recycled through a ViewHolder
 * kept in each view's tag. Tapping a row's radio button makes that card the sole default in
 * memory, stores the choice through UserInfoDB and posts the card on the bus with ACTION_DEFAULT.
 * The context must be an Activity, because getView casts it to get the inflater.
 */
package com.mivitra.taxi.client.feature.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.squareup.otto.Bus;

import java.util.Locale;

public class CardAdapter extends ArrayAdapter<CreditCard> {

    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {

        RadioButton cbDefault;
        TextView tvCardHolder;
        TextView tvCardNumber;
        ImageView imCardImage;
    }
    private Context mContext;
    private Bus mBus;

    public CardAdapter(Context context, Bus bus) {
        // The resource id is 0 because getView inflates its own layout.
        super(context, 0);
        mBus = bus;
        mContext = context;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        // create a ViewHolder reference
        ViewHolder holder;

        // check to see if the reused view is null or not, if is not null then reuse it
        if (convertView == null) {

            // get a reference to the LayoutInflater
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            holder = new ViewHolder();

            // inflate the layout
            convertView = inflater.inflate(R.layout.card_item, parent, false);

            // well set up the ViewHolder
            holder.cbDefault = (RadioButton) convertView.findViewById(R.id.cbDefault);
            holder.tvCardHolder = (TextView) convertView.findViewById(R.id.tvCardHolder);
            holder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
            holder.imCardImage = (ImageView) convertView.findViewById(R.id.imCardImage);
            // store the holder with the view.
            convertView.setTag(holder);

        } else {

            // just get the holder
            holder = (ViewHolder) convertView.getTag();

        }

        // object item based on the position

        CreditCard cardDetail = getItem(position);

        // The Visa icon is the fallback for any type not matched below.
        int mCardType = R.drawable.bt_visa;
        assert cardDetail != null;
        // Lower-casing with Locale.US keeps matching independent of the device locale; getCardType
        // must not return null.
        String cardType = cardDetail.getCardType().toLowerCase(Locale.US);
        // Reset on every bind because a recycled view may still be clickable from its previous
        // card; only cash, direct billing, fleet card, prepaid and corporate rows set it back to
        // true.
        convertView.setClickable(false);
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
            case "diners club":
                mCardType = R.drawable.bt_diners;
                break;
            case "cash":
                mCardType = R.drawable.ic_cash;
                convertView.setClickable(true);
                break;
            case "directbilling":
                mCardType = R.drawable.ic_direct;
                convertView.setClickable(true);
                break;
            case "fleetcard":
                mCardType = R.drawable.ic_fleet_card;
                convertView.setClickable(true);
                break;
            case "prepaid":
                mCardType = R.drawable.ic_pre_paid;
                convertView.setClickable(true);
                break;
        }
        Drawable mDrawable = ContextCompat.getDrawable(mContext, mCardType);
        // set the item name on the TextView
        if(cardType.equals("cash")) {
            holder.tvCardHolder.setText(R.string.cash);
        }
        else if(cardType.equals("directbilling")) {
            holder.tvCardHolder.setText(R.string.direct_billing);
        }
        else if(cardType.equals("fleetcard")) {
            holder.tvCardHolder.setText(R.string.fleet_card);
        }
        else if(cardType.equals("prepaid")) {
            holder.tvCardHolder.setText(R.string.corp_pre_paid);
        }
        else if(cardDetail.getType() == CreditCard.CORPORATE)
        {
            holder.tvCardHolder.setText(R.string.corporate_card);
            convertView.setClickable(true);
        }
        else if(cardDetail.getType() == CreditCard.PERSONAL) {
            holder.tvCardHolder.setText(R.string.personal_card);
        }
        holder.imCardImage.setImageDrawable(mDrawable);
        if(!TextUtils.isEmpty(cardDetail.getCardMask())) {
            String cardMask = cardDetail.getCardMask();
            // A corporate mask longer than 4 characters becomes the holder plus its last four,
            // e.g. holder "A B" and mask "************4242" give "A B *4242".
            if(cardDetail.getType() == CreditCard.CORPORATE && cardMask.length() > 4) {
                cardMask = String.format(Locale.US, "%s *%s", cardDetail.getCardHolder(), cardMask.substring(cardMask.length() - 4, cardMask.length()));
            }
            holder.tvCardNumber.setVisibility(View.VISIBLE);
            holder.tvCardNumber.setText(cardMask);
        }
        else {
            // TextUtils.isEmpty covers both null and empty masks, and either hides the number.
            holder.tvCardNumber.setVisibility(View.GONE);
        }

        if (cardDetail.isDefault())
            holder.cbDefault.setChecked(true);
        else
            holder.cbDefault.setChecked(false);

        // The listener is set again on every bind so it captures this row's current position.
        holder.cbDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Walks every item so exactly one ends up default; only the tapped card is stored
                // and posted, the others change in memory only.
                for (int i = 0; i < getCount(); i++) {
                    CreditCard item = getItem(i);
                    assert item != null;
                    if (i == position) {
                        item.setDefault(true);
                        // Cross-zone cards are keyed by their cross token, the rest by their local
                        // token.
                        if (!item.isCrossZone()) {
                            UserInfoDB.getInstance(mContext).updateCreditCardDefault(item.getLocalToken());
                        } else {
                            UserInfoDB.getInstance(mContext).updateCreditCardDefaultCross(item.getCrossToken());
                        }
                        item.setAction(CreditCard.ACTION_DEFAULT);
                        mBus.post(item);
                    } else {
                        item.setDefault(false);
                    }
                }
                // Makes the list rebind its rows so every radio button shows the new default.
                notifyDataSetInvalidated();
            }
        });
        // the view must be returned to our activity
        return convertView;
    }


}
