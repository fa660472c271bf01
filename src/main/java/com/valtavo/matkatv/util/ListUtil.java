/*
 * Treats a null list and a list with no elements alike as empty.
 */
package com.valtavo.matkatv.util;

import io.reactivex.annotations.Nullable;

import java.util.List;

public class ListUtil {
    public static boolean isEmpty(@Nullable List list) {
        return list == null || list.isEmpty();
    }
}
