package com.tools.netgel.blueway;

import android.content.Intent;
import android.view.View;

// listener for the selection of the apps
class OpenAppsClickListener implements View.OnClickListener {
    final ActivityFragment item;

    OpenAppsClickListener(ActivityFragment item) {
        this.item = item;
    }

    // start apps activity
    public void onClick(View view) {
        // Passes the current recognition result under the key "activityRecognized".
        Intent i = new Intent(view.getContext(), AppsActivity.class);
        i.putExtra("activityRecognized", item.activityResult);
        item.startActivity(i);
    }
}
