/*
 * Applies one activity-recognition result to the main screen. run sets the progress bar of the
 * activity held by receiver from a numeric string, then chooses the label text and image for the
 * activity type. It reads and writes only that activity's views.
 */
package com.tools.netgel.blueway;

class ActivityStateRunnable implements Runnable {
    final MainActivity.ActivityBroadcastReceiver receiver;
    final String progress;
    final String activityType;

    ActivityStateRunnable(MainActivity.ActivityBroadcastReceiver receiver,
                          String progress, String activityType) {
        this.receiver = receiver;
        this.progress = progress;
        this.activityType = activityType;
    }

    @Override
    public void run() {
        // progress must parse as an integer: "42" sets the bar to 42, while a non-numeric string
        // makes Integer.valueOf throw before any label or image changes.
        receiver.activity.progressBar.setProgress(Integer.valueOf(progress));

        // Types are matched exactly and case-sensitively against seven names. A type that matches
        // none, such as "walking", leaves the previous label and image in place.
        if (activityType.equals("Unknown")) {
            receiver.activity.activityLabel.setText(receiver.activity.getResources().getString(R.string.unknown));
            receiver.activity.activityImage.setImageResource(R.drawable.unknown);
        }

        if (activityType.equals("Vehicle")) {
            receiver.activity.activityLabel.setText(receiver.activity.getResources().getString(R.string.vehicle));
            receiver.activity.activityImage.setImageResource(R.drawable.vehicle);
        }

        if (activityType.equals("Walking")) {
            receiver.activity.activityLabel.setText(receiver.activity.getResources().getString(R.string.walking));
            receiver.activity.activityImage.setImageResource(R.drawable.walking);
        }

        if (activityType.equals("Running")) {
            receiver.activity.activityLabel.setText(receiver.activity.getResources().getString(R.string.running));
            receiver.activity.activityImage.setImageResource(R.drawable.running);
        }

        // The Bicycle type is the only one whose drawable name differs from the type, using bike.
        if (activityType.equals("Bicycle")) {
            receiver.activity.activityLabel.setText(receiver.activity.getResources().getString(R.string.bicycle));
            receiver.activity.activityImage.setImageResource(R.drawable.bike);
        }

        if (activityType.equals("Still")) {
            receiver.activity.activityLabel.setText(receiver.activity.getResources().getString(R.string.still));
            receiver.activity.activityImage.setImageResource(R.drawable.still);
        }

        if (activityType.equals("Tilting")) {
            receiver.activity.activityLabel.setText(receiver.activity.getResources().getString(R.string.tilting));
            receiver.activity.activityImage.setImageResource(R.drawable.tilting);
        }
    }
}
