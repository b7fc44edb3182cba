package com.obtedor.alibabafood.Util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment for a map inside a ScrollView (ShopInfo): its view is wrapped in a frame that
 * tells the listener of every touch, so the screen can stop the ScrollView taking the map's
 * gestures.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    private TouchCallback listener;

    public interface TouchCallback {
        void onTouch();
    }

    public void setListener(TouchCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(mapView);
        return wrapper;
    }

    class TouchableWrapper extends FrameLayout {
        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (listener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE))
                listener.onTouch();
            return super.dispatchTouchEvent(event);
        }
    }
}
