package com.lanravo.util;

import java.util.Random;

/**
 * java.util.Random's algorithm is fixed, so one seed gives every player the same sequence.
 */
public class LanravoRandom extends Random {

    LanravoRandom(long seed) {
        super(seed);
    }
}
