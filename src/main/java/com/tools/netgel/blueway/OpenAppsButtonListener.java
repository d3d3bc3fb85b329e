/*
 * Opens the apps screen when clicked and passes the fragment's current recognition result as the
 * activityRecognized extra.
 */
package com.tools.netgel.blueway;

import android.content.Intent;
import android.view.View;

// listener for the app view
class OpenAppsButtonListener implements View.OnClickListener {
    final ActivityFragment item;

    OpenAppsButtonListener(ActivityFragment item) {
        this.item = item;
    }

    // start apps activity
    public void onClick(View view) {
        Intent i = new Intent(view.getContext(), AppsActivity.class);
        // The result is read at click time, so the latest one is sent.
        i.putExtra("activityRecognized", item.activityResult);
        item.startActivity(i);
    }
}
