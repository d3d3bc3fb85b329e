/*
 * Spinner that tracks whether its dropdown is open: each click marks it open, and regaining window
 * focus while marked open clears the mark. markDropdownClosed lets other code clear it too.
 */
package com.tools.netgel.blueway;

import android.content.Context;
import android.util.AttributeSet;

public class BlueWaySpinner extends androidx.appcompat.widget.AppCompatSpinner {
    private boolean dropdownOpen = false;

    public BlueWaySpinner(Context context) {
        super(context);
    }

    public BlueWaySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlueWaySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDropdownOpen() {
        return dropdownOpen;
    }

    public void markDropdownClosed() {
        this.dropdownOpen = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isDropdownOpen() && hasFocus) {
            markDropdownClosed();
        }
    }

    @Override
    public boolean performClick() {
        // Set on every click, before the superclass decides whether a popup is shown.
        dropdownOpen = true;
        return super.performClick();
    }
}
