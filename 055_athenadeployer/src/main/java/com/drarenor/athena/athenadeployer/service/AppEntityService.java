/*
 * Declares a single operation that takes a version string and returns nothing.
 */
package com.drarenor.athena.athenadeployer.service;

public interface AppEntityService {
    void updateVersion(String version);
}
