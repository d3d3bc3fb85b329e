package com.tools.netgel.blueway;

/**
 * Posted to update the main screen with the latest recognized activity: progress value, label and
 * image.
 */
class ActivityStateRunnable implements Runnable {
    final MainActivity.ActivityBroadcastReceiver activity;
    final String progress;
    final String activityType;

    ActivityStateRunnable(MainActivity.ActivityBroadcastReceiver activity,
                          String progress, String activityType) {
        this.activity = activity;
        this.progress = progress;
        this.activityType = activityType;
    }

    @Override
    public void run() {
        // progress must be a decimal integer string; otherwise Integer.valueOf throws and nothing
        // below runs.
        activity.activity.progressBar.setProgress(Integer.valueOf(progress));

        // Only these seven exact, case-sensitive names update the label and image; any other name
        // leaves the previous ones showing.
        if (activityType.equals("Unknown")) {
            activity.activity.activityLabel.setText(activity.activity.getResources().getString(R.string.unknown));
            activity.activity.activityImage.setImageResource(R.drawable.unknown);
        }

        if (activityType.equals("Vehicle")) {
            activity.activity.activityLabel.setText(activity.activity.getResources().getString(R.string.vehicle));
            activity.activity.activityImage.setImageResource(R.drawable.vehicle);
        }

        if (activityType.equals("Walking")) {
            activity.activity.activityLabel.setText(activity.activity.getResources().getString(R.string.walking));
            activity.activity.activityImage.setImageResource(R.drawable.walking);
        }

        if (activityType.equals("Running")) {
            activity.activity.activityLabel.setText(activity.activity.getResources().getString(R.string.running));
            activity.activity.activityImage.setImageResource(R.drawable.running);
        }

        if (activityType.equals("Bicycle")) {
            activity.activity.activityLabel.setText(activity.activity.getResources().getString(R.string.bicycle));
            activity.activity.activityImage.setImageResource(R.drawable.bike);
        }

        if (activityType.equals("Still")) {
            activity.activity.activityLabel.setText(activity.activity.getResources().getString(R.string.still));
            activity.activity.activityImage.setImageResource(R.drawable.still);
        }

        if (activityType.equals("Tilting")) {
            activity.activity.activityLabel.setText(activity.activity.getResources().getString(R.string.tilting));
            activity.activity.activityImage.setImageResource(R.drawable.tilting);
        }
    }
}
