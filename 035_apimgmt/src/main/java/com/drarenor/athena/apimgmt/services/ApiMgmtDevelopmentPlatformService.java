/*
 * Pushes standard API definitions to the development platform over HTTP and reads preset data back
 * from it. sendApiToDevelopmentPlatform builds a JSON body with sendDpMessage, which merges the
 * API, its version and metadata from ApiMgmtSyncMdcAddService, then posts it with the user token,
 * the IAM app token and an optional router key from ApiMgmtServiceContextHolder. getWithAuthList
 * sends the same headers on a GET against a separate base URL.
 */
package com.drarenor.athena.apimgmt.services;

import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.model.ApiMetaData;
import com.drarenor.athena.apimgmt.util.DateUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ApiMgmtDevelopmentPlatformService {
    /**
     * Used only to create JSON nodes and to convert ApiMetaData into a tree; one instance serves
     * all calls.
     */
    ObjectMapper mapper = new ObjectMapper();
    @Autowired
    private ApiMgmtSyncMdcAddService syncMdcAddService;
    @Autowired
    private ApiMgmtProp prop;

    /**
     * Reads the token from ApiMgmtServiceContextHolder first, so the holder must already carry the
     * caller's token; the response body is only logged, not returned.
     */
    public void sendApiToDevelopmentPlatform(StandardApiVersion tStandardApiVersion) throws Exception {
        try {
            String pUserToken = ApiMgmtServiceContextHolder.getToken();
            String value = sendDpMessage(tStandardApiVersion);
            log.info("同步开发平台数据信息: " + value);
            HttpRequest tHttpPost = HttpRequest.ofPost(URLUtil.completeUrl(ApiMgmtApplicationParameter._DEV_PLATE_URL,"/athena-designer/apiMetadata/upsertApiToDev"));
            tHttpPost.setEntity(value);
            tHttpPost.setHeader("Content-Type","application/json;charset=UTF-8");
            // The same user token goes into both the digi-middleware-auth-user and token headers,
            // while the app header carries the IAM token from configuration.
            tHttpPost.setHeader("digi-middleware-auth-user",  pUserToken);
            tHttpPost.setHeader("digi-middleware-auth-app", prop.getIamToken());
            tHttpPost.setHeader("token", pUserToken);
            // routerKey is sent only when the context has one; otherwise the header is left out.
            if (null != ApiMgmtServiceContextHolder.getRouterKey()){
                tHttpPost.setHeader("routerKey", ApiMgmtServiceContextHolder.getRouterKey());
            }
            String responseMessage = HttpUtil.execute(tHttpPost, String.class);
            log.info("同步开发平台成功: " + responseMessage);
        } catch (Exception e) {
            log.error("同步开发平台api异常：" + e.getMessage() , e);
            throw new Exception("同步开发平台api异常");
        }
    }

    /**
     * Fetches preset data for the key given by type and returns the parsed JSON body; type is
     * appended to the query string as passed.
     */
    public JSONObject getWithAuthList(String pUserToken,String type) throws Exception {
        try {
            /**
             * 获取开发平台权限列表
             * digi-middleware-auth-user: 用户token
             * digi-middleware-auth-app: 访问app的token
             * token: 用户token
             *
             */
            HttpRequest tHttpGet = HttpRequest.ofGet(URLUtil.completeUrl(ApiMgmtApplicationParameter.SYNC_DEV_URL,"/athena-designer/presetData/getPresetDataObject?key="+type));
            tHttpGet.setHeader("Content-Type","application/json;charset=UTF-8");
            tHttpGet.setHeader("digi-middleware-auth-user",  pUserToken);
            tHttpGet.setHeader("digi-middleware-auth-app", prop.getIamToken());
            tHttpGet.setHeader("token", pUserToken);
            if (null != ApiMgmtServiceContextHolder.getRouterKey()){
                tHttpGet.setHeader("routerKey", ApiMgmtServiceContextHolder.getRouterKey());
            }
            JSONObject responseMessage = HttpUtil.execute(tHttpGet, JSONObject.class);
            log.info("获取开发平台数据成功: " + responseMessage);
            return responseMessage;
        } catch (Exception e) {
            log.error("获取开发平台数据异常：" + e.getMessage(), e);
            throw new Exception("获取开发平台数据异常");
        }
    }

    /**
     * Builds the upsert body as a compact JSON string; for example, an API with a tenant id but no
     * package name gets tenantId and no package_name, and one without a tenant id gets neither.
     */
    public String sendDpMessage(StandardApiVersion tStandardApiVersion) {
        StandardApi tStandardApi = tStandardApiVersion.getStandardApi();
        ObjectNode tApiMetadataNode = mapper.createObjectNode();
        tApiMetadataNode.put("api_name", tStandardApi.getName());
        tApiMetadataNode.put("apiType", tStandardApi.getApiType());
        tApiMetadataNode.put("apiPath", tStandardApi.getApiPath());
        if(null != tStandardApi.getTenantId()){
            tApiMetadataNode.put("tenantId", tStandardApi.getTenantId());
            if(null != tStandardApi.getPackageName()){
                tApiMetadataNode.put("package_name", tStandardApi.getPackageName());
            }
        }
        // The timestamp is the current time when the body is built, and action is always add.
        tApiMetadataNode.put("timestamp", DateUtil.formatToSimpleSecond(new Date()));
        tApiMetadataNode.put("action", "add");
        tApiMetadataNode.put("type", tStandardApi.getStandardApiSyncType().getNameEnUs());
        tApiMetadataNode.put("category", tStandardApi.getStandardApiCategory().getNameZhTw());
        ObjectNode tDescriptionNode = mapper.createObjectNode();
        tDescriptionNode.put("zh_TW", tStandardApi.getDescriptionZhTw());
        tDescriptionNode.put("zh_CN", tStandardApi.getDescriptionZhCn());
        tDescriptionNode.put("en_US", tStandardApi.getDescriptionEnUs());
        tApiMetadataNode.set("description", tDescriptionNode);
        ObjectNode tRemarkNode = mapper.createObjectNode();
        tRemarkNode.put("zh_TW", tStandardApi.getRemarkZhTw());
        tRemarkNode.put("zh_CN", tStandardApi.getRemarkZhCn());
        tRemarkNode.put("en_US", tStandardApi.getRemarkEnUs());
        tApiMetadataNode.set("remark", tRemarkNode);
        // The metadata is looked up by version id and embedded below as a nested object through
        // valueToTree, not as a string.
        ApiMetaData apiMetaData = syncMdcAddService.CreateApiMetaData(tStandardApiVersion.getId());
        tApiMetadataNode.put("api_version", tStandardApiVersion.getVersion());
        // Points at the EAI endpoint from configuration with a fixed path appended.
        tApiMetadataNode.put("url", prop.getEaiUrl()+"/CROSS/RESTful");
        tApiMetadataNode.set("data_metadata", mapper.valueToTree(apiMetaData));
        tApiMetadataNode.put("idempotency", tStandardApiVersion.getIdempotency());
        tApiMetadataNode.put("api_extend",tStandardApi.getApiExtend());
        tApiMetadataNode.put("provider",tStandardApi.getProvider());
        tApiMetadataNode.put("projectName",tStandardApi.getProjectName());
        return tApiMetadataNode.toString();
    }

}
