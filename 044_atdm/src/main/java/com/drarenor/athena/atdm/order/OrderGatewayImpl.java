/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarenor.athena.atdm.order;

public class OrderGatewayImpl {
}
