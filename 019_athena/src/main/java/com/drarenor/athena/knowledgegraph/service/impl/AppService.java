/*
 * Answers queries about applications and their relations to tasks, monitor rules and other
 * objects, mostly by passing the call to DataPickService, and hands out or stores per-tenant
 * license keys. Three methods query the system database directly: one lists applications whose
 * tenantId is SYSTEM or null, one lists monitor-rule relations of common apps for a version, and
 * one upserts the stored license. Relation lookups go either by type and codes, or by app code
 * with an optional type, tenant and version, passing null for any filter left unset. Both license
 * methods read the key from IamService. postLicenseKey first checks an MD5 signature and then
 * AES-encrypts the result, while postSetLicenseKey saves it into tenantLicenseKey.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import cn.hutool.crypto.SecureUtil;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kg.domain.ApplicationCustomizedConfig;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.DigestUtils;

/**
 * Applications of the knowledge graph and their relations (task, activity, monitor rule, ... to app).
 */
@Service
public class AppService implements DWService {

    /**
     * Relation type value, used both as a DataPickService type argument and as the Mongo filter on
     * the type field.
     */
    private static final String MONITOR_RULE = "monitorRule";

    /**
     * Bound to the knowledgegraphSystem database, and used directly only by postAllApplications,
     * getMonitorRuleCodeByAppAndVersion and postSetLicenseKey.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    DataPickService dataPickService;

    @Autowired
    CacService cacService;

    @Autowired
    IamService iamService;

    /**
     * Secret appended to the signed fields before hashing in postLicenseKey, so a caller must know
     * it to produce a matching key.
     */
    @Value("${licenseKey.md5.key}")
    String licenseKeyMd5Key;

    /**
     * Its UTF-8 bytes are used directly as the AES key, so their length must be a valid AES key
     * length or encryption fails.
     */
    @Value("${licenseKey.aes.key}")
    String licenseKeyAesKey;

    /**
     * The in-list holding null matches documents whose tenantId is SYSTEM, null or absent, so
     * tenant-specific copies are left out. No version filter is applied, so one code can come back
     * once per stored copy.
     */
    public List<Application> postAllApplications() {
        return mongoTemplate.find(Query.query(Criteria.where("tenantId").in("SYSTEM", null)), Application.class);
    }

    public List<String> getAllAppCode() {
        // distinct collapses the repeated codes that come from several stored copies of the same
        // app.
        return postAllApplications().stream().map(Application::getCode).distinct().collect(Collectors.toList());
    }

    public List<String> getNotCommonAppCode() {
        // Boolean.TRUE.equals treats a null commonApp as not common, so apps without the flag are
        // kept.
        return postAllApplications().stream().filter(a -> !Boolean.TRUE.equals(a.getCommonApp()))
                .map(Application::getCode).distinct().collect(Collectors.toList());
    }

    /**
     * Same lookup as the two-argument form, with tenantId passed as null.
     */
    public Application getApplicationByCode(String appCode) throws DWBusinessException {
        return dataPickService.tenantAppRelation(appCode, null);
    }

    public Application getApplicationByCode(String appCode, String tenantId) throws DWBusinessException {
        return dataPickService.tenantAppRelation(appCode, tenantId);
    }

    public List<Application> getApplicationsByCodes(List<String> appCodes) throws DWBusinessException {
        return dataPickService.tenantAppRelations(appCodes, null);
    }

    /**
     * Wraps the single code in a list for the batch lookup. Despite the name, it returns the full
     * relation records, not just app codes.
     */
    public List<ApplicationRelation> getAppCodeByTypeAndCode(String type, String code) throws DWBusinessException {
        return dataPickService.applicationRelations(type, Collections.singletonList(code));
    }

    public List<ApplicationRelation> getAppCodeByTaskCode(String taskCode) throws DWBusinessException {
        // Same as getAppCodeByTypeAndCode with the type fixed to task.
        return getAppCodeByTypeAndCode("task", taskCode);
    }

    public List<String> getTaskCode(String appCode) throws DWBusinessException {
        // Arguments are positional: app code, type, an unset third filter, tenant and version.
        // Only app code and type are set here, and distinct removes repeated task codes.
        return dataPickService.applicationRelations(appCode, "task", null, null, null).stream()
                .map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
    }

    public ApplicationRelation getApplicationByTypeAndCode(String type, String code) throws DWBusinessException {
        List<ApplicationRelation> relations = getAppCodeByTypeAndCode(type, code);
        // Returns null when nothing matches. With several matches, the one returned depends on the
        // order DataPickService gives them.
        return CollectionUtils.isEmpty(relations) ? null : relations.get(0);
    }

    public List<ApplicationRelation> postApplicationsByTypeAndCodes(String type, List<String> codes) throws DWBusinessException {
        return dataPickService.applicationRelations(type, codes);
    }

    /**
     * 租户版本下的组件化客制化资料
     */
    public List<ApplicationCustomizedConfig> postConfigByApplicationCustomized() throws DWBusinessException {
        // An empty Criteria adds no filter of its own, so every record DataPickService yields from
        // applicationCustomizedConfig is returned.
        return dataPickService.find(new Criteria(), ApplicationCustomizedConfig.class, "applicationCustomizedConfig");
    }

    public List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String tenantId, String type, String appCode) throws DWBusinessException {
        // The parameter order differs from the call: appCode goes first and tenantId fourth, with
        // version left null.
        return dataPickService.applicationRelations(appCode, type, null, tenantId, null);
    }

    public List<ApplicationRelation> getApplicationRelationByTypeAndAppCodeAndVersion(String type, String appCode, String version) throws DWBusinessException {
        // Version goes in the fifth position, and tenant is left null.
        return dataPickService.applicationRelations(appCode, type, null, null, version);
    }

    public List<ApplicationRelation> postApplicationRelation(List<String> appCodes) throws DWBusinessException {
        // List form of the lookup with no type, so it returns every relation type of the given
        // apps.
        return dataPickService.applicationRelations(appCodes, null, null, null, null);
    }

    public List<String> getMonitorRuleCode(String appCode, String tenantId) throws DWBusinessException {
        // Relations of type monitorRule for the app in the given tenant, reduced to distinct
        // codes.
        return getApplicationRelationByTypeAndAppCode(tenantId, MONITOR_RULE, appCode).stream()
                .map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
    }

    /**
     * 公共应用在该版本下的侦测规则
     */
    public List<String> getMonitorRuleCodeByAppAndVersion(String version) {
        // Queries the system database directly instead of DataPickService, so only stored records
        // with commonApp true and exactly this version match. A null version matches records with
        // no version.
        Query query = Query.query(Criteria.where("type").is(MONITOR_RULE).and("commonApp").is(true).and("version").is(version));
        return mongoTemplate.find(query, ApplicationRelation.class).stream()
                .map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
    }

    /**
     * 租户已授权、且开启了用户完整性检查的应用
     */
    public List<String> getNeedUserCheckApp(String tenantId) throws DWBusinessException {
        // Codes of the apps the tenant is authorised for. A null or empty list returns early, so
        // no app lookup runs.
        List<String> tenantApps = cacService.getAuthorizationsApplication(tenantId);
        if (CollectionUtils.isEmpty(tenantApps)) {
            return Collections.emptyList();
        }
        // Keeps apps whose feature map holds Boolean true under userIntegrityCheck. A missing
        // feature map, or a string value such as "true", is excluded.
        return dataPickService.tenantAppRelations(tenantApps, tenantId).stream()
                .filter(a -> a.getFeature() != null && Boolean.TRUE.equals(a.getFeature().get("userIntegrityCheck")))
                .map(Application::getCode).distinct().collect(Collectors.toList());
    }

    /**
     * 租户在IAM的许可证，以AES加密返回(无许可证时为空)；key须为MD5(tenantId + requestFrom + timestamp + MD5密钥)
     */
    @AllowAnonymous
    public Object postLicenseKey(String tenantId, String requestFrom, long timestamp, String key) throws Exception {
        // Rebuilds the signature from the request fields plus the configured secret and compares
        // the lowercase hex MD5 with key. For example, tenant t1, requestFrom web and timestamp
        // 123 hash the string "t1web123" followed by the secret; any difference throws before IAM
        // is called.
        if (!DigestUtils.md5DigestAsHex((tenantId + requestFrom + timestamp + licenseKeyMd5Key).getBytes(StandardCharsets.UTF_8)).equals(key)) {
            throw new DWBusinessException("licenseKey key is invalid");
        }
        String licenseKey = iamService.getAthenaLicenceKey(tenantId);
        // An empty or null license gives null. Otherwise the license is AES-encrypted with the
        // configured key and returned as a Base64 string.
        return StringUtils.isEmpty(licenseKey) ? null : SecureUtil.aes(licenseKeyAesKey.getBytes(StandardCharsets.UTF_8)).encryptBase64(licenseKey);
    }

    /**
     * 从IAM取租户的许可证并保存
     */
    public Object postSetLicenseKey(String tenantId) throws Exception {
        // Nothing is written when IAM returns no license, so any license already stored for the
        // tenant stays as it is.
        String licenseKey = iamService.getAthenaLicenceKey(tenantId);
        if (StringUtils.isEmpty(licenseKey)) {
            return null;
        }
        // The upsert, keyed by tenantId, creates the tenant's document on the first call and
        // afterwards overwrites only its licenseKey field.
        mongoTemplate.upsert(Query.query(Criteria.where("tenantId").is(tenantId)), Update.update("licenseKey", licenseKey), "tenantLicenseKey");
        return licenseKey;
    }
}
