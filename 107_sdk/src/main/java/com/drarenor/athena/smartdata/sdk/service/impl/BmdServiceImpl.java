/*
 * Sends a semantic model data query to the business middle platform and returns the "data" part of
 * the reply. The HttpService given to the constructor does the transport. Each call joins
 * DatasourceUrl.bmdUrl with a fixed path. It builds a request head from the caller's tenant,
 * locale, token, user id, router key and message id. It then posts the query schema as a JSON
 * string.
 */
package com.drarenor.athena.smartdata.sdk.service.impl;

import com.drarenor.athena.smartdata.sdk.config.DatasourceUrl;
import com.drarenor.athena.smartdata.sdk.model.AthenaBasicHttpRequestHead;
import com.drarenor.athena.smartdata.sdk.service.BmdService;
import com.drarenor.athena.smartdata.sdk.service.HttpService;
import com.drarenor.athena.smartdata.sdk.util.DataSourceJsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;

/**
 * @apiNote 业务中台接口实现
 */
public class BmdServiceImpl implements BmdService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BmdServiceImpl.class);

    private final HttpService httpService;

    public BmdServiceImpl(HttpService httpService) {
        super();
        this.httpService = httpService;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getBmdModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale, String userToken, String userId, String routerKey,String messageId) {
        String url = DatasourceUrl.bmdUrl + "/restful/service/dataModel/semantic/modelDataQuery";
        ParameterizedTypeReference<Map<String, Object>> typeReference = new ParameterizedTypeReference<Map<String, Object>>() {
        };
        try {
            // The head carries no roles here, unlike the edge data platform calls; token is filled
            // from userToken by the three-argument constructor.
            ResponseEntity<Map<String, Object>> entityResponse = httpService.doPost(url,
                    new AthenaBasicHttpRequestHead(tenantId,locale, userToken).setUserId(userId).setRouterKey(routerKey).setMessageId(messageId),
                    DataSourceJsonUtil.getJsonString(querySchema),
                    typeReference);
            // A reply passes only with a 2xx status, a non-empty body and a Map under "data";
            // instanceof is already false for null. For example, {"data": []} or an empty body
            // falls through to return null.
            if (entityResponse.getStatusCode().is2xxSuccessful() && !CollectionUtils.isEmpty(entityResponse.getBody())
                    && entityResponse.getBody().get("data") instanceof Map && entityResponse.getBody().get("data") != null) {
                return (Map<String, Object>) entityResponse.getBody().get("data");
            }
        } catch (Exception e) {
            // After logging the serialized schema, the same exception is rethrown unchanged.
            // Callers therefore receive whatever HttpService threw, not a wrapped CustomException.
            LOGGER.error("调用业务中台出错了，querySchema：" + DataSourceJsonUtil.getJsonString(querySchema) + ",错误信息为：" + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        return null;
    }
}
