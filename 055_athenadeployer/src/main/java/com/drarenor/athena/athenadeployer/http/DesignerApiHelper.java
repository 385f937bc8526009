/*
 * Wraps the designer service's HTTP endpoints. Every call except newModulePublish goes through
 * exchange, which attaches the token headers, calls the configured RestTemplate and throws
 * BusinessException unless the reply carries code 0. The data helper then converts the reply's
 * data field into the requested type, and the list helper parses it as an array.
 * queryCompileVersion and addSecurityTask return the whole reply instead. The void methods only
 * rely on exchange's code check.
 */
package com.drarenor.athena.athenadeployer.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectModelPO;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectPO;
import com.drarenor.athena.athenadeployer.domain.CollectionPKPO;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.compile.CompileParam;
import com.drarenor.athena.athenadeployer.http.designer.dto.SecurityTaskDto;
import com.drarenor.athena.auth.metadata.domain.ResourceRole;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 设计器（/athena-designer）接口
 */
@Component
public class DesignerApiHelper {

    /**
     * Base URL that each endpoint path is concatenated onto; every path starts with a slash.
     */
    @Value("${designer.domain}")
    private String designerDomain;

    /**
     * Uses the bean named httpRestTemplate rather than the default RestTemplate bean.
     */
    @Resource(name = "httpRestTemplate")
    private RestTemplate restTemplate;

    /**
     * 发布模块(算子)与设计器交互
     */
    public Object newModulePublish(JSONObject jsonObject , String token){
        String url = designerDomain + "/athena-designer/deploy/modulePublish";
        HttpHeaders httpHeaders = new HttpHeaders();
        // Only the digi-middleware-auth-user header is set here, whereas exchange also sends a
        // token header.
        httpHeaders.add("digi-middleware-auth-user",token);
        HttpEntity<JSONObject> mapHttpEntity = new HttpEntity<>(jsonObject,httpHeaders);
        ResponseEntity<String> response = restTemplate.postForEntity(url,mapHttpEntity,String.class);
        // An empty body parses to null, and the code check below then throws NullPointerException.
        JSONObject res = JSONObject.parseObject(response.getBody());
        // The designer signals success with code 0, unlike the 200 used by other services; a
        // missing code unboxes null and throws NullPointerException.
        if(res.getInteger("code") != 0){
            throw new RuntimeException("/athena-designer/deploy/modulePublish " + res.getString("msg"));
        }
        // Only the data field is returned, with its JSON type left as parsed.
        return res.get("data");
    }

    public String compile(CompileParam compileParam, String token) {
        // The designer's data value is converted to a String through a JSON round trip in data.
        return data(exchange(HttpMethod.POST, "/athena-designer/compile/compile", compileParam, token), String.class);
    }

    public JSONObject queryCompiledDataByCode(String compileDataCode, String token) {
        return data(exchange(HttpMethod.GET, "/athena-designer/compile/queryCompiledDataByCode?code=" + compileDataCode, null, token), JSONObject.class);
    }

    public List<JSONObject> queryCompiledDataList(String application, String token) {
        // If the reply has no data field, the list helper returns null rather than an empty list.
        return list(exchange(HttpMethod.GET, "/athena-designer/compile/queryCompiledDataList?application=" + application, null, token), JSONObject.class);
    }

    public JSONObject queryCompileVersion(String application) {
        // Sent with no token headers, and the whole validated reply is returned, including code
        // and msg.
        return exchange(HttpMethod.GET, "/athena-designer/compile/queryCompileVersion?application=" + application, null, null);
    }

    public ApplicationPO getApplicationByCode(String application, String token) {
        return data(exchange(HttpMethod.GET, "/athena-designer/application/getApplicationByCode?code=" + application, null, token), ApplicationPO.class);
    }

    public List<JSONObject> allAppInTenant() {
        return list(exchange(HttpMethod.GET, "/athena-designer/application/allAppInTenant", null, null), JSONObject.class);
    }

    public List<JSONObject> queryApplicationByCodes(List<String> appCodes) {
        // The code list is sent as a JSON array body.
        return list(exchange(HttpMethod.POST, "/athena-designer/application/queryApplicationByCodes", appCodes, null), JSONObject.class);
    }

    public AssistantProjectPO getProjectByAssistantCode(String assistantCode, String token) {
        return data(exchange(HttpMethod.GET, "/athena-designer/assistant/getProjectByAssistantCode?assistantCode=" + assistantCode, null, token), AssistantProjectPO.class);
    }

    public AssistantProjectModelPO getModel(String projectCode, String token) {
        return data(exchange(HttpMethod.GET, "/athena-designer/assistant/getModel?projectCode=" + projectCode, null, token), AssistantProjectModelPO.class);
    }

    public void updateProject(AssistantProjectPO assistantProjectPO, String token) {
        // The reply is discarded once exchange has confirmed code 0; failures reach the caller as
        // BusinessException.
        exchange(HttpMethod.POST, "/athena-designer/assistant/updateProject", assistantProjectPO, token);
    }

    public List<CollectionPKPO> queryAllCollectionPk(String token) {
        return list(exchange(HttpMethod.GET, "/athena-designer/collection/queryAllCollectionPk", null, token), CollectionPKPO.class);
    }

    public JSONObject queryNeo4jNodeKeyJson(String token) {
        return data(exchange(HttpMethod.GET, "/athena-designer/neo4j/queryNeo4jNodeKeyJson", null, token), JSONObject.class);
    }

    public List<ResourceRole> queryResourceRole(String role) {
        return list(exchange(HttpMethod.GET, "/athena-designer/auth/queryResourceRole?role=" + role, null, null), ResourceRole.class);
    }

    public ResultBean addSecurityTask(SecurityTaskDto securityTaskDto, String token) {
        // The reply is mapped to ResultBean only after exchange has accepted code 0, so a returned
        // bean always reflects success.
        return exchange(HttpMethod.POST, "/athena-designer/security/addSecurityTask", securityTaskDto, token).toJavaObject(ResultBean.class);
    }

    public void deleteAbandonModel(List<String> modelCodes, String serviceCode, String token) {
        Map<String, Object> body = new HashMap<>();
        body.put("modelCodes", modelCodes);
        body.put("serviceCode", serviceCode);
        exchange(HttpMethod.POST, "/athena-designer/model/deleteAbandonModel", body, token);
    }

    public void updatePageDesignModelPulishState(String modelCode, String serviceCode, String token, String branch) {
        Map<String, Object> body = new HashMap<>();
        body.put("modelCode", modelCode);
        body.put("serviceCode", serviceCode);
        // The branch is sent together with the model and service codes so the designer can mark
        // the publish state for that branch.
        body.put("branch", branch);
        exchange(HttpMethod.POST, "/athena-designer/pageDesign/updateModelPublishState", body, token);
    }

    public void syncTbbNeedBranch(String application, String type, String code, String productCode, String token, String branch) {
        Map<String, Object> body = new HashMap<>();
        body.put("application", application);
        body.put("type", type);
        body.put("code", code);
        body.put("productCode", productCode);
        body.put("branch", branch);
        exchange(HttpMethod.POST, "/athena-designer/tbb/syncNeedBranch", body, token);
    }

    public void upsertDeleteApiFlag(List<String> apiNames, String token) {
        // The API names are sent as a bare JSON array.
        exchange(HttpMethod.POST, "/athena-designer/apimgmt/upsertDeleteApiFlag", apiNames, token);
    }

    public void nluCrossAreaDeploy(JSONObject crossAreaDeployInfo, String token) {
        exchange(HttpMethod.POST, "/athena-designer/nlu/crossAreaDeploy", crossAreaDeployInfo, token);
    }

    /**
     * 调用设计器接口，返回完整响应；code 不为 0 时抛出
     */
    private JSONObject exchange(HttpMethod method, String path, Object body, String token) {
        // With a null token no auth headers are added at all, which the token-less endpoints here
        // rely on.
        HttpHeaders httpHeaders = new HttpHeaders();
        if (token != null) {
            httpHeaders.add("digi-middleware-auth-user", token);
            // The same token goes out under two header names.
            httpHeaders.add("token", token);
        }
        // GET calls pass a null body, so the entity carries only the headers.
        ResponseEntity<String> response = restTemplate.exchange(designerDomain + path, method, new HttpEntity<>(body, httpHeaders), String.class);
        JSONObject res = JSONObject.parseObject(response.getBody());
        // Checking for a null code before comparing avoids the unboxing NullPointerException, and
        // a missing code counts as a failure.
        if (res == null || res.getInteger("code") == null || res.getInteger("code") != 0) {
            // The message combines the request path with the designer's msg, for example
            // "/athena-designer/compile/compile" followed by the returned text.
            throw new BusinessException(path + " " + (res == null ? "empty response" : res.getString("msg")));
        }
        return res;
    }

    /**
     * Serialises data back to JSON text and parses it into the target class, so a JSONObject,
     * array or primitive can all become clazz. For example, {"code":"a1"} becomes an ApplicationPO
     * whose code is a1, and a missing data field yields null.
     */
    private static <T> T data(JSONObject res, Class<T> clazz) {
        Object data = res.get("data");
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), clazz);
    }

    /**
     * Reads data as JSON text and parses it as an array of clazz elements.
     */
    private static <T> List<T> list(JSONObject res, Class<T> clazz) {
        return JSON.parseArray(res.getString("data"), clazz);
    }
}
