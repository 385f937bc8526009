/*
 * One-method callback that takes a whole list at once, so a lambda can implement it.
 */
package com.drarenor.athena.atmc.http.util;

import java.util.List;

public interface BatchConsumer<T extends List<?>> {

    /**
     * The bound on T means each call receives one complete List.
     */
    void accept(T t);
}
