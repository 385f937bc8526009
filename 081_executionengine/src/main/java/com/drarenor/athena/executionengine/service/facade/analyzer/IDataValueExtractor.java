/*
 * Declares how a value is extracted from data for a given key and operator.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer;

public interface IDataValueExtractor {
    public Object extract(String extractKey, String operator, Object value);
}
