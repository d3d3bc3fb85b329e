/*
 * Orders app entries by label with String.compareTo, which is case-sensitive, so "Zoom" sorts
 * before "apple"; a null label throws NullPointerException.
 */
package com.tools.netgel.blueway;

import java.util.Comparator;

/**
 *
 * Comparator for ordering applications by name.
 *
 */

class AppLabelComparator implements Comparator<AppsActivity.AppInfo> {
    final AppsActivity.AppLoadTask task;

    AppLabelComparator(AppsActivity.AppLoadTask task)
    {
        this.task = task;
    }

    @Override
    public int compare(AppsActivity.AppInfo lhs, AppsActivity.AppInfo rhs) {
        return lhs.getLabel().compareTo(rhs.getLabel());
    }
}
