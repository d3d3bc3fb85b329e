package com.tools.netgel.blueway;

// class for updating selected settings item and closing spinner
class LanguageSpinnerClickRunnable implements Runnable {
    final LanguageItemClickListener holder;

    /**
     * A row click reaches here while its dropdown is showing, so the close branch is the one a
     * click normally takes.
     */
    LanguageSpinnerClickRunnable(LanguageItemClickListener holder) {
        this.holder = holder;
    }

    // perform click on spinner and hide spinner view
    public void run() {

        // if spinner view is not visible
        if (!holder.parent.activity.languageSpinner.isDropdownOpen()) {

            // perform click to show spinner view
            holder.parent.activity.languageSpinner.performClick();

        }
        else {

            // perform click to hide spinner view
            holder.parent.detachSpinner(holder.parent.activity.languageSpinner);

        }

    }

}
