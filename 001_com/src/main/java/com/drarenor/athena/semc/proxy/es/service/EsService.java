/*
 * Declares two calls: one fetches advertisements filtered by origin, language and type; the other
 * marks a user's service cloud as read and reports success.
 */
package com.drarenor.athena.semc.proxy.es.service;

import com.drarenor.athena.semc.dto.homepage.AdvertisementDTO;

import java.util.List;

public interface EsService {
    List<AdvertisementDTO> queryAdList(String origin, String language, String type);

    /**
     * es回寫我的server cloud已讀
     * @param userSid
     * @param serviceCloudId
     */
    boolean readServiceCloud(Long userSid, String tenantSid, String serviceCloudId, String serviceCloudName);
}
