/*
 * Static helpers for random identifiers: nextId removes the dashes from a random UUID, giving 32
 * hex characters, and nextIdLong draws a random long.
 */
package cn.nornerio.base.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.RandomUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@KeepPublic
public class IdGenerator {
    private static final Logger logger = LogManager.getLogger();
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final char[] alphabet = ALPHABET.toCharArray();
    private static final int MAX_SEQUENCE = 10000;
    private static final int MIN_SEQUENCE = 1000;
    private static String prefix;

    private static String suffix;

    private static final AtomicInteger sequence = new AtomicInteger(MIN_SEQUENCE);


    public static String nextId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replaceAll("-", "");
    }

    /**
     * Cycles through 1000 to 9999: when the counter has reached 10000 it is reset to 1000 before
     * being read, so the call after the one returning 9999 returns 1000.
     */
    private static int nextSequence() {
        sequence.compareAndSet(MAX_SEQUENCE, MIN_SEQUENCE);
        return sequence.getAndIncrement();
    }

    public static Long nextIdLong() {
        // The upper bound is exclusive, so results run from 0 to 999999999999997.
        return RandomUtils.nextLong(0L, 999999999999998L);
    }

}
