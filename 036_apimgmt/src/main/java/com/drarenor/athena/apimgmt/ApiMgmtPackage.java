/*
 * Declares an empty interface with no members in the module's root package.
 */
package com.drarenor.athena.apimgmt;

public interface ApiMgmtPackage {
}
