// Stand-in for Google Play services maps' com.google.android.gms.maps.MapFragment (a framework android.app.Fragment).
// Its view is an empty FrameLayout; getMapAsync hands its GoogleMap stand-in to the callback on the main looper once
// the fragment's view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) deliver();
    }

    private void deliver() {
        if (map == null) map = new GoogleMap(getActivity());
        map.deliverTo(waiting);
    }
}
