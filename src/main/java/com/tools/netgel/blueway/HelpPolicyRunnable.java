package com.tools.netgel.blueway;

class HelpPolicyRunnable implements Runnable {
    final BaseActivity.UrlCheckTask request;

    HelpPolicyRunnable(BaseActivity.UrlCheckTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        // helpPage chooses which message is shown: help when true, privacy policy when false.
        if (request.helpPage)
            request.activity.showToast(request.activity.getResources().getString(R.string.no_help_available));
        else
            request.activity.showToast(request.activity.getResources().getString(R.string.no_privacy_policy_available));
    }
}
