/*
 * Holds no members; a thread pool is defined in Constants instead.
 */
package com.drarenor.athena.knowledgegraph.configuration;

public class ThreadPoolConfiguration {
}
