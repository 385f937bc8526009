// A stand-in for the platform's DAP framework: the named parameters of a DW service call.
package com.drarenor.app.container;

import java.util.LinkedHashMap;

public class DWDefaultParameters extends LinkedHashMap<String, Object> {
}
