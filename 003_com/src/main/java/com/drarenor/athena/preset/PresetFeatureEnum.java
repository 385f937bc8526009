/*
 * Two-value enum whose constants keep their lowercase spelling for name() and valueOf().
 */
package com.drarenor.athena.preset;

public enum PresetFeatureEnum {
    include,
    exclude
}
