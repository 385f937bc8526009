/*
 * Declares one lookup that returns an application token string from a code and two tokens.
 */
package com.drarenor.athena.http.iam.service;

/**
 * 获取应用的token
 */
public interface AppTokenService {


    String findAppTokenByCode(String appToken,String token, String code);

}
