package com.lanravo.util;

/**
 * A fragment that handles the back key itself.
 */
public interface BackStackMonitor {
    /**
     * @return true when the press was consumed
     */
    boolean onBackPressed();
}
