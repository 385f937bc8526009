/*
 * Wraps calls to the iam service: a paged lookup of tenant users, a role listing, and an
 * integration token fetched through the IamService client. Before each user lookup it calls the
 * current-tenant endpoint to decide whether to add searchType. When a reply cannot be read as
 * expected, the raw response is logged and the method throws DWBusinessException with the reply's
 * errorMessage.
 */
package com.drarenor.athena.agiledataquery.synonym.http;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.TenantUserResult;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class IamServiceApiHelper {
    private static final Logger log= LoggerFactory.getLogger(IamServiceApiHelper.class);
    private static final String queryAllTenantUser="/api/iam/v2/tenant/user/list";
    private static final String queryRolesInTenant= "/api/iam/v2/role/simple";
    @Autowired
    private IamService iamService;



    @Value("${iamApToken}")
    private String appToken;

    @Value("${iamUrl}")
    private String iamUrl;


    /**
     * Puts pageSize and pageNum in the query string, posts tenantId as JSON, and returns the
     * reply's list field and total count. For example, pageSize 20 and pageNum 3 give
     * ?pageSize=20&pageNum=3.
     */
    public TenantUserResult queryUserInTenant(String tenantId, String token, Integer pageSize, Integer pageNum){
        String param=String.format("?pageSize=%d&pageNum=%d",pageSize,pageNum);
        String queryUserInTenantsUrl = queryAllTenantUser+ param;
        //请求用参
        JSONObject paramJson=new JSONObject();
        paramJson.put("tenantId",tenantId);
        addParamToQueryUser(token, paramJson);
        //请求iam服务
        String response = HttpUtil.createPost(iamUrl+ queryUserInTenantsUrl)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", token)
                .body(paramJson.toJSONString())
                .execute().body();
        //返回结果
        JSONObject responseObj= null;
        // Any failure here, including a missing list field, falls into the catch, which parses the
        // response again only to read errorMessage.
        try {
            responseObj = JSON.parseObject(response);
            List<JSONObject> users=responseObj.getJSONArray("list").toJavaList(JSONObject.class);
            Integer total=responseObj.getInteger("total");
            return new TenantUserResult().setUserList(users).setTotal(total);
        } catch (Exception e) {
            responseObj=JSON.parseObject(response);
            log.error("查询用户失败:{}",response);
            throw new DWBusinessException(responseObj.getString("errorMessage"));
        }
    }

    public JSONArray queryRolesInTenant(){
        // The token comes from AthenaUserLocal.getUser(), so a user must be set there before this
        // is called.
        String token= AthenaUserLocal.getUser().getToken();
        String response = HttpUtil.createGet(iamUrl+ queryRolesInTenant)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", token)
                .body("{}")
                .execute().body();
        //返回结果
        JSONObject responseObj= null;
        try {
            // The reply is read as a bare JSON array, and anything else goes to the catch and is
            // read as an error object.
            return JSON.parseArray(response);
        } catch (Exception e) {
            responseObj=JSON.parseObject(response);
            log.error("查询角色失败:{}",response);
            throw new DWBusinessException(responseObj.getString("errorMessage"));
        }
    }

    /**
     * Logs in through IamService for the tenant and returns the token only when the tenantId in
     * the reply equals the one requested; otherwise it returns null. Any exception from the login
     * call becomes a DWBusinessException.
     */
    public String getIntegrationToken(String tenantId) {
        //iam获取token
        Object login;
        try {
            login = iamService.login(tenantId);
        } catch (Exception e) {
            throw new DWBusinessException("iam接口调用失败");
        }
        //登陆信息
        JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
        String token=null;
        if(StringUtils.equals(tenantId,loginJsonObject.getString("tenantId"))){
            token=loginJsonObject.getString("token");
        }
        return token;
    }

    /**
     * When customerId is null or empty, StrUtil.isEmpty is true and searchType 1 is added;
     * otherwise the body carries only tenantId.
     */
    private void addParamToQueryUser(String token, JSONObject paramJson) {
        String isvCode=getIsvCode(token);
        if (StrUtil.isEmpty(isvCode)){
            paramJson.put("searchType",1);
        }
    }

    /**
     * Posts to the current-tenant endpoint with both auth headers and a JSON content type, then
     * reads tenant.customerId from the reply.
     */
    private String getIsvCode(String token) {
        String tbbServiceUrl=iamUrl+"/api/iam/v2/tenant/current";
        Map<String,String> headers=new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("digi-middleware-auth-user",token);
        headers.put("digi-middleware-auth-app",appToken);
        String response=HttpUtil.createPost(tbbServiceUrl).addHeaders(headers).execute().body();
        JSONObject reponseJson=JSON.parseObject(response);
        return reponseJson.getJSONObject("tenant").getString("customerId");
    }

}
