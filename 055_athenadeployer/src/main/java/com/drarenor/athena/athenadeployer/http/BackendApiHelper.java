/*
 * Turns the remote deployer service's HTTP endpoints, plus two token endpoints on the designer
 * service, into plain Java calls for publishing, version switching, tenant relations and cache
 * resets. Nearly every method follows the same path: it gets the deployer base URL from initEnv,
 * serializes its arguments to JSON with fastjson, sends them with Hutool's HTTP client under the
 * shared timeoutNum, parses the reply into a JSONObject and passes it to parseResponse, which
 * throws BusinessException unless the reply's code is 0. Calls that need a tbb or abi inner token
 * first fetch it synchronously from the designer domain through RestTemplate and put it in the
 * outgoing body. Some methods return the parsed body unchecked or discard the reply entirely, so
 * callers must know which kind they are using. Several methods also write into the parameter
 * objects they are given.
 */
package com.drarenor.athena.athenadeployer.http;

import cn.hutool.core.collection.CollStreamUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.constant.PreLoadData;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.dataView.DataViewViewInfo;
import com.drarenor.athena.athenadeployer.domain.dataView.ViewInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.AdTemplatePublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.Application2CommonRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ApplicationCopyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanMongoParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanNeo4jParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CreateApplicationRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.ExecuteBsonParam;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAddPolicyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athenadeployer.domain.deploy.KmDeploySwitchParam;
import com.drarenor.athena.athenadeployer.domain.deploy.LcdpPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.PublishDataEntryAndModelDataParam;
import com.drarenor.athena.athenadeployer.domain.deploy.PublishSyncDataParam;
import com.drarenor.athena.athenadeployer.domain.deploy.Relation;
import com.drarenor.athena.athenadeployer.domain.deploy.Tenant2NodeRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.WriteData2DbParam;
import com.drarenor.athena.athenadeployer.domain.tenant.TenantUserResult;
import com.drarenor.athena.athenadeployer.dto.deployer.KmDeployCleanApp;
import com.drarenor.athena.athenadeployer.service.deployTask.MessageCenterTask;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Spring component with the default singleton scope, so one instance serves all callers; its
 * fields are set once by injection and never reassigned. Callers should still not reuse a
 * parameter object after passing it to authUser, tbbStatementPublish, abiStatementPublish,
 * publishModel or tbbAuthorize, because those methods add or clear fields on it before sending.
 */
@Component
@Slf4j
public class BackendApiHelper {
    /**
     * Base URL of the designer service. getAbiToken and getTbbToken build their URLs on it, and
     * publishModel, publishModuleRecord and checkIsNeedPublish copy it into their request bodies
     * under the key designerDomain.
     */
    @Value("${designer.domain}")
    private String designerDomain;

    /**
     * Timeout in milliseconds for the Hutool requests, 120000 (two minutes) when the property is
     * absent; Hutool's timeout(int) applies it to both connecting and reading. The RestTemplate
     * calls do not use it, and neither do customDataEntryAndModelDapPublish or
     * judgeModelDrivenEvnVersion, which never call timeout(...).
     */
    @Value("${access.timeout:120000}")
    private Integer timeoutNum;

    /**
     * Used only by getAbiToken, getTbbToken and executeMechanismCompile; every other request in
     * this class goes through Hutool instead.
     */
    @Resource(name = "httpRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Supplies the deployer service domain returned by initEnv and the tbb module whose domain
     * tbbStatementPublish forwards as tbb_uri.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    private PreLoadData preLoadData;
    /**
     * Used only by syncDataViewToDapAndTbb, which calls it once for each non-api data view before
     * the grouped publish.
     */
    @Resource
    private DesignerApiHelper designerApiHelper;

    /**
     * Every deployer-service URL in this class is this domain followed by a path under
     * /athena-deployer-service. The token fetchers build on designerDomain instead, so changing
     * the deployer domain in configuration redirects all calls except those two.
     */
    public String initEnv(String env) {
        //env is unused, always the configured deployer service domain
        return moduleConfig.getDeployerService().getDomain();
    }

    /**
     * Sends the main deploy request and returns the parsed reply without calling parseResponse, so
     * a non-zero code reaches the caller as data instead of an exception. The tbb inner token is
     * fetched first. If that fetch fails, BusinessException is thrown before any deploy POST is
     * sent.
     */
    public JSONObject deploy(String application, String compileVersion, String currentVersion, String deployVersion, Boolean copyOtherApplication, AthenaUser currentUser,String env, List<String> tenantIdList){
        String backendDomain = initEnv(env);
        String deployApiUrl = backendDomain+"/athena-deployer-service/deploy";
        Map<String, Object> param = new HashMap<>();
        param.put("application", application);
        param.put("compileVersion", compileVersion);
        param.put("currentVersion", currentVersion);
        param.put("deployVersion", deployVersion);
        param.put("copyOtherApplication", copyOtherApplication);
        param.put("currentUser",currentUser);
        // Each tenant id becomes a new TenantUser on which only tenantId is set here; for example
        // ["t1","t2"] becomes a list of two TenantUser objects whose tenantIds are t1 and t2, in
        // the same order.
        param.put("tenantUsers", CollStreamUtil.toList(tenantIdList, tenantId -> new TenantUser().setTenantId(tenantId)));
        // A null branch makes getTbbToken ask for the token of branch "develop", so deploy always
        // uses that branch's token.
        param.put("tbbInnerToken", getTbbToken(currentUser.getToken(), null));
        // Hutool returns the body whatever the HTTP status is. A connection failure or timeout
        // surfaces as IORuntimeException from execute(), which this method lets propagate
        // unchanged.
        String response = HttpUtil.createPost(deployApiUrl).body(JSON.toJSONString(param)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        return responseObj;
    }

    /**
     * Sends one POST per tenant, one after another, reusing the same map with tenantId overwritten
     * on each pass. This is sound because the map is serialized to a string before the next put.
     * Replies are discarded and never checked, so a failing tenant does not stop the others, but
     * an IORuntimeException aborts the rest of the loop. An empty tenant list sends nothing.
     */
    public void  monitorChange(List<TenantUser> tenantUsers, String application,String env,String changeType,String beginOrEnd,String version){
        String backendDomain = initEnv(env);
        String deployApiUrl =backendDomain+"/athena-deployer-service/km/monitorChange";
        Map<String, Object> param = new HashMap<>();
        param.put("appCode",application);
        param.put("version",version);
        param.put("type",changeType);
        param.put("objectType","monitorRule");
        param.put("timeOn",beginOrEnd);
        for(TenantUser tenantUser:tenantUsers){
            param.put("tenantId",tenantUser.getTenantId());
            HttpUtil.createPost(deployApiUrl).body(JSON.toJSONString(param)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        }
    }


    /**
     * Sends a GET whose query string carries both versions and returns the parsed reply unchecked,
     * so the caller must inspect code itself.
     */
    public JSONObject addApplicationVersion(String deployVersion,String currentVersion,String env){
        String backendDomain= initEnv(env);
        String addApplicationVersionUrl = backendDomain+"/athena-deployer-service/deploy/addApplicationVersion?deployVersion={}&currentVersion={}";
        // StrUtil.format fills the {} slots in order, without encoding. For example, deployVersion
        // "1.0" and currentVersion "0.9" give "...?deployVersion=1.0&currentVersion=0.9".
        addApplicationVersionUrl = StrUtil.format(addApplicationVersionUrl,deployVersion,currentVersion);
        String response = HttpUtil.createGet(addApplicationVersionUrl).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        return responseObj;
    }

    /**
     * Copies the fields of WriteData2DbParam one by one into a fresh map, adds env, and posts it.
     * The reply is returned without parseResponse, so failure codes are left to the caller.
     */
    public JSONObject writeData2Db(WriteData2DbParam writeData2DbParam,String env){
        String backendDomain = initEnv(env);
        String writeData2DbApiUrl = backendDomain+"/athena-deployer-service/deploy/writeData2Db";
        Map<String, Object> param = new HashMap<>();
        param.put("application", writeData2DbParam.getApplication());
        param.put("compileVersion", writeData2DbParam.getCompileVersion());
        param.put("currentVersion", writeData2DbParam.getCurrentVersion());
        param.put("deployVersion", writeData2DbParam.getDeployVersion());
        param.put("currentUser",writeData2DbParam.getCurrentUser());
        param.put("compiledData",writeData2DbParam.getCompiledData());
        param.put("tenantUsers",writeData2DbParam.getTenantUsers());
        param.put("appToken",writeData2DbParam.getAppToken());
        param.put("pageDesignList",writeData2DbParam.getPageDesignList());
        param.put("env",env);
        String response = HttpUtil.createPost(writeData2DbApiUrl).body(JSON.toJSONString(param)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        return responseObj;
    }
    /**
     * Sends the same body as writeData2Db, plus a tbb inner token, to the addReportPolicy
     * endpoint; the reply is again returned unchecked.
     */
    public JSONObject addReportPolicy(WriteData2DbParam writeData2DbParam,String env){
        String backendDomain = initEnv(env);
        String writeData2DbApiUrl = backendDomain+"/athena-deployer-service/deploy/addReportPolicy";
        Map<String, Object> param = new HashMap<>();
        param.put("application", writeData2DbParam.getApplication());
        param.put("compileVersion", writeData2DbParam.getCompileVersion());
        param.put("currentVersion", writeData2DbParam.getCurrentVersion());
        param.put("deployVersion", writeData2DbParam.getDeployVersion());
        param.put("currentUser",writeData2DbParam.getCurrentUser());
        param.put("compiledData",writeData2DbParam.getCompiledData());
        param.put("tenantUsers",writeData2DbParam.getTenantUsers());
        param.put("appToken",writeData2DbParam.getAppToken());
        param.put("pageDesignList",writeData2DbParam.getPageDesignList());
        param.put("env",env);
        // getCurrentUser() and getCompiledData() must be non-null here. A compiledData without a
        // "branch" key yields null, which getTbbToken turns into "develop".
        param.put("tbbInnerToken", getTbbToken(writeData2DbParam.getCurrentUser().getToken(), writeData2DbParam.getCompiledData().getString("branch")));
        String response = HttpUtil.createPost(writeData2DbApiUrl).body(JSON.toJSONString(param)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        return responseObj;
    }

    /**
     * Fills the placeholders in order with oldVersion then newVersion; for example "1" and "2"
     * give "?oldVersion=1&newVersion=2". The reply is not checked.
     */
    public JSONObject updateDataVersion(String oldVersion,String newVersion,String env){
        String backendDomain = initEnv(env);
        String updateDataVersionApiUrl = backendDomain+"/athena-deployer-service/deploy/updateDataVersion?oldVersion={}&newVersion={}";
        updateDataVersionApiUrl = StrUtil.format(updateDataVersionApiUrl,oldVersion,newVersion);
        String response = HttpUtil.createGet(updateDataVersionApiUrl).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        return responseObj;
    }

    /**
     * Posts the tenant list, version, application and commonApp flag. Unlike the methods above, it
     * calls parseResponse, so only a reply with code 0 is returned and any other reply is thrown
     * as BusinessException carrying the whole reply JSON.
     */
    public JSONObject switchVersion(List<String> tenantIdList,String application,String version,String env,Boolean commonApp){
        String backendDomain = initEnv(env);
        String switchVersionApiUrl = backendDomain+"/athena-deployer-service/deploy/switchVersion";
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIdList",tenantIdList);
        param.put("version",version);
        param.put("application",application);
        param.put("commonApp",commonApp);
        String response = HttpUtil.createPost(switchVersionApiUrl).body(JSON.toJSONString(param)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj;
    }

    /**
     * Posts the copy parameters as they are and returns nothing, so success shows only as the
     * absence of an exception.
     */
    public void copyApplication(ApplicationCopyParam applicationCopyParam,String env){
        String backendDomain = initEnv(env);
        String copyApiUrl = backendDomain+"/athena-deployer-service/application/copy";
        String response = HttpUtil.createPost(copyApiUrl).header("Content-Type", "application/json").body(JSON.toJSONString(applicationCopyParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Wraps the single application in a one-element applicationList; for example "appA" is sent as
     * ["appA"], together with the old and new versions.
     */
    public JSONObject updateApplicationVersion(String application,String oldVersion,String newVersion,String env){
        String backendDomain = initEnv(env);
        String updateDataVersionApiUrl = backendDomain+"/athena-deployer-service/application/updateVersion";
        JSONObject param=new JSONObject();
        param.put("applicationList",ListUtil.toList(application));
        param.put("oldVersion",oldVersion);
        param.put("newVersion",newVersion);
        String response = HttpUtil.createPost(updateDataVersionApiUrl).header("Content-Type", "application/json").body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj;
    }

    /**
     * Sends the version pair, tenant ids and publishDbMongoData exactly as given and returns the
     * checked reply's data array as Cql objects.
     */
    public List<Cql> getUpdateAppDataVersionCqlList(String application,String oldVersion,String newVersion,List<String> tenantIdList,String env,List<JSONObject> publishDbMongoData){
        String backendDomain = initEnv(env);
        String updateDataVersionApiUrl = backendDomain+"/athena-deployer-service/application/getUpdateVersionCqlList";
        JSONObject param=new JSONObject();
        param.put("application",application);
        param.put("oldVersion",oldVersion);
        param.put("newVersion",newVersion);
        param.put("tenantIdList",tenantIdList);
        param.put("publishDbMongoData",publishDbMongoData);
        String response = HttpUtil.createPost(updateDataVersionApiUrl).header("Content-Type", "application/json").body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        // toJavaList maps each element of the data array onto a Cql bean. The checked reply must
        // contain a "data" array for this step to succeed.
        List<Cql> cqlList = responseObj.getJSONArray("data").toJavaList(Cql.class);
        return cqlList;
    }

    /**
     * Always updates the fixed pair "common" and "espCommon" rather than a caller-supplied list;
     * getUpdateCommonDataVersionCqlList below sends the same pair.
     */
    public JSONObject updateCommonVersion(String oldVersion,String newVersion,String env){
        String backendDomain = initEnv(env);
        String updateDataVersionApiUrl = backendDomain+"/athena-deployer-service/commonData/updateVersion";
        JSONObject param=new JSONObject();
        param.put("applicationList", ListUtil.toList("common", "espCommon"));
        param.put("oldVersion",oldVersion);
        param.put("newVersion",newVersion);
        String response = HttpUtil.createPost(updateDataVersionApiUrl).header("Content-Type", "application/json").body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj;
    }
    /**
     * Sends the same fixed application pair and versions as updateCommonVersion, but to the
     * getUpdateVersionCqlList path, and returns the data array as Cql objects.
     */
    public List<Cql> getUpdateCommonDataVersionCqlList(String oldVersion,String newVersion,String env){
        String backendDomain = initEnv(env);
        String updateDataVersionApiUrl = backendDomain+"/athena-deployer-service/commonData/getUpdateVersionCqlList";
        JSONObject param=new JSONObject();
        param.put("applicationList",ListUtil.toList("common","espCommon"));
        param.put("oldVersion",oldVersion);
        param.put("newVersion",newVersion);
        String response = HttpUtil.createPost(updateDataVersionApiUrl).header("Content-Type", "application/json").body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        List<Cql> cqlList = responseObj.getJSONArray("data").toJavaList(Cql.class);
        return cqlList;
    }

    /**
     * Returns the checked reply's data array mapped to Relation objects;
     * findSpecialApplication2CommonRelations below differs only in its endpoint path.
     */
    public List<Relation> findApplication2CommonRelations(Application2CommonRelationParam findApplication2CommonParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/findApplication2CommonRelations";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(findApplication2CommonParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        List<Relation> application2CommonRelations = responseObj.getJSONArray("data").toJavaList(Relation.class);
        return application2CommonRelations;
    }
    /**
     * Uses the same parameter type and reply handling as findApplication2CommonRelations, against
     * the findSpecialApplication2CommonRelations path.
     */
    public List<Relation> findSpecialApplication2CommonRelations(Application2CommonRelationParam findApplication2CommonParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/findSpecialApplication2CommonRelations";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(findApplication2CommonParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        List<Relation> application2CommonRelations = responseObj.getJSONArray("data").toJavaList(Relation.class);
        return application2CommonRelations;
    }

    /**
     * Deletion returns nothing; a non-zero code surfaces only as BusinessException from
     * parseResponse.
     */
    public void deleteApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/deleteApplication2CommonRelations";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(application2CommonRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }
    public void deleteSpecialApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/deleteSpecialApplication2CommonRelations";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(application2CommonRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the relation parameters and checks the reply. getCqlByRelation below takes the same
     * parameter type but returns Cql objects instead.
     */
    public void createApplication2CommonRelation(CreateApplicationRelationParam createApplicationRelationParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/application/createApplication2CommonRelation";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(createApplicationRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the tenant ids, version and application in one request; the remote side handles the
     * whole tenant list at once.
     */
    public void createAllTenantEntityAndCommonRelation(List<String> tenantIdList,String application,String version, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/createAllTenantEntityAndCommonRelation";
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIdList",tenantIdList);
        param.put("version",version);
        param.put("application",application);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(param)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Returns the data array of the checked reply mapped to Cql objects, built from the same kind
     * of parameter that createApplication2CommonRelation sends.
     */
    public List<Cql> getCqlByRelation(CreateApplicationRelationParam createApplicationRelationParam, String env){
        String backendDomain = initEnv(env);
        String url= backendDomain+"/athena-deployer-service/application/getCqlByRelation";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(createApplicationRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        List<Cql> cqlList = responseObj.getJSONArray("data").toJavaList(Cql.class);
        return cqlList;
    }

    /**
     * Posts the Cql list itself as a top-level JSON array. executeCql uses the same endpoint and
     * differs only in turning IORuntimeException into a BusinessException that names the endpoint.
     */
    public void transExecute(List<Cql> cqlList, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/executeCqlTrans";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(cqlList)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the whole Tenant2NodeRelationParam. This and the next three methods share that
     * parameter type and differ only in endpoint path and in whether a result is returned.
     */
    public void createTenantAndApplicationRelation(Tenant2NodeRelationParam tenant2NodeRelationParam, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/createTenantAndApplicationRelation";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(tenant2NodeRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject jsonObject = JSON.parseObject(response);
        this.parseResponse(jsonObject);
    }

    public void createAllAuthTenantAndApplicationRelation(Tenant2NodeRelationParam tenant2NodeRelationParam, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/createAllAuthTenantAndApplicationRelation";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(tenant2NodeRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject jsonObject = JSON.parseObject(response);
        this.parseResponse(jsonObject);
    }

    /**
     * Returns the tenant ids from the checked reply's data array, each element converted to a
     * String.
     */
    public List<String> getAuthAppTenantIdList(Tenant2NodeRelationParam tenant2NodeRelationParam, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/getAuthAppTenantIdList";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(tenant2NodeRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        List<String> authAppTenantIdList = responseObj.getJSONArray("data").toJavaList(String.class);
        return authAppTenantIdList;
    }

    public void createTenantAndCommonRelation(Tenant2NodeRelationParam tenant2NodeRelationParam, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/createTenantAndCommonRelation";
        String response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(tenant2NodeRelationParam)).timeout(timeoutNum).execute().body();
        JSONObject jsonObject = JSON.parseObject(response);
        this.parseResponse(jsonObject);
    }

    /**
     * The version becomes the final path segment without URL encoding; for example "1.0" gives
     * .../createAllTenantAndCommonRelation/1.0, sent as a GET.
     */
    public void createAllTenantAndCommonRelation(String version, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/createAllTenantAndCommonRelation/"+version;
        String response = HttpUtil.createGet(url).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject jsonObject = JSON.parseObject(response);
        this.parseResponse(jsonObject);
    }

    /**
     * The token travels in the auth-user header. Only IORuntimeException, meaning a timeout or
     * connection failure, becomes a BusinessException naming the endpoint; a non-zero code is
     * thrown later by parseResponse with the full reply.
     */
    public JSONObject authUser(DeployParamV2 deployParamV2,String token, String env){
        String backendDomain = initEnv(env);
        String authApiUrl = backendDomain+"/athena-deployer-service/tenant/authTenantUser";
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", token);
        String response;
        try{
            List<ApplicationData> applicationDataList = deployParamV2.getApplicationDataList();
            // Sets each entry's appId to its application value, changing the caller's objects, so
            // the serialized body's appId matches application; for example application "appA"
            // yields appId "appA". getApplicationDataList() must be non-null.
            for (ApplicationData applicationData : applicationDataList) {
                applicationData.setAppId(applicationData.getApplication());
            }
            response = HttpUtil.createPost(authApiUrl).body(JSON.toJSONString(deployParamV2))
                .addHeaders(header).timeout(timeoutNum).execute().body();
        }catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/authTenantUser 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj;
    }

    /**
     * Both the env and the auth-user token come from the parameter object itself rather than from
     * separate arguments, and the whole object is serialized as the body.
     */
    public void updateGmcMoudle(GmcUpdateParam gmcUpdateParam) {
        String env = gmcUpdateParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/tenant/updateGmcMoudle";
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", gmcUpdateParam.getToken());
        String response;
        try {
            response = HttpUtil.createPost(url).addHeaders(header).body(JSON.toJSONString(gmcUpdateParam))
                .timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/updateGmcMoudle 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Follows the same steps as updateGmcMoudle, reading env and token from the parameter, but
     * posts to the updateCommonGmcModule path.
     */
    public void updateCommonGmcMoudle(GmcUpdateParam gmcUpdateParam) {
        String env = gmcUpdateParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/tenant/updateCommonGmcModule";
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", gmcUpdateParam.getToken());
        String response;
        try {
            response = HttpUtil.createPost(url).addHeaders(header).body(JSON.toJSONString(gmcUpdateParam))
                    .timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/updateGmcMoudle 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * tenantId is appended to the query without encoding, and the full URL is logged before
     * sending. The reply is returned unchecked, so a non-zero code comes back as data.
     */
    public JSONObject allTenant(String token,String tenantId, String env) {
        String backendDomain = initEnv(env);
        String allTenantApiUrl = backendDomain+"/athena-deployer-service/tenant/allTenant?tenantId="+tenantId;
        log.info("allTenantApiUrl:{}",allTenantApiUrl);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", token);
        String response = HttpUtil.createGet(allTenantApiUrl).addHeaders(header).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        return responseObj;
    }

    /**
     * Placeholders are filled in order tenantId, pageSize, pageNum; for example tenant "t1", 50
     * and 1 give "?tenantId=t1&pageSize=50&pageNum=1". The body is mapped straight to
     * TenantUserResult with no code check.
     */
    public TenantUserResult allUserInTenant(String tenantId,String token,Integer pageSize,Integer pageNum,String env){
        String backendDomain = initEnv(env);
        String allUserApiUrl = backendDomain+"/athena-deployer-service/tenant/allUserInTenant?tenantId={}&pageSize={}&pageNum={}";
        allUserApiUrl = StrUtil.format(allUserApiUrl,tenantId,pageSize,pageNum);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", token);
        String response = HttpUtil.createGet(allUserApiUrl).addHeaders(header).timeout(timeoutNum).execute().body();
        return JSON.parseObject(response, TenantUserResult.class);
    }

    /**
     * The reply is read as bare text. Boolean.parseBoolean returns true only for "true" in any
     * letter case, so a JSON-wrapped reply, an error page or an empty body all read as false. Any
     * exception, including IO failure, is logged and rethrown wrapped in BusinessException.
     */
    public boolean currentUserExistInTenant(String userId, String tenantId,String token,String env) {
        String backendDomain = initEnv(env);
        String userExistApiUrl = backendDomain + "/athena-deployer-service/tenant/currentUserExistInTenant?userId={}&tenantId={}";
        userExistApiUrl = StrUtil.format(userExistApiUrl, userId, tenantId);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", token);
        try {
            String response = HttpUtil.createGet(userExistApiUrl).addHeaders(header).timeout(timeoutNum).execute().body();
            return Boolean.parseBoolean(response);
        } catch (Exception e) {
            log.error("查询当前用户是否在指定租户用户列表失败:", e);
            throw new BusinessException(e);
        }
    }

    /**
     * Shared success check for most calls here: it passes only when code is present and equals 0,
     * so a reply without code counts as failure. The exception message is the reply serialized
     * back; for example {"code":-1,"msg":"x"} throws with that exact JSON text. The argument must
     * be non-null.
     */
    public void parseResponse(JSONObject res){
        Integer code = res.getInteger("code");
        if (code != null && code == 0){
            return;
        }else {
            throw new BusinessException(JSON.toJSONString(res));
        }
    }

    /**
     * Reads env from jsonObject and writes tbbInnerToken, branch and, when configured, tbb_uri
     * into the caller's object before posting it whole. The token is fetched first, so a token
     * failure means nothing is posted.
     */
    public void tbbStatementPublish(JSONObject jsonObject,String branch, String token) {
        String env = jsonObject.getString("env");
        String backendDomain = initEnv(env);
        String tbbInnerToken = getTbbToken(token,branch);
        jsonObject.put("tbbInnerToken",tbbInnerToken);
        jsonObject.put("branch",branch);
        ModuleConfig.Module tbb = this.moduleConfig.getTbb();
        // isNoneBlank with one argument behaves like isNotBlank; when the tbb module is absent or
        // its domain blank, the tbb_uri key is simply not added.
        if (null != tbb && StringUtils.isNoneBlank(tbb.getDomain())) {
            jsonObject.put("tbb_uri",tbb.getDomain());
        }
        assert tbb != null;
        log.info("tbb_uri:{}",tbb.getDomain());

        String tbbStatementPublishApiUrl = backendDomain+"/athena-deployer-service/deploy/tbbStatementPublish";
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", token);
        String response = HttpUtil.createPost(tbbStatementPublishApiUrl).addHeaders(header).body(jsonObject.toJSONString()).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Fetches the abi inner token before anything else and stores it in the caller's jsonObject;
     * unlike tbbStatementPublish, env comes in as an argument instead of from the object.
     */
    public void abiStatementPublish(JSONObject jsonObject, String token,String env) {
        String backendDomain = initEnv(env);
        String abiInnerToken = getAbiToken(token);

        log.info("getAbiToken done");
        jsonObject.put("abiInnerToken",abiInnerToken);

        String abiStatementPublishApiUrl = backendDomain+"/athena-deployer-service/deploy/abiStatementPublish";
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-user", token);
        String response = HttpUtil.createPost(abiStatementPublishApiUrl).addHeaders(header).body(jsonObject.toJSONString()).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * tenantId is appended as the last path segment, and the GET carries no auth header; the reply
     * is checked with parseResponse.
     */
    public void kmCacheReset(String env, String tenantId) {
        String backendDomain = initEnv(env);
        String allTenantApiUrl = backendDomain+"/athena-deployer-service/deploy/kmCacheReset/"+tenantId;
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        String response = HttpUtil.createGet(allTenantApiUrl).addHeaders(header).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * The path order is appCode/tenantId/version, unlike the parameter order; for example appCode
     * "a", version "v1" and tenantId "t" give .../kmUpdateAppComponentList/a/t/v1.
     */
    public void kmUpdateAppComponentList(String env, String appCode, String version , String tenantId) {
        String backendDomain = initEnv(env);
        String allTenantApiUrl = backendDomain+"/athena-deployer-service/deploy/kmUpdateAppComponentList/"+appCode+"/"+tenantId+"/"+version;
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        String response = HttpUtil.createGet(allTenantApiUrl).addHeaders(header).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Takes no input besides env; the GET has no body and only the checked reply tells whether the
     * reset succeeded.
     */
    public void atmcCacheReset(String env) {
        String backendDomain = initEnv(env);
        String allTenantApiUrl = backendDomain+"/athena-deployer-service/deploy/atmcCacheReset";
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        String response = HttpUtil.createGet(allTenantApiUrl).addHeaders(header).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * deployVersion is appended to the query string without encoding, and the reply is checked
     * with parseResponse.
     */
    public void syncEspMetaData(String deployVersion, String env) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/syncEspMetaData"+"?deployVersion="+deployVersion;
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        String response = HttpUtil.createGet(url).addHeaders(header).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * A POST with no body and tenantId in the query string. getString returns the data value as
     * text, so a non-string data value comes back as its JSON form.
     */
    public String getIsvCode(String tenantId, String env) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/iam/getIsvCode"+"?tenantId="+tenantId;
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        String response = HttpUtil.createPost(url).addHeaders(header).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.getString("data");
    }

    /**
     * Adds the Constant.ROUTER_KEY header set to the current user's tenantId, so getCurrentUser()
     * must be non-null. The checked reply is returned to the caller.
     */
    public JSONObject customPublish(CustomPublishParam customPublishParam) {
        String backendDomain = initEnv(customPublishParam.getEnv());
        String writeData2DbApiUrl = backendDomain + "/athena-deployer-service/deploy/customPublish";
        String response = HttpUtil.createPost(writeData2DbApiUrl).body(JSON.toJSONString(customPublishParam))
                .header("Content-Type", "application/json").header(Constant.ROUTER_KEY, customPublishParam.getCurrentUser().getTenantId())
                .timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj;
    }

    /**
     * The parameter is posted unchanged; IORuntimeException becomes a BusinessException naming the
     * endpoint, and a non-zero code is thrown by parseResponse.
     */
    public void lcdpPublish(LcdpPublishParam lcdpPublishParam) {
        String env = lcdpPublishParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/lcdp/publish";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(lcdpPublishParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/lcdp/publish 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts to the publishV2 path; the rest follows lcdpPublish, with IO failures converted and
     * codes checked.
     */
    public void adTemplatePublish(AdTemplatePublishParam adTemplatePublishParam) {
        String env = adTemplatePublishParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/adTemplate/publishV2";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(adTemplatePublishParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/adTemplate/publish 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Env is read from the parameter, which is then posted whole to the iamAddPolicy path.
     */
    public void iamAddPolicy(IamAddPolicyParam iamAddPolicyParam) {
        String env = iamAddPolicyParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/iam/iamAddPolicy";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(iamAddPolicyParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/iam/iamAddPolicy 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Same steps as iamAddPolicy, against the commonIamAddPolicy path.
     */
    public void commonIamAddPolicy(IamAddPolicyParam iamAddPolicyParam) {
        String env = iamAddPolicyParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/iam/commonIamAddPolicy";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                    .body(JSON.toJSONString(iamAddPolicyParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/iam/iamAddPolicy 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * env, application, token and tenantId are concatenated into the query in that order without
     * URL encoding, while the statement ids form the body as a JSON array.
     */
    public void syncAbi(String env, List<String> statementIds, String application, String token, String tenantId) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/statement/syncAbi" +
            "?env="+env+"&application="+application+"&token="+token+"&tenantId="+tenantId;
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(statementIds)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/statement/syncAbi 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Env comes from the parameter object, which is posted whole; IO failures and non-zero codes
     * both end in BusinessException.
     */
    public void iamAssignmentAuthorize(IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam) {
        String env = iamAssignmentAuthorizeParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/iam/iamAssignmentAuthorize";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(iamAssignmentAuthorizeParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/iam/iamAssignmentAuthorize 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Same steps as iamAssignmentAuthorize, against the commonIamAssignmentAuthorize path.
     */
    public void commonIamAssignmentAuthorize(IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam) {
        String env = iamAssignmentAuthorizeParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/iam/commonIamAssignmentAuthorize";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                    .body(JSON.toJSONString(iamAssignmentAuthorizeParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/iam/iamAssignmentAuthorize 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * The env is read first to pick the domain and then cleared on the caller's object. fastjson
     * skips null fields by default, so env is left out of the body, and after the call the
     * caller's parameter no longer holds its env.
     */
    public void tbbAuthorize(LcdpPublishParam lcdpPublishParam) {
        String env = lcdpPublishParam.getEnv();
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/lcdp/tbbAuthorize";
        String response;
        try {
            lcdpPublishParam.setEnv(null);
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(lcdpPublishParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/lcdp/tbbAuthorize 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Shares the executeCqlTrans endpoint with transExecute but converts IORuntimeException into a
     * BusinessException naming the endpoint.
     */
    public void executeCql(List<Cql> cqlList, String env){
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/executeCqlTrans";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(cqlList)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/executeCqlTrans 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the ExecuteBsonParam whole; failures surface as BusinessException either from the IO
     * catch or from parseResponse.
     */
    public void executeBson(ExecuteBsonParam executeBsonParam, String env) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/executeBson";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(executeBsonParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/executeBson 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the CleanMongoParam whole to the cleanMongoData path and checks the reply.
     */
    public void cleanMongoData(CleanMongoParam cleanMongoParam, String env) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/cleanMongoData";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(cleanMongoParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/cleanMongoData 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the CleanNeo4jParam whole to the cleanNeo4jData path and checks the reply.
     */
    public void cleanNeo4jData(CleanNeo4jParam cleanNeo4jParam, String env) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/cleanNeo4jData";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(cleanNeo4jParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/cleanNeo4jData 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * A POST with no body; application and targetVersion go into the query, filled in that order
     * by StrUtil.format.
     */
    public void modifyDifferenceData(String application, String targetVersion, String env) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/modifyDifferenceData?application={}&version={}";
        url = StrUtil.format(url,application,targetVersion);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/modifyDifferenceData 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Writes designerDomain into the caller's param and serializes it with
     * DisableCircularReferenceDetect, so an object referenced twice is written out in full instead
     * of as fastjson's "$ref" placeholder.
     */
    public void publishModel(String env, JSONObject param) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/pageDesign/publishModel";
        param.put("designerDomain", this.designerDomain);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param, SerializerFeature.DisableCircularReferenceDetect)).timeout(timeoutNum)
                .execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/pageDesign/publishModel 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    public void deleteModel(String env, JSONObject param) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/pageDesign/deleteModel";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/pageDesign/deleteModel 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Returns the checked reply's data array as a JSONArray; it is null when the reply has no data
     * key.
     */
    public JSONArray publishActionMetaData(String env, JSONObject param) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/pageDesign/publishActionMetaData";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/pageDesign/publishActionMetaData 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        JSONArray apiBaseInfos = responseObj.getJSONArray("data");
        return apiBaseInfos;
    }

    public void deleteActionMetaData(String env, JSONObject param) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/pageDesign/deleteActionMetaData";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/pageDesign/deleteActionMetaData 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * A blank body returns null before any parsing. Otherwise the reply is checked and its data
     * object returned, which is also null when data is absent, so callers must handle null from
     * either path.
     */
    public JSONObject queryApiVersionAndStatus(String env, JSONObject param) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/apimgmt/queryApiVersionAndStatus";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/pageDesign/queryApiVersionAndStatus 接口超时");
        }
        if (StringUtils.isBlank(response)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        JSONObject dataObject = responseObj.getJSONObject("data");
        return dataObject;
    }

    /**
     * Posts the param unchanged to the deleteApiMetaData path; IO failures and non-zero codes both
     * become BusinessException.
     */
    public void deleteApiMetaData(String env, JSONObject param) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/pageDesign/deleteApiMetaData";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                    .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/pageDesign/deleteApiMetaData 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the enum key object unchanged and checks the reply.
     */
    public void updateEspActionEnumKey(String env, JSONObject espActionEnumKeyObj) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/action/updateEspActionEnumKey";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(espActionEnumKeyObj)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/action/updateEspActionEnumKey 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts to the publishScDispatcherTemplateV2 path; env is read from the parameter for the
     * domain, and the parameter is then sent whole.
     */
    public void publishScDispatcherTemplate(AdTemplatePublishParam adTemplatePublishParam) {
        String backendDomain = initEnv(adTemplatePublishParam.getEnv());
        String url = backendDomain + "/athena-deployer-service/adTemplate/publishScDispatcherTemplateV2";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(adTemplatePublishParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/adTemplate/publishScDispatcherTemplate 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts to the disableTemplateAllVersionV2 path, with the same handling as
     * publishScDispatcherTemplate.
     */
    public void disableTemplateAllVersion(AdTemplatePublishParam adTemplatePublishParam) {
        String backendDomain = initEnv(adTemplatePublishParam.getEnv());
        String url = backendDomain + "/athena-deployer-service/adTemplate/disableTemplateAllVersionV2";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(adTemplatePublishParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/adTemplate/disableTemplateAllVersion 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Has four distinct outcomes. An IO failure gives BusinessException. A non-200 status throws
     * RuntimeException with the body, which the IORuntimeException catch does not intercept. Code
     * -2 throws BusinessException. Code -1 returns a failed ResultBean.
     */
    public ResultBean<String> incrementSwitchEspAction(String env, String activityId) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/action/incrementEspActionInSwitch/"+activityId;
        String response;
        try {
            HttpResponse httpResponse = HttpUtil.createGet(url).header("Content-Type", "application/json").timeout(timeoutNum).execute();
            // The status is checked by hand because Hutool's execute() does not throw on non-2xx
            // replies.
            if (200 != httpResponse.getStatus()) {
                throw new RuntimeException("/athena-deployer-service/action/incrementEspActionInSwitch 接口失败:"+httpResponse.body());
            }
            response = httpResponse.body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/action/incrementEspActionInSwitch 接口超时");
        }

        JSONObject responseObj = JSON.parseObject(response);
        Integer code = responseObj.getInteger("code");
        if (code.equals(-2)) {
            //系统异常, 直接抛异常
            throw new BusinessException(JSON.toJSONString(responseObj));
        }
        if (code.equals(-1)) {
            //业务数据异常, 返回失败结果
            return ResultBean.fail(-1, JSON.toJSONString(responseObj));
        }
        // Reached for code 0 and for any code other than -1 and -2; for example a reply with code
        // 5 also yields ResultBean.success().
        return ResultBean.success();
    }

    /**
     * Posts the tenant ids, application and commonApp flag in one map; the publish variant below
     * sends the same map without the flag.
     */
    public void modifyTenantRelaWithNotMatchAppDataInSwitch(String env, String application, List<String> tenantIds, Boolean commonApp) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/tenant/modifyTenantRelaWithNotMatchAppDataInSwitch";
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIds",tenantIds);
        param.put("application",application);
        param.put("commonApp",commonApp);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/modifyTenantRelaWithNotMatchAppDataInSwitch 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts tenantIds and application only; IO failures and non-zero codes become
     * BusinessException.
     */
    public void modifyTenantRelaWithNotMatchAppDataInPublish(String env, String application, List<String> tenantIds) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/tenant/modifyTenantRelaWithNotMatchAppDataInPublish";
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIds",tenantIds);
        param.put("application",application);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/modifyTenantRelaWithNotMatchAppDataInPublish 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the tenant ids together with the single tenantVersion applied to all of them.
     */
    public void modifyTenantConfig(String env, List<String> tenantIds, String tenantVersion) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/tenant/modifyTenantConfig";
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIds",tenantIds);
        param.put("tenantVersion",tenantVersion);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json")
                .body(JSON.toJSONString(param)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/modifyTenantConfig 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * The token goes in a header named "token", not in the auth-user header the other methods use.
     * The raw reply is logged as a success before parseResponse checks it, so the log line appears
     * even for a failing code.
     */
    public void publishKitAssign(String env, List<JSONObject> sets, String token, String tenantId) {
        String backendDomain = initEnv(env);
        String compileAndSaveSets = backendDomain+"/athena-deployer-service/deploy/compileAndSaveSets";
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("token", token);
        JSONObject body = new JSONObject();
        body.put("sets",sets);
        body.put("tenantId", tenantId);
        String response = HttpUtil.createPost(compileAndSaveSets).addHeaders(header).body(JSON.toJSONString(body)).timeout(timeoutNum).execute().body();
        log.info("publish to km success response:" + response);
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Fire-and-forget: the reply body is discarded, so only an IO exception from execute() signals
     * failure. operateType is sent under the key sourceType, and modelSchema is added only when
     * non-null.
     */
    public void publishModuleRecord(String targetTenantId, String serviceCode, String env, String application, String code, String operateType, String token, JSONObject modelSchema) {
        String backendDomain = initEnv(env);
        Map<String, Object> request = new HashMap<>();
        request.put("application", application);
        request.put("sourceType", operateType);
        request.put("code", code);
        request.put("targetTenantId", targetTenantId);
        request.put("designerDomain", designerDomain);
        request.put("serviceCode", serviceCode);
        if (modelSchema != null) {
            request.put("modelSchema", modelSchema);
        }
        // 发送POST请求
        Map<String, String> headers = getHeaders(token);
        String apiName = "/athena-deployer-service/modulePublish/record";
        HttpRequest.post(backendDomain + apiName).addHeaders(headers).body(JSON.toJSONString(request)).timeout(timeoutNum).execute().body();
    }

    /**
     * Builds the JSON content type plus the auth-user header carrying the token;
     * publishModuleRecord and checkIsNeedPublish use it.
     */
    private Map<String, String> getHeaders(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("digi-middleware-auth-user", token);
        return headers;
    }

    /**
     * Sends the same identifying fields as publishModuleRecord plus editDate, with operateType
     * under its own key. fastjson writes the Date as epoch milliseconds by default.
     */
    public boolean checkIsNeedPublish(String targetTenantId, String serviceCode, String application, String code, Date editDate, String env, String token, String operateType, JSONObject modelSchema) {
        String backendDomain = initEnv(env);
        Map<String, Object> request = new HashMap<>();
        request.put("application", application);
        request.put("code", code);
        request.put("targetTenantId", targetTenantId);
        request.put("designerDomain", designerDomain);
        request.put("editDate", editDate);
        request.put("serviceCode", serviceCode);
        request.put("operateType", operateType);
        if (modelSchema != null) {
            request.put("modelSchema", modelSchema);
        }

        // 发送POST请求
        Map<String, String> headers = getHeaders(token);
        String apiName = "/athena-deployer-service/modulePublish/checkIsNeedPublish";
        String response = HttpRequest.post(backendDomain + apiName).addHeaders(headers).body(JSON.toJSONString(request)).timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        // getBoolean converts the data value to Boolean, which is then unboxed, so the checked
        // reply must carry a data value.
        return responseObj.getBoolean("data");
    }

    /**
     * Returns the checked reply's data as a string; IO failures become a BusinessException naming
     * the endpoint.
     */
    public String deployAppDataByKm(String env, KmDeploySwitchParam kmDeploySwitchParam){
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/deployAppDataByKm";
        String response;
        try {
            response = HttpUtil.createPost(url)
                    .header("Content-Type", "application/json")
                    .body(JSON.toJSONString(kmDeploySwitchParam))
                    .timeout(timeoutNum)
                    .execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/deployAppDataByKm 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.getString("data");
    }

    /**
     * Follows deployAppDataByKm exactly but against the switchAppDataByKm path.
     */
    public String switchAppDataByKm(String env, KmDeploySwitchParam kmDeploySwitchParam) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/switchAppDataByKm";
        String response;
        try {
            response = HttpUtil.createPost(url)
                    .header("Content-Type", "application/json")
                    .body(JSON.toJSONString(kmDeploySwitchParam))
                    .timeout(timeoutNum)
                    .execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/switchAppDataByKm 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.getString("data");
    }

    /**
     * Returns the raw data value as Object, whatever JSON type the service sent, so the caller
     * must cast it.
     */
    public Object processLogsByKm(String env, KmDeploySwitchParam kmDeploySwitchParam) {
        String backendDomain = initEnv(env);
        String url = backendDomain + "/athena-deployer-service/deploy/processLogsByKm";
        String response;
        try {
            response = HttpUtil.createPost(url)
                    .header("Content-Type", "application/json")
                    .body(JSON.toJSONString(kmDeploySwitchParam))
                    .timeout(timeoutNum)
                    .execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/processLogsByKm 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.get("data");
    }

    /**
     * Posts the CustomPublishParam whole; unlike customPublish it sets no router header and
     * returns nothing.
     */
    public void customDataViewPublish(CustomPublishParam customPublishParam) {
        String backendDomain = initEnv(customPublishParam.getEnv());
        String writeData2DbApiUrl = backendDomain + "/athena-deployer-service/deploy/customDataViewPublish";
        String response = HttpUtil.createPost(writeData2DbApiUrl).body(JSON.toJSONString(customPublishParam))
                .header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }


    /**
     * Publishes data views in two passes. The first pass syncs each non-api view through
     * designerApiHelper and groups the views by productCode. The second pass sends one batch
     * request per group.
     */
    public void syncDataViewToDapAndTbb(CustomPublishParam customPublishParam,List<JSONObject> dataViewList, String branch) {
        log.info("begin syncdataViewToDap");
        Map<String, List<JSONObject>> dataViewMap = new HashMap<>();
        // Overwritten by every element, including api-typed ones skipped below, so all groups are
        // published with the appToken of the last element in dataViewList.
        String appToken = "";
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        for (JSONObject dataViewJSONObject : dataViewList) {
            JSONObject dataViewJsonObject = dataViewJSONObject.getJSONObject("dataView");
            appToken = dataViewJSONObject.getString("appToken");
            // type and productCode come from the nested dataView object, while the code passed to
            // syncTbbNeedBranch comes from the outer element.
            String type = dataViewJsonObject.getString("type");
            String dataViewCode = dataViewJSONObject.getString("code");
            // Only a type equal to "api" is skipped; a blank or missing type is processed like any
            // other view.
            if (StringUtils.isNotBlank(type)) {
                if (type.equals("api")) {
                    continue;
                }
            }
            String productCode = dataViewJsonObject.getString("productCode");
            // Called once per non-api view, before any grouped publish and outside any try, so an
            // exception here ends the method before any group is published.
            designerApiHelper.syncTbbNeedBranch(customPublishParam.getApplication(), "view",dataViewCode,productCode,currentUser.getToken(), branch);

            // Groups by productCode, and a null productCode is allowed as a HashMap key and forms
            // its own group; for example views v1(A), v2(A) and v3(B) give A:[v1,v2] and B:[v3].
            if (dataViewMap.containsKey(productCode)) {
                List<JSONObject> jsonObjects = dataViewMap.get(productCode);
                jsonObjects.add(dataViewJsonObject);
                dataViewMap.put(productCode, jsonObjects);
            } else {
                List<JSONObject> dataViewObjectList = new ArrayList<>();
                dataViewObjectList.add(dataViewJsonObject);
                dataViewMap.put(productCode, dataViewObjectList);
            }
        }
        // One request per productCode group, with the productCode sent as serviceCode; HashMap
        // iteration gives no fixed order between groups.
        for (Map.Entry<String, List<JSONObject>> entry : dataViewMap.entrySet()) {
            String serviceCode = entry.getKey();
            List<JSONObject> dataViewJsonObjectList = entry.getValue();
            PublishSyncDataParam publishSyncDataParam = new PublishSyncDataParam();
            Map<String, Object> dataViewApiRequestMap = new HashMap<>();
            dataViewApiRequestMap.put("publishFlag", "batch");
            dataViewApiRequestMap.put("application", customPublishParam.getApplication());
            List<ViewInfo> viewInfos = new ArrayList<>();
            // Each view becomes a ViewInfo with code, application and modelId, wrapping a
            // DataViewViewInfo that copies code, orderList, queryConditions, returnFields and
            // tables from the same nested object.
            for (JSONObject dataViewJSONObject : dataViewJsonObjectList) {
                ViewInfo viewInfo = new ViewInfo();
                viewInfo.setCode(dataViewJSONObject.getString("code"));
                viewInfo.setApplication(dataViewJSONObject.getString("application"));
                viewInfo.setModelId(dataViewJSONObject.getString("modelId"));
                DataViewViewInfo dataViewViewInfo = new DataViewViewInfo();
                dataViewViewInfo.setCode(dataViewJSONObject.getString("code"));
                dataViewViewInfo.setOrderList(dataViewJSONObject.getJSONArray("orderList"));
                dataViewViewInfo.setQueryConditions(dataViewJSONObject.getJSONArray("queryConditions"));
                dataViewViewInfo.setReturnFields(dataViewJSONObject.getJSONObject("returnFields"));
                dataViewViewInfo.setTables(dataViewJSONObject.getJSONArray("tables"));
                viewInfo.setDataView(dataViewViewInfo);
                viewInfos.add(viewInfo);
            }
            dataViewApiRequestMap.put("viewInfos", viewInfos);
            publishSyncDataParam.setDataViewMap(dataViewApiRequestMap);
            publishSyncDataParam.setServiceCode(serviceCode);
            publishSyncDataParam.setAppToken(appToken);
            publishSyncDataParam.setTenantId(customPublishParam.getCurrentUser().getTenantId());
            // A failure in one group is only logged by its message and swallowed, so the remaining
            // groups still publish and the caller is never told.
            try {
                customDataViewDapPublish(publishSyncDataParam,customPublishParam);
            }catch (Exception exception){
                log.error("sysc dataView have exception ={}",exception.getMessage());
            }

        }

    }
    /**
     * Domain comes from customPublishParam's env, and the body is the PublishSyncDataParam for a
     * single productCode group.
     */
    public void customDataViewDapPublish(PublishSyncDataParam publishSyncDataParam,CustomPublishParam customPublishParam) {
        String backendDomain = initEnv(customPublishParam.getEnv());
        String writeData2DbApiUrl = backendDomain + "/athena-deployer-service/publish/sync/syncDataViewToLcdpDataView";
        String response = HttpUtil.createPost(writeData2DbApiUrl).body(JSON.toJSONString(publishSyncDataParam))
                .header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Posts the CustomPublishParam whole to the customProcessPublish path and checks the reply.
     */
    public void customProcessPublish(CustomPublishParam customPublishParam) {
        String backendDomain = initEnv(customPublishParam.getEnv());
        String writeData2DbApiUrl = backendDomain + "/athena-deployer-service/deploy/customProcessPublish";
        String response = HttpUtil.createPost(writeData2DbApiUrl).body(JSON.toJSONString(customPublishParam))
                .header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * tenantId is the last path segment; returns the raw data value of the checked reply.
     */
    public Object queryTenantVersion(String tenantId,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/tenantVersion/"+tenantId;
        String response;
        try {
            response = HttpUtil.createGet(url).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/tenantVersion 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.get("data");
    }

    /**
     * appCode is the last path segment; returns the raw data value of the checked reply.
     */
    public Object queryAppRelatenantVersion(String appCode,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/appRelatenantVersion/"+appCode;
        String response;
        try {
            response = HttpUtil.createGet(url).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/appRelatenantVersion 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.get("data");
    }

    /**
     * Posts the tenant ids as a top-level JSON array and returns the raw data value.
     */
    public Object queryCurTenantVersion(List<String> tenantIds,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/curTenantVersion";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(tenantIds)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/curTenantVersion 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.get("data");
    }

    /**
     * tenantVersionMap is passed through as an untyped Object and serialized however fastjson
     * serializes its runtime type.
     */
    public void mergeRelationBetweenTenantAndAppInVersionChange(List<String> tenantIdList, String env,String appCode,String targetVersion,Object tenantVersionMap){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/mergeRelationBetweenTenantAndAppInVersionChange";
        Map<String, Object> body = new HashMap<>();
        body.put("application", appCode);
        body.put("tenantIds", tenantIdList);
        body.put("targetVersion", targetVersion);
        body.put("tenantVersionMap", tenantVersionMap);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(body)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/mergeRelationBetweenTenantAndAppInVersionChange 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    public List<Relation> findApp2OtherAppRelations(Application2CommonRelationParam findApplication2CommonParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/findApp2OtherAppRelations";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(findApplication2CommonParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/commonData/findApp2OtherAppRelations 接口超时");
        }
        // Any failure here, including parseResponse's own BusinessException or a missing data
        // array, is replaced by a new BusinessException carrying the raw body. The original
        // exception is not attached as its cause.
        try{
            JSONObject responseObj = JSON.parseObject(response);
            this.parseResponse(responseObj);
            List<Relation> application2CommonRelations = responseObj.getJSONArray("data").toJavaList(Relation.class);
            return application2CommonRelations;
        }catch(Exception e){
            throw new BusinessException("解析findApp2OtherAppRelations接口返回数据有误，返回数据："+ response);
        }

    }

    /**
     * Same two-stage error handling as findApp2OtherAppRelations, against the special common-app
     * path.
     */
    public List<Relation> findSpecialApp2OtherCommonAppRelations(Application2CommonRelationParam findApplication2CommonParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/findSpecialApp2OtherCommonAppRelations";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(findApplication2CommonParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/commonData/findSpecialApp2OtherCommonAppRelations 接口超时");
        }
        try{
            JSONObject responseObj = JSON.parseObject(response);
            this.parseResponse(responseObj);
            List<Relation> application2CommonRelations = responseObj.getJSONArray("data").toJavaList(Relation.class);
            return application2CommonRelations;
        }catch(Exception e){
            throw new BusinessException("解析findSpecialApp2OtherCommonAppRelations接口返回数据有误，返回数据："+ response);
        }
    }

    /**
     * Posts application, appVersion and tenantVersion; any parse or code failure is rethrown with
     * the raw body as the message.
     */
    public void mergeCommonAppRelaWithVirtualTenant(String application,String appVersion,String tenantVersion,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/mergeCommonAppRelaWithVirtualTenant";
        Map<String, Object> body = new HashMap<>();
        body.put("application", application);
        body.put("appVersion", appVersion);
        body.put("tenantVersion", tenantVersion);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(body)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/mergeCommonAppRelaWithVirtualTenant 接口超时");
        }
        try{
            JSONObject responseObj = JSON.parseObject(response);
            this.parseResponse(responseObj);
        }catch(Exception e){
            throw new BusinessException("解析mergeCommonAppRelaWithVirtualTenant接口返回数据有误，返回数据："+ response);
        }
    }

    /**
     * Mirror of mergeCommonAppRelaWithVirtualTenant with the same body shape, against the delete
     * path.
     */
    public void deleteCommonAppRelaWithVirtualTenant(String application,String appVersion,String tenantVersion,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/deleteCommonAppRelaWithVirtualTenant";
        Map<String, Object> body = new HashMap<>();
        body.put("application", application);
        body.put("appVersion", appVersion);
        body.put("tenantVersion", tenantVersion);
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(body)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/deploy/deleteCommonAppRelaWithVirtualTenant 接口超时");
        }
        try{
            JSONObject responseObj = JSON.parseObject(response);
            this.parseResponse(responseObj);
        }catch(Exception e){
            throw new BusinessException("解析deleteCommonAppRelaWithVirtualTenant接口返回数据有误，返回数据："+ response);
        }
    }

    /**
     * A failing code thrown by parseResponse is caught by the surrounding catch and rethrown as a
     * BusinessException carrying the raw reply.
     */
    public void deleteCommonApp2OtherAppRelations(Application2CommonRelationParam findApplication2CommonParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/deleteCommonApp2OtherAppRelations";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(findApplication2CommonParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/commonData/deleteCommonApp2OtherAppRelations 接口超时");
        }
        try{
            JSONObject responseObj = JSON.parseObject(response);
            this.parseResponse(responseObj);
            return;
        }catch(Exception e){
            throw new BusinessException("解析deleteCommonApp2OtherAppRelations接口返回数据有误，返回数据："+ response);
        }
    }
    /**
     * Same handling as deleteCommonApp2OtherAppRelations, against the
     * deleteSpecialApp2CommonAppRelations path.
     */
    public void deleteSpecialApp2CommonAppRelations(Application2CommonRelationParam findApplication2CommonParam,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/commonData/deleteSpecialApp2CommonAppRelations";
        String response;
        try {
            response = HttpUtil.createPost(url).header("Content-Type", "application/json").body(JSON.toJSONString(findApplication2CommonParam)).timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/commonData/deleteSpecialApp2CommonAppRelations 接口超时");
        }
        try{
            JSONObject responseObj = JSON.parseObject(response);
            this.parseResponse(responseObj);
            return;
        }catch(Exception e){
            throw new BusinessException("解析deleteSpecialApp2CommonAppRelations接口返回数据有误，返回数据："+ response);
        }
    }

    /**
     * Posts the CustomPublishParam whole to the customEventPublish path with no router header.
     */
    public void customEventPublish(CustomPublishParam customPublishParam) {
        String backendDomain = initEnv(customPublishParam.getEnv());
        String writeData2DbApiUrl = backendDomain + "/athena-deployer-service/deploy/customEventPublish";
        String response = HttpUtil.createPost(writeData2DbApiUrl).body(JSON.toJSONString(customPublishParam))
            .header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }
    public void testKgRouterKey(String env, String routerKey){
        String backendDomain = initEnv(env);
        // routerKey is appended to the query without encoding, and the GET reply is checked with
        // parseResponse.
        String url = backendDomain+"/athena-deployer-service/deploy/testKgRouterKey?routerKey="+routerKey;

        String response = HttpUtil.createGet(url).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Sends a GET to the designer domain with the token in the auth-user header. A non-200 status
     * throws, the body is parsed into ResultBean<String>, a code other than
     * ResultBean.SUCCESS_CODE throws, and otherwise the data string is returned.
     */
    public String getAbiToken(String token){
        String url = this.designerDomain + "/athena-designer/activityConfigs/getAbiInnerToken";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("digi-middleware-auth-user", token);
        HttpEntity<Map<String, Object>> mapHttpEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, mapHttpEntity, String.class);
        if (response.getStatusCode() != HttpStatus.OK) {
            throw new BusinessException("/restful/standard/tbb-system/permission/getInnerToken Http请求异常:" + response.getBody());
        }
        // The anonymous TypeReference subclass keeps the generic String type, so data is read as a
        // String instead of an untyped value.
        ResultBean<String> resultDto = JSONObject.parseObject(response.getBody(), new TypeReference<ResultBean<String>>() {});
        if (!ResultBean.SUCCESS_CODE.equals(resultDto.getCode())) {
            throw new BusinessException("/restful/standard/tbb-system/permission/getInnerToken 结果异常:" + response.getBody());
        }
        return resultDto.getData();
    }

    /**
     * Same flow as getAbiToken against the getTbbInnerToken path, with an extra branch header
     * choosing which branch's token is issued.
     */
    public String getTbbToken(String token, String branch) {
        String url = this.designerDomain + "/athena-designer/activityConfigs/getTbbInnerToken";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("digi-middleware-auth-user", token);
        // StrUtil.isBlank treats null, "" and whitespace alike, so all of them send branch
        // "develop".
        if(StrUtil.isBlank(branch)){
            branch = "develop";
        }
        httpHeaders.add("branch", branch);
        HttpEntity<Map<String, Object>> mapHttpEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, mapHttpEntity, String.class);
        if (response.getStatusCode() != HttpStatus.OK) {
            throw new BusinessException("/athena-designer/activityConfigs/getTbbInnerToken Http请求异常:" + response.getBody());
        }
        ResultBean<String> resultDto = JSONObject.parseObject(response.getBody(), new TypeReference<ResultBean<String>>() {});
        if (!ResultBean.SUCCESS_CODE.equals(resultDto.getCode())) {
            throw new BusinessException("/athena-designer/activityConfigs/getTbbInnerToken 结果异常:" + response.getBody());
        }
        return resultDto.getData();
    }

    /**
     * tenantUsers must be non-empty because only the first entry's tenantId is sent as tenantId,
     * while the caller's tenantId goes separately as currTenantId. application is wrapped in a
     * one-element appCodes list.
     */
    public void syncPushData(String application, String env, List<TenantUser> tenantUsers, String tenantId,String version) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/syncPushData";
        Map<String, Object> body = new HashMap<>();
        body.put("appCodes", ListUtil.toList(application));
        body.put("version",version);
        body.put("tenantId",tenantUsers.get(0).getTenantId());
        body.put("currTenantId", tenantId);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Unlike syncPushData, it sends the full tenantUsers list, with the synonym list under the key
     * synonyms.
     */
    public void pushSynonym(String application, String env, List<TenantUser> tenantUsers, String tenantId,String version ,List<JSONObject> modelSynonymList) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/pushSynonym";
        Map<String, Object> body = new HashMap<>();
        body.put("appCode", application);
        body.put("version", version);
        body.put("tenantUsers", tenantUsers);
        body.put("currTenantId", tenantId);
        body.put("synonyms", modelSynonymList);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Application and appType fill the query placeholders in that order, and the GET reply is
     * checked.
     */
    public void syncBackUri(String application, String appType, String env) {
        String backendDomain = initEnv(env);
        String addApplicationVersionUrl = backendDomain+"/athena-deployer-service/deploy/syncBackUri?application={}&appType={}";
        addApplicationVersionUrl = StrUtil.format(addApplicationVersionUrl,application, appType);
        String response = HttpUtil.createGet(addApplicationVersionUrl).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Same body shape as pushSynonym, with the standard group list under the key standardParams
     * instead.
     */
    public void pushStandardParams(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> standardGroup) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/pushStandardParams";
        Map<String, Object> body = new HashMap<>();
        body.put("appCode", application);
        body.put("version", version);
        body.put("tenantUsers", tenantUsers);
        body.put("currTenantId", tenantId);
        body.put("standardParams", standardGroup);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * tenantId comes from AthenaUserLocal.getUser(), so a current user must be set when this runs.
     * The request goes through RestTemplate with a UTF-8 JSON content type, and the reply is
     * mapped onto a raw ResultBean.
     */
    public void executeMechanismCompile(String env,String application, List<String> mechanismCodes) {
        String backendDomain = initEnv(env);
        String tenantId = AthenaUserLocal.getUser().getTenantId();
        String url = backendDomain + "/athena-deployer-service/km/applyMechanisms/"+tenantId;
        HttpHeaders httpHeaders = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        httpHeaders.setContentType(type);
        JSONObject body = new JSONObject();
        body.put("mechanismCodes",mechanismCodes);
        body.put("application",application);
        HttpEntity<JSONObject> httpEntity = new HttpEntity<>(body, httpHeaders);
        log.info("km applyMechanisms request:{}",httpEntity);
        ResponseEntity<ResultBean> exchange =
            restTemplate.exchange(url, HttpMethod.POST, httpEntity, ResultBean.class);
        log.info("km applyMechanisms response:{}",exchange);
        // The body must be non-null; a non-zero code throws BusinessException with the service's
        // msg.
        if(exchange.getBody().getCode()!=0){
            throw new BusinessException("km applyMechanisms error:"+exchange.getBody().getMsg());
        }
    }

    /**
     * No timeout(...) call, so Hutool's global default applies instead of timeoutNum; the reply is
     * discarded unchecked.
     */
    public void customDataEntryAndModelDapPublish(PublishDataEntryAndModelDataParam publishDataEntryAndModelDataParam,String env) {
        String backendDomain = initEnv(env);
        String writeData2DbApiUrl = backendDomain + "/athena-deployer-service/publish/sync/syncActivityAndModelToLcdp";
        HttpUtil.createPost(writeData2DbApiUrl).header("Content-Type", "application/json")
            .body(JSON.toJSONString(publishDataEntryAndModelDataParam)).execute().body();
    }

    /**
     * Uses the same success rule as parseResponse, but the exception carries only the reply's msg
     * field, and the request sets no explicit timeout.
     */
    public void judgeModelDrivenEvnVersion(PublishDataEntryAndModelDataParam publishDataEntryAndModelDataParam, String env) {
        String backendDomain = initEnv(env);
        String writeData2DbApiUrl = backendDomain + "/athena-deployer-service/publish/sync/judgeModelDrivenEvnVersion";
        String response = HttpUtil.createPost(writeData2DbApiUrl).header("Content-Type", "application/json").body(JSON.toJSONString(publishDataEntryAndModelDataParam)).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        log.info("judgeModelDrivenEvnVersion"+JSON.toJSONString(responseObj));
        Integer code = responseObj.getInteger("code");
        if (code != null && code == 0){
            return;
        }else {
            throw new BusinessException(responseObj.getString("msg"));
        }
    }

    /**
     * Logs the raw reply and checks code directly instead of through parseResponse. Code must be
     * present; a non-zero value throws with the whole reply text.
     */
    public void deployCleanApp(KmDeployCleanApp kmDeployCleanApp, String env) {
        String backendDomain = initEnv(env);
        String deployApiUrl =backendDomain+"/athena-deployer-service/km/deployCleanApp";
        String response = HttpUtil.createPost(deployApiUrl).body(JSON.toJSONString(kmDeployCleanApp)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        log.info("/athena-deployer-service/km/deployCleanApp response is -->{}",response);
        JSONObject responseObj = JSON.parseObject(response);
        if (responseObj.getInteger("code") != 0) {
            throw new BusinessException("调用/athena-deployer-service/km/deployCleanApp失败！返回信息："+response);
        }
    }

    /**
     * Posts to the pageDesign deleteAppModel path and applies the same direct code check as
     * deployCleanApp.
     */
    public void deleteAppModel(JSONObject jsonObject, String env) {
        String backendDomain = initEnv(env);
        String deployApiUrl =backendDomain+"/athena-deployer-service/pageDesign/deleteAppModel";
        String response = HttpUtil.createPost(deployApiUrl).body(JSON.toJSONString(jsonObject)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        log.info("/athena-deployer-service/km/deployCleanApp response is -->{}",response);
        JSONObject responseObj = JSON.parseObject(response);
        if (responseObj.getInteger("code") != 0) {
            throw new BusinessException("调用/athena-deployer-service/km/deployCleanApp失败！返回信息："+response);
        }

    }

    /**
     * tenantId is the last path segment; returns the raw data value after parseResponse.
     */
    public Object queryTenantVersionBySameCustomId(String tenantId,String env){
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/tenant/sameCustomIdTenantVersion/"+tenantId;
        String response;
        try {
            response = HttpUtil.createGet(url).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        } catch (IORuntimeException e) {
            throw new BusinessException("/athena-deployer-service/tenant/sameCustomIdTenantVersion 接口超时");
        }
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
        return responseObj.get("data");
    }

    /**
     * Same body shape as pushSynonym, sent to the pushSynonymToAI path.
     */
    public void pushSynonymToAI(String application, String env, List<TenantUser> tenantUsers, String tenantId,String version ,List<JSONObject> modelSynonymList) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/pushSynonymToAI";
        Map<String, Object> body = new HashMap<>();
        body.put("appCode", application);
        body.put("version", version);
        body.put("tenantUsers", tenantUsers);
        body.put("currTenantId", tenantId);
        body.put("synonyms", modelSynonymList);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * application is wrapped in a one-element appCodes list, and the full tenantUsers list and
     * currTenantId are sent alongside it.
     */
    public void syncVariableData(String application, String env, List<TenantUser> tenantUsers, String tenantId) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/syncVariableData";
        Map<String, Object> body = new HashMap<>();
        body.put("appCodes", ListUtil.toList(application));
        body.put("tenantUsers",tenantUsers);
        body.put("currTenantId", tenantId);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Logs the serialized request and the raw reply, then checks code directly; a non-zero code
     * throws with the full reply text.
     */
    public void messageCenterPublishDap(String env, MessageCenterTask.MessageCenterPublishData messageCenterPublishData) {
        String backendDomain = initEnv(env);
        String url = backendDomain+ "/athena-deployer-service/publish/sync/syncMessageCenterToDap";
        log.info("请求 /athena-deployer-service/publish/sync/syncMessageCenterToDap 入参:{}" ,JSON.toJSONString(messageCenterPublishData));

        String response = HttpUtil.createPost(url)
            .body(JSON.toJSONString(messageCenterPublishData))
            .header("Content-Type", "application/json")
            .timeout(timeoutNum)
            .execute().body();
        log.info("/athena-deployer-service/publish/sync/syncMessageCenterToDap response is -->{}", response);

        JSONObject responseObj = JSON.parseObject(response);
        if (responseObj.getInteger("code") != 0) {
            throw new BusinessException("调用/athena-deployer-service/publish/sync/syncMessageCenterToDap失败！返回信息："+response);
        }
    }

    /**
     * Same body shape as pushSynonym, with the list under the key nounKnowledge.
     */
    public void pushNounKnowledge(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> dataList) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/pushNounKnowledge";
        Map<String, Object> body = new HashMap<>();
        body.put("appCode", application);
        body.put("version", version);
        body.put("tenantUsers", tenantUsers);
        body.put("currTenantId", tenantId);
        body.put("nounKnowledge", dataList);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * Same body shape as pushSynonym, with the list under the key habitKnowledge.
     */
    public void pushHabitKnowledge(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> dataList) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/pushHabitKnowledge";
        Map<String, Object> body = new HashMap<>();
        body.put("appCode", application);
        body.put("version", version);
        body.put("tenantUsers", tenantUsers);
        body.put("currTenantId", tenantId);
        body.put("habitKnowledge", dataList);
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }

    /**
     * 推送助手发布事件
     */
    public void assistantPublish(String application, String env, String appName, String userId,String version) {
        String backendDomain = initEnv(env);
        String url = backendDomain+"/athena-deployer-service/deploy/assistantPublish";
        Map<String, Object> body = new HashMap<>();
        body.put("eventType","assistant.published");
        // A fresh random UUID on every call, so two sends of the same publish carry different
        // eventIds; fastjson writes the UUID as its string form.
        body.put("eventId", UUID.randomUUID());
        JSONObject event=new JSONObject();
        event.put("userId",userId);
        event.put("assistantId",application);
        event.put("assistantName",appName);
        event.put("version",version);
        // The single event object is wrapped in a one-element list under the key event, and the
        // reply is checked with parseResponse.
        body.put("event", ListUtil.toList(event));
        String response = HttpUtil.createPost(url).body(JSON.toJSONString(body)).header("Content-Type", "application/json").timeout(timeoutNum).execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        this.parseResponse(responseObj);
    }
}
