/*
 * Builds a read-only list from an array by copying its elements, so later changes to the array
 * don't show; a null array or a null element throws NullPointerException.
 */
package com.cocos.game.pay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListHelper {
    public static List listOf(Object[] items) {
        ArrayList arrayList = new ArrayList(items.length);
        for (Object item : items) {
            Objects.requireNonNull(item);
            arrayList.add(item);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
