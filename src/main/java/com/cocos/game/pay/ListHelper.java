/*
 * Wraps one non-null item in an unmodifiable one-element list.
 */
package com.cocos.game.pay;

import java.util.List;

public abstract class ListHelper {
    public static List listOf(Object item) {
        return ImmutableListHelper.listOf(new Object[]{item});
    }
}
