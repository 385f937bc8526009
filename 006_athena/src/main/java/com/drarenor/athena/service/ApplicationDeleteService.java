/*
 * Declares one void operation that takes a single tag string.
 */
package com.drarenor.athena.service;

public interface ApplicationDeleteService {
    void applicationDeleteOperation(String tag);

}
