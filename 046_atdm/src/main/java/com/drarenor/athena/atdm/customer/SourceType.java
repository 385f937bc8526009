/*
 * Identifies which of two business origins a customer came from.
 */
package com.drarenor.athena.atdm.customer;

/**
 * <p>
 *     客户来源
 *
 **/
public enum SourceType {
    BIZ_ONE,
    BIZ_TWO

}
