/*
 * Contract for two lookups: cloud product names from a string of codes, and API info by id.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.esp.EspResponse;

import java.util.List;

public interface ESPService {
    /**
     * Takes one string of codes yet returns a list of names.
     */
    List<String> getCloudProductNames(String cloudProductCodes);

    /**
     * 根据 api的id，获取 api的数据
     *
     * @param espApiIds
     * @return
     */
    EspResponse getApiInfoById(String espApiIds);
}
