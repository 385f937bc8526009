/*
 * Declares an empty class, with no fields or methods, in this package.
 */
package com.drarenor.athena.ania.eventbus;

public class package_java {
}
