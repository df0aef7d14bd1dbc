package com.qihoo.gamecenter.sdk.common.utils;

import java.util.Collection;

public class CollectionUtils {

    /**
     * True for null or a collection with no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
