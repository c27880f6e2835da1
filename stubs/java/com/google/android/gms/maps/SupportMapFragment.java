// Stand-in for the Google Maps SDK's SupportMapFragment (a renderer, not rebuilt here): its view is a
// plain empty view, and getMapAsync hands the fragment's GoogleMap, which only keeps what it is given.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Calls back at once; the SDK calls back later.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mapa);
    }

    /** What the app has drawn, read back by the tests. */
    public GoogleMap getMap() {
        return mapa;
    }
}
