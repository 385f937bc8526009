/*
 * Two bare constants, Mechanism and BaseFunction, with no fields or methods.
 */
package com.drarenor.athena.domain.component.bo;

public enum ComponentStructuredListType {
    Mechanism,
    BaseFunction;
}
