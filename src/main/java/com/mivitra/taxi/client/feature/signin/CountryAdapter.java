/*
 * Renders Country items into country_list_item rows. Each inflated row keeps a ViewHolder in its
 * tag, so recycled rows skip the id lookups. Every bind reads the flag resource, name and
 * calling-code text from the Country. The list starts empty and holds exactly what the caller has
 * added.
 */
package com.mivitra.taxi.client.feature.signin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Country;

/**
 * Country list rows: flag, name and calling code. Searching is done by the activity, which clears
 * the adapter and adds the matching countries.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_list_item, parent, false);
            holder = new ViewHolder();
            holder.flag = (TextView) convertView.findViewById(R.id.tvCountryItemFlag);
            holder.name = (TextView) convertView.findViewById(R.id.tvCountryItemName);
            holder.code = (TextView) convertView.findViewById(R.id.tvCountryItemCode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Country country = getItem(position);
        // The flag is drawn as the TextView's background, using a resource id the Country resolves
        // from the app resources. It is set on every bind, so a recycled row drops the previous
        // country's flag.
        holder.flag.setBackgroundResource(country.getResId(getContext().getResources()));
        holder.name.setText(country.getName());
        holder.code.setText(country.getCountryCodeStr());
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. One is created per inflated row and
     * reused along with it.
     */
    private static class ViewHolder {
        TextView flag;
        TextView name;
        TextView code;
    }
}
