/*
 * Opens the overflow menu. Each click builds a fresh PopupMenu anchored to the given image and
 * inflated from popup_menu, and passes item clicks to PopupMenuItemListener, which reaches the
 * activity through this listener's activity field.
 */
package com.tools.netgel.blueway;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

class OverflowMenuClickListener implements View.OnClickListener {
    final MainActivity activity;
    final ImageView anchor;

    OverflowMenuClickListener(MainActivity activity, ImageView anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this));
        popupMenu.show();
    }
}
