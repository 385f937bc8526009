/*
 * Starts a news data assignment run, either synchronously or asynchronously.
 */
package com.drarenor.athena.semc.service.news;

public interface NewsDataAssignService {

    String startAssign(Boolean isAsync);

}
