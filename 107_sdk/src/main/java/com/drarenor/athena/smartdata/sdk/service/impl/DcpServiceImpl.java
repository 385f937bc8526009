/*
 * Queries the edge data platform through HttpService for rows, row counts, and results of
 * SQL-style requests. Each public method joins DatasourceUrl.dcpUrl with its own path. It builds a
 * request head from the caller's identity fields and posts the parameters as a JSON string. It
 * then reads data.detail from the reply. Any exception inside the call, including a cast failure
 * while reading the reply, is logged and turned into a CustomException. buildErrorCode supplies
 * the code and message for that exception, and buildRole supplies the comma-joined roles header
 * value.
 */
package com.drarenor.athena.smartdata.sdk.service.impl;

import com.drarenor.athena.smartdata.sdk.config.DatasourceUrl;
import com.drarenor.athena.smartdata.sdk.exception.CustomException;
import com.drarenor.athena.smartdata.sdk.model.AthenaBasicHttpRequestHead;
import com.drarenor.athena.smartdata.sdk.model.ErrorCodeDto;
import com.drarenor.athena.smartdata.sdk.service.DcpService;
import com.drarenor.athena.smartdata.sdk.service.HttpService;
import com.drarenor.athena.smartdata.sdk.util.DataSourceJsonUtil;
import com.drarenor.athena.smartdata.sdk.util.DataSourceUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

/**
 * @apiNote 边缘数据中台接口实现
 */
public class DcpServiceImpl implements DcpService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DcpServiceImpl.class);

    private final HttpService httpService;

    public DcpServiceImpl(HttpService httpService) {
        super();
        this.httpService = httpService;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getDcpModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale,
                                                    String userToken, String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles,
                                                    String messageId) {
        String url = DatasourceUrl.dcpUrl + "/api/ddl/parse/and/return";
        ParameterizedTypeReference<Map<String, Object>> typeReference = new ParameterizedTypeReference<Map<String, Object>>() {
        };
        // Roles go out as one comma-joined header string, for example ["r1","r2"] becomes "r1,r2";
        // a null or empty list gives "".
        String role = buildRole(roles);
        if (!CollectionUtils.isEmpty(eocMaps)) {
            // The caller's querySchema map itself gains the "eocMaps" key, so the caller sees the
            // change after the call returns. A null or empty list leaves the map untouched.
            querySchema.put("eocMaps", eocMaps);
        }
        try {
            // Unlike the SQL method, this head also carries roles and messageId.
            ResponseEntity<Map<String, Object>> entityResponse = httpService.doPost(url,
                    new AthenaBasicHttpRequestHead(tenantId, locale, userToken).setUserId(userId).setRouterKey(routerKey).setRoles(role).setMessageId(messageId),
                    DataSourceJsonUtil.getJsonString(querySchema),
                    typeReference);
            if (entityResponse.getStatusCode().is2xxSuccessful() && !CollectionUtils.isEmpty(entityResponse.getBody())
                    && entityResponse.getBody().get("data") instanceof Map && entityResponse.getBody().get("data") != null) {
                // The result is data.detail. It is null when detail is absent. If detail is not a
                // Map, the cast throws inside the try and the caller gets a CustomException with
                // code "500".
                return (Map<String, Object>) ((Map) entityResponse.getBody().get("data")).get("detail");
            }
        } catch (Exception e) {
            LOGGER.error("调用边缘数据中台出错了，querySchema：" + DataSourceJsonUtil.getJsonString(querySchema) + ",错误信息为：" + e.getMessage());
            ErrorCodeDto errorCodeDto = buildErrorCode(e);
            // HTTP error replies keep the remote side's code and message, parsed from the response
            // body. Every other failure becomes code "500".
            throw new CustomException(errorCodeDto.getErrorCode(), errorCodeDto.getMessage());
        }
        // Reached when the status is not 2xx, the body is empty, or "data" is not a Map.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getDcpModelDataQueryBySQL(Map<String, Object> param, String tenantId, String locale, String userToken, String userId, String routerKey) {
        // Takes a prepared parameter map instead of a query schema. No eocMaps are merged, and the
        // head carries neither roles nor messageId.
        String url = DatasourceUrl.dcpUrl + "/api/ddl/execute/and/return";
        ParameterizedTypeReference<Map<String, Object>> typeReference = new ParameterizedTypeReference<Map<String, Object>>() {
        };
        try {
            ResponseEntity<Map<String, Object>> entityResponse = httpService.doPost(url,
                    new AthenaBasicHttpRequestHead(tenantId, locale, userToken).setUserId(userId).setRouterKey(routerKey),
                    DataSourceJsonUtil.getJsonString(param),
                    typeReference);
            if (entityResponse.getStatusCode().is2xxSuccessful() && !CollectionUtils.isEmpty(entityResponse.getBody())
                    && entityResponse.getBody().get("data") instanceof Map && entityResponse.getBody().get("data") != null) {
                // Same reply handling as getDcpModelDataQuery: data.detail is returned, or null if
                // it is missing.
                return (Map<String, Object>) ((Map) entityResponse.getBody().get("data")).get("detail");
            }
        } catch (Exception e) {
            LOGGER.error("调用边缘数据中台出错了，SQL为：" + DataSourceJsonUtil.getJsonString(param) + ",错误信息为：" + e.getMessage());
            ErrorCodeDto errorCodeDto = buildErrorCode(e);
            throw new CustomException(errorCodeDto.getErrorCode(), errorCodeDto.getMessage());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Integer countDcpModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale, String userToken,
                                          String userId, String routerKey, List<Map<String, Object>> eocMaps, List<String> roles, String messageId) {
        // The request is built exactly as in getDcpModelDataQuery; only the path differs, and the
        // reply holds a total instead of rows.
        String url = DatasourceUrl.dcpUrl + "/api/ddl/parse/return/count";
        ParameterizedTypeReference<Map<String, Object>> typeReference = new ParameterizedTypeReference<Map<String, Object>>() {
        };
        String role = buildRole(roles);
        if (!CollectionUtils.isEmpty(eocMaps)) {
            querySchema.put("eocMaps", eocMaps);
        }
        try {
            ResponseEntity<Map<String, Object>> entityResponse = httpService.doPost(url,
                    new AthenaBasicHttpRequestHead(tenantId, locale, userToken).setUserId(userId).setRouterKey(routerKey).setRoles(role).setMessageId(messageId),
                    DataSourceJsonUtil.getJsonString(querySchema),
                    typeReference);
            // Here detail must also be a Map, so a reply without it falls through to return 0
            // instead of failing a cast.
            if (entityResponse.getStatusCode().is2xxSuccessful() && !CollectionUtils.isEmpty(entityResponse.getBody())
                    && entityResponse.getBody().get("data") instanceof Map && entityResponse.getBody().get("data") != null &&
                    ((Map<String, Object>) entityResponse.getBody().get("data")).get("detail") instanceof Map &&
                    ((Map<String, Object>) entityResponse.getBody().get("data")).get("detail") != null) {
                // total must arrive as a string. A numeric JSON value such as 12 fails the String
                // cast, and text such as "abc" fails Integer.valueOf. Both failures are caught
                // below and become a CustomException with code "500".
                String total = (String) ((Map<String, Object>) ((Map<String, Object>) entityResponse.getBody().get("data")).get("detail")).get("total");
                // For example, "42" returns 42, while a missing or empty total returns 0.
                if (StringUtils.hasLength(total)) {
                    return Integer.valueOf(total);
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            LOGGER.error("调用边缘数据中台出错了，querySchema：" + DataSourceJsonUtil.getJsonString(querySchema) + ",错误信息为：" + e.getMessage());
            ErrorCodeDto errorCodeDto = buildErrorCode(e);
            throw new CustomException(errorCodeDto.getErrorCode(), errorCodeDto.getMessage());
        }
        // Unlike the two query methods, an unusable reply yields 0 here rather than null.
        return 0;
    }

    /**
     * Joins the entries in list order and adds a comma after every entry but the last. For
     * example, ["a","b","c"] gives "a,b,c" and a one-entry list gives just that entry. A null
     * element is appended as the text "null".
     */
    private String buildRole(List<String> roles) {
        String role = "";
        if (!CollectionUtils.isEmpty(roles)) {
            for (int i = 0; i < roles.size(); i++) {
                if (i == roles.size() - 1) {
                    role += roles.get(i);
                } else {
                    role += roles.get(i) + ",";
                }
            }
        }
        return role;
    }

    /**
     * Only HTTP 4xx and 5xx exceptions carry a body. That body is decoded as UTF-8 and handed to
     * DataSourceUtil.parseErrorInfo. Any other exception, such as a cast or number format failure,
     * gets the fixed code "500".
     */
    private ErrorCodeDto buildErrorCode(Exception e) {
        ErrorCodeDto errorCodeDto;
        if (e instanceof HttpClientErrorException) {
            String errorJson = new String(((HttpClientErrorException) e).getResponseBodyAsByteArray(), StandardCharsets.UTF_8);
            errorCodeDto = DataSourceUtil.parseErrorInfo(errorJson);
        } else if (e instanceof HttpServerErrorException) {
            String errorJson = new String(((HttpServerErrorException) e).getResponseBodyAsByteArray(), StandardCharsets.UTF_8);
            errorCodeDto = DataSourceUtil.parseErrorInfo(errorJson);
        } else {
            errorCodeDto = new ErrorCodeDto("500", "调用边缘数据中台出错了");
        }
        return errorCodeDto;
    }
}
