package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the old Play services Places API's Place (the service behind it is gone). */
public interface Place {
    /**
     * This stub's Place has only getName and getLatLng, while the Play services Place also offers
     * getId, getAddress and other getters.
     */
    CharSequence getName();

    LatLng getLatLng();
}
