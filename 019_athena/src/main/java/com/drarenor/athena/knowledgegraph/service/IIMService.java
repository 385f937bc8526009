/*
 * Declares void notices for app renewal, restriction and expiry; unlike the other services here it
 * does not extend DWService.
 */
package com.drarenor.athena.knowledgegraph.service;

public interface IIMService {

    void noticeAppRenew(String appCode, String appName) throws Exception;
    void noticeAppRestricted(String expectedAppExpireTime, String param) throws Exception;
    void noticeAppExpired(String appCode, String appName) throws Exception;
}
