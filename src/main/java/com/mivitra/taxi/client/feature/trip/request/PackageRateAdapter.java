/*
 * Shows each PackageRate's name in a spinner, using the same row layout for the closed spinner and
 * its drop-down list. Both view methods reuse a given recycled view, reading its cached ViewHolder
 * from the tag, and otherwise inflate the row and store a new holder, so findViewById runs once
 * per row view.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.PackageRate;

/**
 * Package rate adapter
 */
public class PackageRateAdapter extends ArrayAdapter<PackageRate> {

    /**
     * Kept as an Activity because rows are inflated with its layout inflater.
     */
    private Activity context;

    public PackageRateAdapter(Activity context) {
        // Resource id 0 is passed because both view methods inflate rows themselves instead of
        // letting ArrayAdapter do it.
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getDropDownView(int pos, View cons, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View view = cons;

        if (view == null) {
            holder = new ViewHolder();
            view = context.getLayoutInflater().inflate(R.layout.item_spinner_on_cub, parent, false);

            holder.name = (TextView)view.findViewById(R.id.spinnerTextCab);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        PackageRate current = getItem(pos);
        assert current != null;
        holder.name.setText(current.getName());

        return view;
    }

    @Override
    @NonNull
    public View getView(int pos, View cons, @NonNull ViewGroup parent) {

        ViewHolder holder;
        View view = cons;

        if (view == null) {
            holder = new ViewHolder();
            view = context.getLayoutInflater().inflate(R.layout.item_spinner_on_cub, parent, false);

            holder.name = (TextView)view.findViewById(R.id.spinnerTextCab);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        PackageRate current = getItem(pos);
        assert current != null;
        holder.name.setText(current.getName());

        return view;
    }

    /**
     * Caches the name TextView of one row; stored as that row view's tag.
     */
    public class ViewHolder {
        TextView name;
    }
}
