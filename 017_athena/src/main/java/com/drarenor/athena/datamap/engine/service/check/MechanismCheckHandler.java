/*
 * accept gives a boolean test for a CheckWidget, and check evaluates the widget against a raw
 * variables map.
 */
package com.drarenor.athena.datamap.engine.service.check;

import com.drarenor.athena.mechanism.widgets.CheckWidget;

import java.util.Map;

public interface MechanismCheckHandler {

    boolean accept(CheckWidget checkWidget);

    boolean check(CheckWidget checkWidget, Map variables);

}
