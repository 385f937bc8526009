/*
 * Contract for listing all application codes and fetching a single application, returned as a
 * String, by its code.
 */
package com.drarenor.athena.athenadeployer.service;

import java.util.List;

public interface CompareService {
    /**
     * 根据环境获取所有应用程序代码列表
     *
     */
    List<String> getAllAppCode();

    /**
     * 根据应用程序代码获取应用程序
     */
    String getApplicationByAppCode(String appCode);
}
