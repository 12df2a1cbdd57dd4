/*
 * Holds one Otto Bus for the whole process; Otto's default bus must be used from the main thread.
 */
package com.lanravo.util;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
