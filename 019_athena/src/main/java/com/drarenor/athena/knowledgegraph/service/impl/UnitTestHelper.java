/*
 * A process-wide flag, false by default; volatile makes a write visible to all threads.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

public class UnitTestHelper {

    public static volatile boolean isUnitTest = false;
}
