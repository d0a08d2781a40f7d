/*
 * Hands out random eight-digit ids and remembers each one in a static list, so no id repeats
 * within one process.
 */
package com.lordavia.gifmaker.utils;

import java.util.ArrayList;
import java.util.Random;

public class IdGenerator {

    private static Random random = new Random();

    private static ArrayList<Integer> usedIds = new ArrayList<>();

    public  static int generateUniqueId(){
        int id;
        do {
            id = nextRandomInt(10000000, 99999999);
        } while (usedIds.contains(id));
        usedIds.add(id);
        return id;
    }

    public static int nextRandomInt(int lower, int upper) {
        // The modulus spans upper - lower + 1 values; for 10000000..99999999 that is 90,000,000
        // values shifted up by lower.
        return Math.abs(random.nextInt()) % (upper - lower + 1) + lower;
    }
}
