/*
 * Contract for posting a request to a third-party URL with a token and returning the unwrapped
 * answer as a map.
 */
package com.drarenor.athena.semc.proxy.tripartite.service;

import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;

import java.util.Map;

public interface TripartiteService {

    Map<String, Object> queryThirdData(String url, String token, Map<String, Object> body);

    Map<String, Object> selectDataPagePost(String url, LabelSystemPreReq req, String appToken);
}
