/*
 * Declares checking whether an app exists and looking up an app's token by its code.
 */
package com.drarenor.athena.http.iam.service;

public interface AppService {

    boolean checkAppExist(String appToken, String userToken, String appCode);

    String findAppTokenByCode(String appToken, String token, String code);

}
