package com.mivitra.taxi.client.core.map;

import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.util.List;

/**
 * One row of an autocomplete reply. A Google prediction carries a place id and needs a detail
 * lookup before use; a row from the location server has no place id and already carries its
 * search detail.
 */
public class PlaceAutocomplete {
    public CharSequence placeId;
    public CharSequence description;
    public List<Integer> placeTypes;
    private BookingLocation searchDetail;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description, List<Integer> placeTypes) {
        this.placeId = placeId;
        this.description = description;
        this.placeTypes = placeTypes;
    }

    public PlaceAutocomplete(CharSequence description, BookingLocation searchDetail) {
        this.description = description;
        this.searchDetail = searchDetail;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    @Override
    public String toString() {
        return description.toString();
    }
}
