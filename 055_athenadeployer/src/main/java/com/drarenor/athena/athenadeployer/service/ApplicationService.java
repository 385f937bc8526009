/*
 * Contract for application lookups: latest compiled versions per app code, a comparison over app
 * codes, JSON listings by category name, and one record by code.
 */
package com.drarenor.athena.athenadeployer.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.application.ApplicationLatestVersion;

import java.util.List;

public interface ApplicationService {
    /**
     * 获取最新编译数据
     * @param appCodes
     * @return
     */
    List<ApplicationLatestVersion> queryApplicationLatestVersion(List<String> appCodes);

    /**
     * Takes a list of app codes and returns no value, so callers get no comparison result from
     * this call.
     */
    void compare(List<String> appCodes);

    List<JSONObject> getApplications(String categoryName);

    /**
     * Returns one ApplicationPO for a single app code, unlike the list-based queries above.
     */
    ApplicationPO getApplicationBycode(String appCode);
}
