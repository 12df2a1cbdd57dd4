/*
 * Read-only prize for one finishing position, with a cash amount as a double and a Z amount as an
 * int.
 */
package com.lanravo.model;

public class Prize {
    private int position;
    private double cashPrize;
    private int zPrize;

    public int getPosition() {
        return position;
    }

    public double getCashPrize() {
        return cashPrize;
    }

    public int getZPrize() {
        return zPrize;
    }
}
