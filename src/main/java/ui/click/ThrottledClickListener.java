package ui.click;

import android.view.View;

/**
 * Dropped clicks never call onSafeClick.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    // Shared by all instances: at most one click per second across every listener.
    public static long lastClickTime = 0L;

    public abstract void onSafeClick();

    @Override
    public void onClick(View v) {
        // Strict less-than: a click exactly 1000 ms after the last accepted one is still dropped.
        if (lastClickTime < System.currentTimeMillis() - 1000L) {
            lastClickTime = System.currentTimeMillis();
            onSafeClick();
        }
    }
}
