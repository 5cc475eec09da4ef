// Part of the Firebase Realtime Database stand-in (not in the real SDK's API): push() keys, 8 characters
// of time and 12 of random/counter in an alphabet whose character order is its order, so keys made
// later sort after earlier ones.
package com.google.firebase.database;

import java.security.SecureRandom;

final class PushIdGenerator {
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastTime = Long.MIN_VALUE;
    private static final int[] lastRandom = new int[12];

    private PushIdGenerator() {
    }

    /**
     * The time is this device's clock; Firebase uses its estimate of the server's clock.
     */
    static synchronized String next() {
        // The time never goes back, so keys keep their order even if the clock does.
        long now = Math.max(System.currentTimeMillis(), lastTime);
        boolean sameTime = now == lastTime;
        lastTime = now;

        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (sameTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }
}
