// A stand-in for the platform's DAP framework: what every DW exception offers: its code and extra instructors.
package com.drarenor.app.container.exceptions;

import java.util.Map;

public interface IDWException {

    String getErrorCode();

    Map<String, Object> getInstructors();
}
