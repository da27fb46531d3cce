/*
 * Stateless static helpers that chain a(key, value) calls on a new or given e instance, and that
 * concatenate strings or start a StringBuilder.
 */
package app.analytics;

import com.uxcam.o.a.a.c.a.c;
import com.uxcam.o.a.a.c.a.e;

public class PairHelper {

    public static c addPairsAndBuild(e pairsBuilder, int key1, String value1, int key2, String value2) {
        // The result is whatever the closing no-argument a() returns after both pairs are added.
        return pairsBuilder.a(key1, value1).a(key2, value2).a();
    }

    public static e createPairs(int key1, String value1, int key2, String value2) {
        return new e().a(key1, value1).a(key2, value2);
    }

    public static String concat(String value1, String value2) {
        return value1 + value2;
    }



    public static StringBuilder startBuilder(String builderStart) {
        return new StringBuilder().append(builderStart);
    }

    /**
     * Each value is paired with the key that a_2.a derives from its two ints, added in the order
     * value0, value1, value2.
     */
    public static void addThreePairs(int key0, int key1, e builder, String value0, int key2, int key3, String value1, int key4, int key5, String value2) {
        builder.a(com.uxcam.o.a.a.b.a.c.a_2.a(key0, key1), value0);
        builder.a(com.uxcam.o.a.a.b.a.c.a_2.a(key2, key3), value1);
        builder.a(com.uxcam.o.a.a.b.a.c.a_2.a(key4, key5), value2);
    }
}
