/*
 * Answers tenant questions from three sources: a Neo4j graph through Neo4jManager, the MongoDB
 * collections "tenant_application" and "env", and remote calls through BackendApiHelper and
 * CacApiHelper. The graph queries build Cypher text by filling a {} slot with an optional where
 * clause, while the user's values go in as bound parameters. The tenant-version methods get a full
 * list from the backend and then page it in memory through handlePageAddEnvData. That method also
 * sets the environment name from the release pipeline node whose serviceId matches. The
 * current-user check reads the caller from AthenaUserLocal, so a user must be set there before it
 * is called.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantApplication;
import com.drarenor.athena.athenadeployer.domain.TenantApplicationParam;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.dto.deployer.CurrentUserExistInTenantResp;
import com.drarenor.athena.athenadeployer.dto.deployer.Pagination;
import com.drarenor.athena.athenadeployer.dto.deployer.TenantAndEnvReq;
import com.drarenor.athena.athenadeployer.dto.tenant.TenantVersionDto;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.CacApiHelper;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.service.TenantService;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
@Slf4j
public class TenantServiceImpl implements TenantService {

    /**
     * Chosen by the bean name deployerMongoTemplate; the Mongo-backed methods below use it
     * directly.
     */
    @Autowired(required = false)
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;
    @Autowired
    private BackendApiHelper backendApiHelper;
    @Autowired
    private ReleasePipeLineService releasePipeLineService;
    @Autowired
    private CacApiHelper cacApiHelper;

    @Override
    public List<Map<String, Object>> queryAllTenantId() {
        // Returns the tenantId of every TenantEntity node, with no filtering.
        List<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery("match (tenant:TenantEntity) return tenant.tenantId as tenantId");
        return ListUtil.toList(maps);
    }

    @Override
    public List<Map<String, Object>> queryTenantApplication(TenantApplicationParam tenantApplicationParam) {
        String application = tenantApplicationParam.getApplication();
        String tenantId = tenantApplicationParam.getTenantId();
        String version = tenantApplicationParam.getVersion();
        // The {} slot is filled with either a where clause or an empty string, so the query text
        // is valid in both cases.
        String tenantCql = "match (n:TenantEntity) {} return n.tenantId as tenantId";
        Map<String, Object> tenantParam = new HashMap<>();
        if (StrUtil.isNotBlank(tenantId)) {
            tenantCql = StrUtil.format(tenantCql, "where n.tenantId =~ $tenantId");
            // The filter is a regular-expression match, so wrapping it in .* turns it into a
            // substring search: "abc" matches any tenantId containing abc. The input is used as a
            // regex fragment, so its metacharacters keep their regex meaning.
            tenantParam.put("tenantId", ".*" + tenantId + ".*");
        } else {
            tenantCql = StrUtil.format(tenantCql, "");
        }
        String appCql = "match (n:AppEntity) {} return properties(n) as app";
        Map<String, Object> appParam = new HashMap<>();
        if (StrUtil.isNotBlank(application)) {
            appCql = StrUtil.format(appCql, "where n.name =~ $application");
            appParam.put("application", ".*" + application + ".*");
        } else {
            appCql = StrUtil.format(appCql, "");
        }
        // Only USE pairs whose tenant and app have the same version are returned; an optional
        // version filter is added after the fixed where with "and".
        String tenantAppCql = "match (n:TenantEntity) -[r:USE] -> (m:AppEntity) where n.version = m.version {} return n.tenantId as tenantId,m.code as appCode,m.version as version";
        Map<String, Object> tenantAppParam = new HashMap<>();
        if (StrUtil.isNotBlank(version)) {
            tenantAppCql = StrUtil.format(tenantAppCql, "and m.version = $version");
            tenantAppParam.put("version", version);
        } else {
            tenantAppCql = StrUtil.format(tenantAppCql, "");
        }
        // These three queries run independently, and their results are joined in memory below.
        List<Map<String, Object>> tenantIdIterable = Neo4jManager.getNeo4jManager().ExecuteQuery(tenantCql, tenantParam);
        List<Map<String, Object>> appIterable = Neo4jManager.getNeo4jManager().ExecuteQuery(appCql, appParam);
        List<Map<String, Object>> tenantAppIterable = Neo4jManager.getNeo4jManager().ExecuteQuery(tenantAppCql, tenantAppParam);
        List<Map<String, Object>> result = new ArrayList<>();
        // Builds the full cross product of tenants and apps, whether or not a USE relation exists:
        // 2 tenants and 3 apps give 6 rows.
        for (Map<String, Object> tenantIdMap : tenantIdIterable) {
            String tenant = String.valueOf(tenantIdMap.get("tenantId"));
            for (Map<String, Object> appMap : appIterable) {
                // A round trip through JSON turns the node property map into a JSONObject, so the
                // fields can be read with typed getters.
                JSONObject app = JSON.parseObject(JSON.toJSONString(appMap.get("app")));
                String applicationName = app.getString("name");
                String code = app.getString("code");
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("applicationName", applicationName);
                hashMap.put("tenantId", tenant);
                hashMap.put("code", code);
                result.add(hashMap);
            }
        }
        // Adds "version" from the first tenant-app row that matches both tenantId and appCode;
        // rows with no match get no version key.
        for (Map<String, Object> map : result) {
            for (Map<String, Object> tenantApp : tenantAppIterable) {
                String tenant = String.valueOf(map.get("tenantId"));
                String appCode = String.valueOf(map.get("code"));
                // Compares a String against the raw map value, so a row only matches when the
                // graph returns these fields as strings.
                if (tenant.equals(tenantApp.get("tenantId")) && appCode.equals(tenantApp.get("appCode"))) {
                    map.put("version", tenantApp.get("version"));
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public List<String> queryAllApplicationTenantId(String application) {
        // Matches the app code exactly (no regex), bound as a parameter.
        String cql = "match (n:TenantEntity) -[:USE]-> (m:AppEntity{code:$application}) return n.tenantId as tenantId";
        Map<String, Object> param = new HashMap<>();
        param.put("application", application);
        List<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery(cql, param);
        List<String> tenantIdList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            // String.valueOf turns a missing tenantId into the text "null" instead of skipping the
            // row.
            tenantIdList.add(String.valueOf(map.get("tenantId")));
        }
        return tenantIdList;
    }

    @Override
    public List<TenantApplication> queryByApplication(String application) {
        // Matches on exact equality of application; only the application and tenantId fields are
        // copied into each result.
        FindIterable<Document> documents = mongoTemplate.getCollection("tenant_application").find(Filters.eq("application", application));
        List<TenantApplication> tenantApplicationList = new ArrayList<>();
        MongoCursor<Document> cursor = documents.iterator();
        while (cursor.hasNext()) {
            Document document = cursor.next();
            TenantApplication tenantApplication = new TenantApplication();
            tenantApplication.setApplication(document.getString("application"));
            tenantApplication.setTenantId(document.getString("tenantId"));
            tenantApplicationList.add(tenantApplication);
        }
        return tenantApplicationList;
    }

    @Override
    public void addTenantApplication(String tenantId, String application) {
        TenantApplication tenantApplication = new TenantApplication();
        tenantApplication.setApplication(application);
        tenantApplication.setTenantId(tenantId);
        // Serialises with fastjson and parses the result into a BSON Document. Nothing checks for
        // an existing pair first, so adding the same pair twice stores two documents.
        Document document = Document.parse(JSON.toJSONString(tenantApplication));
        mongoTemplate.getCollection("tenant_application").insertOne(document);
    }

    @Override
    public List<CurrentUserExistInTenantResp> queryCurrentUserExistInTenantList(TenantAndEnvReq tenantAndEnvReq) {
        List<String> tenantIdList = tenantAndEnvReq.getTenantIdList();
        String env = tenantAndEnvReq.getEnv();
        List<CurrentUserExistInTenantResp> currentUserExistInTenants = new ArrayList<>();
        // An empty tenant list or env returns an empty list without any remote call.
        if (CollectionUtils.isEmpty(tenantIdList) || StrUtil.isEmpty(env)) {
            return currentUserExistInTenants;
        }
        try {
            AthenaUser user = AthenaUserLocal.getUser();
            // 返回每一个租户对应是否存在当前用户
            tenantIdList.forEach(tenantId -> {
                // Makes one backend call per tenant, in list order.
                boolean re = backendApiHelper.currentUserExistInTenant(user.getUserId(), tenantId, user.getToken(), env);
                currentUserExistInTenants.add(new CurrentUserExistInTenantResp().setTenantId(tenantId).setExistUser(re));
            });
            return currentUserExistInTenants;
        } catch (Exception e) {
            log.error("查询当前用户是否在租户用户列表失败:", e);
            throw new BusinessException(e);
        }
    }

    @Override
    public Pagination queryTenantVersionByTenantId(String tenantId, String envServiceId, Integer pageNum, Integer pageSize) {
        // Looks up the environment by serviceId; only the first match's env value is used below.
        List<Env> envs = mongoTemplate.find(new Query(Criteria.where("serviceId").is(envServiceId)), Env.class, "env");
        if (CollUtil.isEmpty(envs)) {
            throw new BusinessException("找不到环境");
        }
        Object dataObj;
        if (StrUtil.isEmpty(tenantId)) {
            // 未指定租户时按当前用户租户的同客户查询
            dataObj = backendApiHelper.queryTenantVersionBySameCustomId(AthenaUserLocal.getUser().getTenantId(), envs.get(0).getEnv());
        } else {
            dataObj = backendApiHelper.queryTenantVersion(tenantId, envs.get(0).getEnv());
        }
        // An empty backend result gives a page with zero totals and empty data.
        if (ObjectUtils.isEmpty(dataObj)) {
            return Pagination.builder().curPageNum(pageNum).totalPageNum(0).limit(pageSize).total(0L).data(new ArrayList<>()).build();
        }
        return handlePageAddEnvData(dataObj, envServiceId, pageNum, pageSize);
    }

    @Override
    public Pagination queryAppRelatenantVersion(String appCode, String env, Integer pageNum, Integer pageSize) {
        // The same env string goes to the backend and is later matched against pipeline node
        // serviceIds in handlePageAddEnvData.
        Object dataObj = backendApiHelper.queryAppRelatenantVersion(appCode, env);
        if (ObjectUtils.isEmpty(dataObj)) {
            return Pagination.builder().curPageNum(pageNum).totalPageNum(0).limit(pageSize).total(0L).data(new ArrayList<>()).build();
        }
        return handlePageAddEnvData(dataObj, env, pageNum, pageSize);
    }

    private Pagination handlePageAddEnvData(Object dataObj, String envServiceId, Integer pageNum, Integer pageSize) {
        // Converts the whole backend list into DTOs; paging is then done in memory on this list.
        List<TenantVersionDto> tenantVersionDtos = JSONObject.parseArray(JSON.toJSONString(dataObj), TenantVersionDto.class);
        int total = tenantVersionDtos.size();
        // Rounds up: a total of 25 with a pageSize of 10 gives 3 pages.
        int totalPageNum = (int) Math.ceil(total / (double) (pageSize));
        Pagination pagination = Pagination.builder().curPageNum(pageNum).totalPageNum(totalPageNum).limit(pageSize).total((long) total).data(new ArrayList<>()).build();
        // A pageNum past the last page returns the counts with empty data; when total is 0, every
        // page is past the end.
        if (pageNum > totalPageNum) {
            return pagination;
        }
        List<TenantVersionDto> data;
        // Trims the last, partial page: with a total of 25 and pageSize 10, page 3 takes
        // subList(20,25) and page 2 takes subList(10,20).
        if (pageNum * pageSize > total) {
            data = tenantVersionDtos.subList((pageNum - 1) * pageSize, total);
        } else {
            data = tenantVersionDtos.subList((pageNum - 1) * pageSize, pageNum * pageSize);
        }
        // Sets the page's envName from the pipeline node whose serviceId equals envServiceId; with
        // no such node, envName is left unchanged.
        List<Node> nodes = releasePipeLineService.queryAllNode();
        Node node = nodes.stream().filter(item -> item.getServiceId().equals(envServiceId)).findAny().orElse(null);
        if (node != null) {
            data.forEach(da -> da.setEnvName(node.getServiceName()));
        }
        pagination.setData(data);
        return pagination;
    }

    @Override
    public List<TenantUser> getTenantByGoodsCode(String token, String goodsCode) {
        // Passes the call straight to the CAC helper with the caller's token.
        return cacApiHelper.getTenantByGoodsCode(token, goodsCode);
    }
}
