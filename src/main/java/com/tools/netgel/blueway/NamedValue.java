package com.tools.netgel.blueway;

import java.io.Serializable;

/**
 *
 * Serializable holder of a single string value
 *
 */

class NamedValue implements Serializable {
    /**
     * Null is accepted; neither the constructor nor the setter checks it.
     */
    private String value;

    NamedValue(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }
}
