package settings;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard of an activity. The listener hears true when the keyboard comes up and
 * false when it goes away again, so a search screen can keep the query once the user is done
 * typing. Only changes are reported; the keyboard counts as hidden at the start.
 */
public class SettingsObserver {

    public interface Listener {
        void onChange(boolean keyboardShown);
    }

    private final Activity activity;

    public SettingsObserver(Activity activity) {
        this.activity = activity;
    }

    public void observe(final Listener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // A keyboard takes well over an eighth of the screen; bars take less. An empty
                // frame means the window is not laid out yet.
                boolean now = visible.bottom > 0 && height - visible.bottom > height / 8;
                if (now != shown) {
                    shown = now;
                    listener.onChange(now);
                }
            }
        });
    }
}
