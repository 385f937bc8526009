/*
 * Contract for classes that turn a CheckWidget of one check type into expression text.
 */
package com.drarenor.athena.datamap.mechanism.checkhandlers;

import com.drarenor.athena.mechanism.widgets.CheckWidget;

public interface CheckHandler {
    boolean accept(CheckWidget checkWidget);

    String expression(CheckWidget checkWidget);
}
