/*
 * Publishes the selected Statement entities in two stages. In "new" mode it first sends a deploy
 * request to KM with their compiled Activity cypher lines and their activityConfigsBasic Mongo
 * records. If that request is empty the method returns at once, which also skips the second stage.
 * The second stage is publishStatement. It reads the compiled cypher and activityConfigs files and
 * finds the Activity create lines for the selected codes. For each such line it calls
 * StatementService's TBB or ABI publish, chosen by the pattern and category in extProperties. In
 * other modes only the second stage runs.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.StatementService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class StatementPublish extends BaseCustomPublishService implements CustomPublish {

    @Autowired
    private StatementService statementService;
    @Autowired
    private IamService iamService;

    @Autowired
    private DataEntryPublish dataEntryPublish;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String branch = customPublishParam.getBranch();
        String env = customPublishParam.getEnv();
        JSONObject extProperties = customPublishParam.getExtProperties();

        //找出发布的所有语句
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "Statement".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue())
                .collect(Collectors.toList());

        // The Activity domain with key "code" serves two steps. It selects the Neo4j data, and
        // publishStatement later matches cypher text of the form code:'<pk>' with it.
        CollectionDomain collectionDomain = new CollectionDomain()
                .setCollection("Activity")
                .setPrimaryKey("code");
        String path = compileDataDirector.getPath();

        //发布模式为new时 先发布语句相关的数据
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            // collectNeo4jData returns cypher lines for the selected statement codes, built from
            // the compile version and the deploy version.
            List<String> cqlList = super.collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, pkValueList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList, pkValueList, collectionDomain);

            // The activityConfigsBasic records live in the knowledgegraphSystem database and are
            // keyed by code. The application is set on this domain, unlike on the Activity domain.
            CollectionDomain collectionDomain2 = new CollectionDomain()
                    .setCollection("activityConfigsBasic")
                    .setDatabaseName("knowledgegraphSystem")
                    .setPrimaryKey("code")
                    .setApplication(customPublishParam.getApplication());
            List<JSONObject> mongoData = super.collectMongoData(collectionDomain2, path, compileVersion, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(mongoData, pkValueList, collectionDomain2);

            // An empty request returns here before publishStatement. So in "new" mode the
            // statement publish runs only after a KM deploy call has been made.
            if (deployAppReqDto.appDataIsEmpty()) {
                return;
            }
            kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
        }

        publishStatement(customPublishParam, pkValueList, collectionDomain, path);
    }

    /**
     * Reads <compileDir>/cypher/<compileVersion>.json and
     * <compileDir>/knowledgegraphSystem/activityConfigs/<compileVersion>.json, each holding one
     * record per line. For every Activity create line that matches a selected code, it builds a
     * request and calls StatementService. A missing cypher file means nothing is published.
     */
    private void publishStatement(CustomPublishParam customPublishParam, List<Object> pkValueList, CollectionDomain collectionDomain, String path) {
        File cypherFile = SafeFileUtils.createFile(path + File.separator
                + "cypher" + File.separator + customPublishParam.getCompileVersion() + ".json");

        List<Document> activityConfigDocumentList = new ArrayList<>();
        File activityConfigsFile = SafeFileUtils.createFile(path + File.separator
                + "knowledgegraphSystem" + File.separator
                + "activityConfigs" + File.separator + customPublishParam.getCompileVersion() + ".json");
        // The activityConfigs file is optional. A line is kept only if its "code" equals one of
        // pkValueList, and the comparison uses String equality, so a pkValue that is not a String
        // never matches.
        if (activityConfigsFile.exists()) {
            List<String> activityConfigsStrList = FileUtil.readLines(activityConfigsFile, Charset.forName("utf-8"));
            for (String line : activityConfigsStrList) {
                Document document = Document.parse(line);
                if (pkValueList.contains(document.getString("code"))) activityConfigDocumentList.add(document);
            }
        }

        AthenaUser currentUser = customPublishParam.getCurrentUser();
        JSONObject extProperties = customPublishParam.getExtProperties();
        String branch = customPublishParam.getBranch();
        String application = customPublishParam.getApplication();
        String sourceApplicationCode = customPublishParam.getSourceApplicationCode();
        // By default TBB publishes go to every tenant in the parameter's tenant users. A tenant id
        // inside the cypher line can override this further down.
        List<String> tenantIdList = customPublishParam.getTenantUsers().stream()
                .map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
        // The ISV code is looked up once for the current tenant and is used only in ABI requests.
        String isvCode = iamService.getIsvCode(currentUser.getTenantId());

        if (cypherFile.exists()) {
            List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));
            //找出所属关于勾选数据条线的节点cql
            cqlList = cqlList.stream()
                    .filter(cql -> cql.contains("create (node:Activity"))
                    .collect(Collectors.toList());
            for (String cql : cqlList) {
                Boolean isPublishEntity = false;
                // Matching is plain text search for <primaryKey>:'<pk>'. For example, pk "S01"
                // matches a line containing code:'S01'. Any change to how the cypher quotes its
                // properties breaks the match.
                for (Object pkValue : pkValueList) {
                    String primaryKey = collectionDomain.getPrimaryKey();
                    if (cql.contains(primaryKey + ":'" + pkValue + "'")) {
                        isPublishEntity = true;
                        break;
                    }
                }
                if (isPublishEntity) {
                    // Code, pattern and category come from extProperties, not from the cypher
                    // line. So every matched line is published with the same three values.
                    String code = extProperties.getString("code");
                    String pattern = extProperties.getString("pattern");
                    String category = extProperties.getString("category");
                    // TBB applies when category is "STATEMENT" and pattern is "STATEMENT" or
                    // "MOBI-STATEMENT". The comparison is exact and case-sensitive.
                    if (isTbbStatement(pattern, category)) {
                        JSONObject param = new JSONObject();
                        param.put("tenantIds", tenantIdList);
                        if (cql.contains("tenantId")) {
                            // Takes the text between "tenantId:'" and "',". For example,
                            // "...tenantId:'t1;t2',..." gives "t1;t2", which becomes the array
                            // ["t1","t2"] and replaces the tenant-user list. A value of "SYSTEM",
                            // or no match at all, keeps the tenant-user list.
                            String tenantId = StrUtil.subBetween(cql, "tenantId:'", "',");
                            if (null != tenantId && !"SYSTEM".equals(tenantId)) {
                                param.put("tenantIds", tenantId.split(";"));
                            }
                        }
                        // With no source application, appCode is the application and ucAppCode is
                        // null. With source "A0" and application "A1", appCode is A0 and ucAppCode
                        // is A1.
                        param.put("appCode", StringUtils.isEmpty(sourceApplicationCode) ? application : sourceApplicationCode);
                        param.put("ucAppCode", StringUtils.isEmpty(sourceApplicationCode) ? null : application);
                        // reportList is a one-element list holding resCode, which may be a null
                        // element.
                        param.put("reportList", Arrays.asList(extProperties.get("resCode")));
                        param.put("env", customPublishParam.getEnv());
                        param.put("token", currentUser.getToken());
                        param.put("branch", branch);
                        param.put("reports", extProperties.get("reports"));
                        param.put("operate", "publish");
                        param.put("ucTenantIdList", extProperties.get("ucTenantIdList"));
                        // The inner token is added only when extProperties is not empty. tbb_uri
                        // is added only when it is not blank.
                        if (ObjectUtils.isNotEmpty(extProperties)) {
                            param.put("tbbInnerToken", extProperties.getString("tbbInnerToken"));
                            if (StringUtils.isNoneBlank(extProperties.getString("tbb_uri"))) {
                                param.put("tbb_uri", extProperties.getString("tbb_uri"));
                            }
                        }

                        // Makes one TBB publish call per matched cypher line.
                        statementService.tbbStatementPublish(param);
                    } else if (isAbiStatement(pattern, category)) {
                        // The activity config is matched on the code from extProperties. If that
                        // code has no line in activityConfigs, document is null and the statement
                        // is skipped.
                        Document document = activityConfigDocumentList.stream()
                                .filter(activityConfigDocument -> activityConfigDocument.getString("code").equals(code))
                                .findAny().orElse(null);
                        if (document == null) {
                            log.warn("no activityConfigs entry for statement code {}", code);
                            continue;
                        }
                        // Converts the BSON document to a fastjson object so that getResidByAc can
                        // walk its nested "pages" map.
                        JSONObject activityConfigObj = JSON.parseObject(document.toJson());
                        Map<String, String> resIdMap = getResidByAc(activityConfigObj);

                        JSONObject param = new JSONObject();
                        param.put("isvCode", isvCode);
                        param.put("tenantId", currentUser.getTenantId());
                        param.put("token", currentUser.getToken());
                        param.put("code", code);
                        param.put("env", customPublishParam.getEnv());
                        param.put("appCode", application);
                        if (ObjectUtils.isNotEmpty(extProperties))
                            param.put("abiInnerToken", extProperties.getString("abiInnerToken"));
                        // The same param object is reused and only resid is overwritten, so each
                        // value gives one call. For example, a config with only STATEMENT__resid
                        // "R1" yields four entries, all "R1", and so four calls. An empty map
                        // gives no call.
                        for (String resid : resIdMap.values()) {
                            param.put("resid", resid);
                            statementService.abiStatementPublish(param);
                        }
                    }

                }
            }
        }
    }

    /**
     * Both checks are exact, case-sensitive matches. A null pattern or category gives false.
     */
    private boolean isTbbStatement(String pattern, String category) {
        return Arrays.asList("STATEMENT").contains(category)
                && Arrays.asList("STATEMENT","MOBI-STATEMENT").contains(pattern);
    }

    /**
     * Requires category "ABI-STATEMENT" with pattern "STATEMENT". A line that fits neither rule is
     * published by neither branch.
     */
    private boolean isAbiStatement(String pattern, String category) {
        return Arrays.asList("ABI-STATEMENT").contains(category)
                && Arrays.asList("STATEMENT").contains(pattern);
    }


    /**
     * Reads pages → condition-detail → extendedFields and fills any missing locale resid from the
     * default STATEMENT__resid. It returns only the four resid keys. When pages or
     * condition-detail is absent, the result is empty.
     */
    private Map<String, String> getResidByAc(JSONObject jsonObject) {
        // A round trip through a JSON string turns the nested fastjson object into a plain Map,
        // which the casts below can walk.
        Map<String, Object> pages = JSON.parseObject(JSON.toJSONString(jsonObject.getJSONObject("pages")), Map.class);
        Map<String, String> extendedFields = new HashMap<>();
        if (!ObjectUtils.isEmpty(pages) && !ObjectUtils.isEmpty(pages.get("condition-detail"))) {
            Map<String, Object> condition_detail = (Map<String, Object>) pages.get("condition-detail");
            if (!ObjectUtils.isEmpty(condition_detail)) {
                extendedFields = (Map<String, String>) condition_detail.get("extendedFields");
                // Existing locale values are kept. For example, {STATEMENT__resid:R1,
                // STATEMENT__resid_zh_CN:R2} gives en_US R1, zh_CN R2 and zh_TW R1.
                if (extendedFields.containsKey("STATEMENT__resid")) {
                    String defaultResid = extendedFields.get("STATEMENT__resid");
                    if (!extendedFields.containsKey("STATEMENT__resid_en_US")) {
                        extendedFields.put("STATEMENT__resid_en_US", defaultResid);
                    }
                    if (!extendedFields.containsKey("STATEMENT__resid_zh_CN")) {
                        extendedFields.put("STATEMENT__resid_zh_CN", defaultResid);
                    }
                    if (!extendedFields.containsKey("STATEMENT__resid_zh_TW")) {
                        extendedFields.put("STATEMENT__resid_zh_TW", defaultResid);
                    }
                }
            }
        }
        // Copies only the four resid keys, so other extended fields never reach the publish loop.
        Map<String, String> returnExtendedFields = new HashMap<>();
        if (extendedFields.containsKey("STATEMENT__resid")) {
            returnExtendedFields.put("STATEMENT__resid", extendedFields.get("STATEMENT__resid"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_en_US")) {
            returnExtendedFields.put("STATEMENT__resid_en_US", extendedFields.get("STATEMENT__resid_en_US"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_zh_CN")) {
            returnExtendedFields.put("STATEMENT__resid_zh_CN", extendedFields.get("STATEMENT__resid_zh_CN"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_zh_TW")) {
            returnExtendedFields.put("STATEMENT__resid_zh_TW", extendedFields.get("STATEMENT__resid_zh_TW"));
        }
        return returnExtendedFields;
    }

}
