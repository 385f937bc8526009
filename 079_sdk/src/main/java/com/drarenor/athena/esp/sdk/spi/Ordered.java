/*
 * Lets an implementation report its position as an int.
 */
package com.drarenor.athena.esp.sdk.spi;

public interface Ordered {

    int getOrder();
}
