/*
 * Publishes compiled mobile page designs by reading JSON-lines files under the compile data
 * directory and recording one publish record per design and tenant through AsyncService.
 * Mobile-page-design entities in the request narrow a Mongo filter to the first selected code,
 * otherwise it matches the deploy version and application. The workbench file is then read line by
 * line, and each line sets the filter to its code and stamps namespace, compile version and
 * version "1.0" onto the parsed document. Each line of the mobilePageDesign file gets the same
 * stamps, and its code is recorded for every tenant user.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.athena_deployer_service.service.deploy.PageDesignService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.mongodb.MongoWriteException;
import com.mongodb.client.model.Filters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class MobilePageDesignPublish {

    @Autowired
    private PageDesignService pageDesignService;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private AsyncService asyncService;

    /**
     * Injected from the envMode property and passed unchanged into every publish record written
     * below.
     */
    @Value("${envMode}")
    private String envMode;

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    /**
     * 编译后发布
     */
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        /**
         *  增量发布
         */
        //用于定位具体是需要的数据
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "mobilePageDesign".equals(publishEntity.getType()))
                .map(PublishEntity::getPkValue)
                .collect(Collectors.toList());

        String path = compileDataDirector.getPath();
        Bson eq = null;
        // With selected entities only the first key takes part: pkValueList [A, B] gives a filter
        // on version, application and code A, and B is not matched.
        if (!CollectionUtils.isEmpty(pkValueList)) {
            eq = Filters.and(
                    Filters.eq("version", customPublishParam.getDeployVersion()),
                    Filters.eq("application", customPublishParam.getApplication()),
                    Filters.eq("code", pkValueList.get(0)));
        } else {
            eq = Filters.and(
                    Filters.eq("version", customPublishParam.getDeployVersion()),
                    Filters.eq("application", customPublishParam.getApplication())
                    );
        }

        // Builds <compileDir>/knowledgegraphSystem/workbench/<compileVersion>.json; for
        // compileVersion v3 that is .../workbench/v3.json.
        File workbenchFile = SafeFileUtils.createFile(path + File.separator + "knowledgegraphSystem" + File.separator + "workbench" + File.separator + compileVersion + ".json");
        if (! workbenchFile.exists()) {
        } else {
            // The file is treated as JSON lines, one document per line; Document.parse throws on a
            // malformed line, and that ends the whole method.
            List<String> workbenchData = FileUtil.readLines(workbenchFile, StandardCharsets.UTF_8);
            for (String workbenchLine : workbenchData) {
                Document workbench = Document.parse(workbenchLine);
                // Each pass replaces the filter, so after the loop it holds the last workbench
                // line's code.
                eq = Filters.and(
                        Filters.eq("version", customPublishParam.getDeployVersion()),
                        Filters.eq("application", customPublishParam.getApplication()),
                        Filters.eq("code", workbench.get("code")));
                workbench.put("athena_namespace", customPublishParam.getApplication());
                workbench.put("compileVersion", compileVersion);
                // Version is fixed to "1.0" here, while the filters above match on the request's
                // deploy version.
                workbench.put("version", "1.0");
            }
        }
        // Same layout as the workbench path, under the mobilePageDesign folder.
        File mobilePageDesignFile = SafeFileUtils.createFile(path + File.separator + "knowledgegraphSystem" + File.separator + "mobilePageDesign" + File.separator + compileVersion + ".json");
        if (! mobilePageDesignFile.exists()) {
        } else {
            List<String> data = FileUtil.readLines(mobilePageDesignFile, StandardCharsets.UTF_8);
            for (String line : data) {
                Document mobilePageDesign = Document.parse(line);
                mobilePageDesign.put("athena_namespace", customPublishParam.getApplication());
                mobilePageDesign.put("compileVersion", compileVersion);
                mobilePageDesign.put("version", "1.0");
                // The try wraps the tenant loop, so a MongoWriteException for one tenant skips the
                // remaining tenants for this design, but the next line is still processed.
                try {
                    for (TenantUser tenantUser : tenantUsers) {
                        // Arguments are tenant id, env mode, application, design code, the
                        // MOBILE_PAGE_DESIGN type, an empty string and null; getString throws
                        // ClassCastException if code is not a string.
                        asyncService.moduleAssignPublishRecord(tenantUser.getTenantId(),
                                envMode, customPublishParam.getApplication(),
                                mobilePageDesign.getString("code"), "MOBILE_PAGE_DESIGN", "", null);
                    }
                } catch (MongoWriteException e) {
                    // The error is only logged and not rethrown, so the caller sees success.
                    log.error("insert data error: ", e);
                }
            }
        }
    }
}
