/*
 * Turns one parsed JSON API specification into a StandardApi entity graph and gathers every
 * validation failure into a list of result maps instead of throwing. setStandardApi fills the
 * header data and finishes with setStandardApiExtend for name and parent settings. It must run
 * before setStandardApiDataName, because each parameter is attached to the first
 * StandardApiVersion that setStandardApi adds. setStandardApiDataName feeds the request,
 * success-response and failure-response arrays through the recursive setStandardApiDataNameByRow.
 * All three arrays share one name-key map and one product-name list, so duplicates and unknown
 * products are detected across the whole document.
 */
package com.drarenor.athena.apimgmt.services;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.apimgmt.constants.ApimgmtConstant;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiGroupDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiSyncTypeDao;
import com.drarenor.athena.apimgmt.dao.ApimgmtProductDao;
import com.drarenor.athena.apimgmt.dto.ApiParamTextReqDto;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ColumnTypeEnum;
import com.drarenor.athena.apimgmt.enums.DataTypeEnum;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.Product;
import com.drarenor.athena.apimgmt.model.ProductApiDataName;
import com.drarenor.athena.apimgmt.model.Project;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiCategory;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiGroup;
import com.drarenor.athena.apimgmt.model.StandardApiPaging;
import com.drarenor.athena.apimgmt.model.StandardApiSyncType;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the Spring bean name "esp", so callers that resolve services by name reach this
 * class through that key.
 */
@Service("esp")
public class ApiMgmtStandardApiSpecAnalyzeService extends AbstractService {

    /**
     * Only used to load the approved status with id 1, which every newly built version starts
     * with.
     */
    @Autowired
    private ApiMgmtApprovedStatusDao approvedStatusDao;

    /**
     * Resolves the invokeType text: "sync" loads sync type 1 and "fasync" loads sync type 2.
     */
    @Autowired
    private ApiMgmtStandardApiSyncTypeDao standardApiSyncTypeDao;

    @Autowired
    private ApiMgmtStandardApiGroupDao standardApiGroupDao;

    /**
     * Looked up directly with the numeric paging value from the request.
     */
    @Autowired
    private ApiMgmtStandardApiPagingDao standardApiPagingDao;

    @Autowired
    private ApiMgmtStandardApiCategoryDao standardApiCategoryDao;

    /**
     * Checked once for each product name found under a parameter's productPrecision object.
     */
    @Autowired
    private ApimgmtProductDao productDao;

    @Autowired
    private ApiMgmtProjectVersionRelationDao projectVersionRelationDao;

    /**
     * Used by getProjectId to turn a projectCode into a project id when no projectId is supplied.
     */
    @Autowired
    private ApiMgmtProjectDao projectDao;

    /**
     * Its isEnvType flag decides whether a valid API name receives the "dw.paas." prefix.
     */
    @Autowired
    private ApiMgmtProp prop;

    /**
     * 設置全類型差異性欄位
     */
    protected void setStandardApiExtend(List<Map<String, String>> tResult, StandardApi pStandardApi, JsonNode pRequestJsonNode, String pLocale) {
        // ApiName
        String tApiName = pRequestJsonNode.get(ApiAttributeEnum.apiName.toString()).asText();
        // The raw name is stored first, so the entity still carries the submitted name when the
        // pattern check fails and only an error (code 2) is recorded.
        pStandardApi.setName(tApiName);
        if (ApimgmtConstant.PATTERN_API_NAME.matcher(tApiName).matches()) {
            if (prop.isEnvType()) {
                // For example, "abc.item.get" becomes "dw.paas.abc.item.get" when isEnvType is
                // true.
                pStandardApi.setName("dw.paas." + tApiName);
            } else {
                pStandardApi.setName(tApiName);
            }
        } else {
            StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.APINAME_WRONG.toString(),
                    2L, null, 0, 0, pLocale);
        }

        // ParentApiName
        if (null == pRequestJsonNode.get(ApiAttributeEnum.parentApiName.toString())
                || "null".equals(pRequestJsonNode.get(ApiAttributeEnum.parentApiName.toString()).asText())) {
            // 無該項參數則不設置父階層
        } else {
            // A parent is recorded only when parentApiName is present and is not the literal text
            // "null"; tenant and branch are derived below.
            pStandardApi.setParentApiName(pRequestJsonNode.get(ApiAttributeEnum.parentApiName.toString()).asText());
            String parentApiTenantId = "";
            if (null == pRequestJsonNode.get(ApiAttributeEnum.parentApiTenantId.toString())
                    || "null".equals(pRequestJsonNode.get(ApiAttributeEnum.parentApiTenantId.toString()).asText())) {
            } else {
                parentApiTenantId = pRequestJsonNode.get(ApiAttributeEnum.parentApiTenantId.toString()).asText();
            }
            // A missing parentApiTenantId, or one holding the text "null", leaves the parent
            // tenant as an empty string rather than null.
            pStandardApi.setParentApiTenantId(parentApiTenantId);
            // The parent branch copies this API's own branch, which setStandardApi sets from the
            // version before it calls this method. If the version was empty, no branch was set and
            // the default "1.0" is used.
            String parentBranch = "1.0";
            if (!StrUtil.isNullOrUndefined(pStandardApi.getBranch())){
                parentBranch = pStandardApi.getBranch();
            }
            pStandardApi.setParentBranch(parentBranch);
        }

        // APIMarket設定HTTP method
        pStandardApi.setRequestMethod("POST");
    }

    /**
     * Returns the accumulated check results; an empty list means no rule failed. Fixed keys such
     * as apiName, apiDescriptionMultilingual, apiVersion, invokeType, paging, requester, provider,
     * isBatch, group, categoryId, msgFormat, the tag and remark nodes, idempotency and editHistory
     * are read with get(...) and no presence check, so the request must contain them.
     */
    public List<Map<String, String>> setStandardApi(StandardApi pStandardApi, JsonNode pRequestJsonNode, String pLocale) throws Exception {
        List<Map<String, String>> tResult = new ArrayList<>();

        // 获取用户
        String tUserName = ApiMgmtServiceContextHolder.getUserName();
        String tUserId = ApiMgmtServiceContextHolder.getUserId();

        // This single version object is filled step by step below and is attached to the API only
        // when apiVersion is non-empty.
        StandardApiVersion tStandardApiVersion = new StandardApiVersion();
        tStandardApiVersion.setApprovedAcct(tUserId);
        tStandardApiVersion.setUserId(tUserId);
        pStandardApi.setBuildAcct(tUserId);

        // See getProjectId: an explicit projectId wins, then a projectCode lookup, then project 1.
        long projectId = getProjectId(pRequestJsonNode);
        pStandardApi.setProjectId(projectId);
        // The list node is serialized back to JSON text and parsed by fastjson. For example, [3,5]
        // yields two relations, one per version id, each with the same project and API.
        String projectVersionStr = ObjectUtil.isNotNull(pRequestJsonNode.get(ApiAttributeEnum.projectVersionIdList.toString())) ? pRequestJsonNode.get(ApiAttributeEnum.projectVersionIdList.toString()).toString() : null;
        List<Long> projectVersionList = StringUtils.isNotEmpty(projectVersionStr) ? JSONArray.parseArray(projectVersionStr, Long.class) : null;
        List<ProjectVersionRelation> projectVersionRelationList;
        if (CollectionUtil.isNotEmpty(projectVersionList)) {
            projectVersionRelationList = projectVersionList.stream().map(projectVersionId -> {
                ProjectVersionRelation projectVersionRelation = new ProjectVersionRelation();
                projectVersionRelation.setProjectId(projectId);
                projectVersionRelation.setProjectVersionId(projectVersionId);
                projectVersionRelation.setStandardApi(pStandardApi);
                return projectVersionRelation;
            }).collect(Collectors.toList());
        } else {
            // Without version ids the API still gets exactly one relation carrying only the
            // project id.
            projectVersionRelationList = new ArrayList<>();
            ProjectVersionRelation projectRelation = new ProjectVersionRelation();
            projectRelation.setProjectId(projectId);
            projectRelation.setStandardApi(pStandardApi);
            projectVersionRelationList.add(projectRelation);
        }
        pStandardApi.setProjectVersionRelations(projectVersionRelationList);

        // API名称
        String tApiName = pRequestJsonNode.get(ApiAttributeEnum.apiName.toString()).asText();
        // An empty name only records code 1; processing continues so every other field is still
        // checked in the same pass.
        if (StringUtil.isEmptyOrSpace(tApiName)) {
            StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.REQUIRED.toString(),
                    1L, null, 0, 0, pLocale);
        }

        // API功能描述 繁中简中互相翻译
        boolean tDescriptionZhTwEmpty = false;
        JsonNode tDescNode = pRequestJsonNode.get(ApiAttributeEnum.apiDescriptionMultilingual.toString());
        String tDescZhTw = tDescNode.get("zh_TW").asText();
        if (StringUtil.isEmptyOrSpace(tDescZhTw)) {
            tDescriptionZhTwEmpty = true;
        } else {
            pStandardApi.setDescriptionZhTw(tDescZhTw.trim());
        }
        boolean tDescriptionZhCnEmpty = false;
        String tDescZhCn = tDescNode.get("zh_CN").asText();
        if (StringUtil.isEmptyOrSpace(tDescZhCn)) {
            tDescriptionZhCnEmpty = true;
        } else {
            pStandardApi.setDescriptionZhCn(tDescZhCn.trim());
        }
        // At least one Chinese script is required (code 3). When only one is present, the missing
        // script is produced by localeTranslate from the other, so both are set afterwards.
        if (tDescriptionZhTwEmpty && tDescriptionZhCnEmpty) {
            StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.REQUIRED.toString(),
                    3L, null, 0, 0, pLocale);
        } else if (tDescriptionZhTwEmpty) {
            tDescZhTw = localeTranslate(tDescZhCn, LocaleEnum.ZH2HANT.getType());
            pStandardApi.setDescriptionZhTw(tDescZhTw.trim());
        } else if (tDescriptionZhCnEmpty) {
            tDescZhCn = localeTranslate(tDescZhTw, LocaleEnum.ZH2HANS.getType());
            pStandardApi.setDescriptionZhCn(tDescZhCn.trim());
        }
        String tDescEnUs = tDescNode.get("en_US").asText();
        if (StringUtil.isEmptyOrSpace(tDescEnUs)) {
            // English falls back to the traditional-Chinese text, which may itself have been
            // translated from simplified just above; if both were blank this stores an empty
            // string.
            pStandardApi.setDescriptionEnUs(tDescZhTw.trim());
        } else {
            pStandardApi.setDescriptionEnUs(tDescEnUs.trim());
        }

        // API版本
        String tApiVersion = pRequestJsonNode.get(ApiAttributeEnum.apiVersion.toString()).asText().trim();
        if (StringUtil.isEmptyOrSpace(tApiVersion)) {
            StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.REQUIRED.toString(),
                    5L, null, 0, 0, pLocale);
        } else {
            // The version must be two dot-separated numbers: "1.0" and "12.3" pass, while "1" or
            // "1.0.0" record code 6. The version is still attached even when the format check
            // fails.
            if(!tApiVersion.matches("\\d+\\.\\d+")) {
                StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.INCORRECT_FORMAT_OR_CONTENT.toString(),
                        6L, null, 0, 0, pLocale);
            }
            // API版本履歷
            pStandardApi.addStandardApiVersion(tStandardApiVersion);
            // Versions such as "1.0" or "2.0" mark the current user as first applicant; "2.1" does
            // not.
            if (tApiVersion.endsWith(".0")){
                pStandardApi.setFirstApplicant(tUserName);
            }
            String branch = ApiVersionServiceUtil.getBranchFromVersion(tApiVersion);
            pStandardApi.setBranch(branch);
            tStandardApiVersion.setStandardApi(pStandardApi);
            tStandardApiVersion.setVersion(tApiVersion);
            tStandardApiVersion.setApplicant(tUserName);
            // Every newly parsed version starts with the approved status whose id is 1, and the
            // current user is both applicant id holder and approver account.
            ApprovedStatus approvedStatus = this.approvedStatusDao.get(1L);
            tStandardApiVersion.setApprovedStatus(approvedStatus);
        }

        // 同步異步類別
        String tInvokeType = pRequestJsonNode.get(ApiAttributeEnum.invokeType.toString()).asText();
        StandardApiSyncType tStandardApiSyncType = null;
        // Any value other than "sync" or "fasync" leaves the sync type null without recording an
        // error.
        if (tInvokeType.equals("sync")) {
            tStandardApiSyncType = this.standardApiSyncTypeDao.get(1L);
        } else if (tInvokeType.equals("fasync")) {
            tStandardApiSyncType = this.standardApiSyncTypeDao.get(2L);
        }
        pStandardApi.setStandardApiSyncType(tStandardApiSyncType);

        // 分页方式
        long tPaging = pRequestJsonNode.get(ApiAttributeEnum.paging.toString()).asLong();
        // asLong yields 0 for missing digits, so non-numeric paging text is looked up as id 0.
        StandardApiPaging tStandardApiPaging = this.standardApiPagingDao
                .get(tPaging);
        pStandardApi.setStandardApiPaging(tStandardApiPaging);

        // 請求方
        String tRequester = pRequestJsonNode.get(ApiAttributeEnum.requester.toString()).asText();
        if (StringUtil.isEmptyOrSpace(tRequester)) {
            StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.REQUIRED.toString(),
                    12L, null, 0, 0, pLocale);
        } else {
            pStandardApi.setRequester(tRequester);
        }

        // 提供方
        String tProvider = pRequestJsonNode.get(ApiAttributeEnum.provider.toString()).asText();
        if (StringUtil.isEmptyOrSpace(tProvider)) {
            StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.REQUIRED.toString(),
                    13L, null, 0, 0, pLocale);
        } else {
            pStandardApi.setProvider(tProvider);
        }

        // 是否批次作業
        boolean tIsBatch = pRequestJsonNode.get(ApiAttributeEnum.isBatch.toString()).asText().equals("Y");
        // The batch rule applies only when needCheckIsBatch() says so: a batch flag on a name not
        // ending in ".get" records code 15, but the flag is stored anyway.
        if (pStandardApi.needCheckIsBatch()) {
            if (!tApiName.endsWith(".get") && tIsBatch) {
                StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.CAN_NOT_BATCH.toString(),
                        15L, null, 0, 0, pLocale);
            }
        }
        pStandardApi.setIsBatch(tIsBatch);

        // 所属API群組
        StandardApiGroup tStandardApiGroup = this.standardApiGroupDao.get(pRequestJsonNode.get(ApiAttributeEnum.group.toString()).asLong());
        pStandardApi.setStandardApiGroup(tStandardApiGroup);

        // 所属API類別
        StandardApiCategory tStandardApiCategory = this.standardApiCategoryDao.get(pRequestJsonNode.get(ApiAttributeEnum.categoryId.toString()).asLong());
        pStandardApi.setStandardApiCategory(tStandardApiCategory);

        // 訊息格式
        String tMsgFormat = pRequestJsonNode.get(ApiAttributeEnum.msgFormat.toString()).asText();
        pStandardApi.setMsgFormat(tMsgFormat);

        // API標籤 繁中简中en
        JsonNode tTagNode = pRequestJsonNode.get(ApiAttributeEnum.apiTagMultilingual.toString());
        // Tags are optional; each non-blank script is stored on its own, with no translation
        // between the Chinese scripts.
        String tTagZhTw = tTagNode.get("zh_TW").asText().trim();
        if (!StringUtil.isEmptyOrSpace(tTagZhTw)){
            pStandardApi.setTagZhTw(tTagZhTw);
        }
        String tTagZhCn = tTagNode.get("zh_CN").asText().trim();
        if (!StringUtil.isEmptyOrSpace(tTagZhCn)){
            pStandardApi.setTagZhCn(tTagZhCn);
        }
        String tTagEnUs = tTagNode.get("en_US").asText().trim();
        if (!StringUtil.isEmptyOrSpace(tTagEnUs)){
            pStandardApi.setTagEnUs(tTagEnUs);
        } else{
            // The English tag falls back to the trimmed traditional-Chinese tag, which may be an
            // empty string.
            pStandardApi.setTagEnUs(tTagZhTw);
        }

        // API備註 繁中简中en
        boolean tRemarkZhTWEmpty = false;
        JsonNode tRemarkNode = pRequestJsonNode.get(ApiAttributeEnum.apiRemarkMultilingual.toString());
        String tRemarkZhTw = tRemarkNode.get("zh_TW").asText().trim();
        if (StringUtil.isEmptyOrSpace(tRemarkZhTw)) {
            tRemarkZhTWEmpty = true;
        } else {
            pStandardApi.setRemarkZhTw(tRemarkZhTw);
        }
        boolean tRemarkZhCNEmpty = false;
        String tRemarkZhCn = tRemarkNode.get("zh_CN").asText().trim();
        if (StringUtil.isEmptyOrSpace(tRemarkZhCn)) {
            tRemarkZhCNEmpty = true;
        } else {
            pStandardApi.setRemarkZhCn(tRemarkZhCn);
        }
        // Unlike tags, API remarks are mandatory: both Chinese scripts blank records code 23,
        // otherwise the missing one is translated from the other.
        if (tRemarkZhTWEmpty && tRemarkZhCNEmpty) {
            StandardApiFileReadServiceUtil.uploadCheckResult(tResult, APIExportImportEnums.REQUIRED.toString(),
                    23L, null, 0, 0, pLocale);
        } else if (tRemarkZhTWEmpty) {
            tRemarkZhTw = localeTranslate(tRemarkZhCn, LocaleEnum.ZH2HANT.getType());
            pStandardApi.setRemarkZhTw(tRemarkZhTw);
        } else if (tRemarkZhCNEmpty) {
            tRemarkZhCn = localeTranslate(tRemarkZhTw, LocaleEnum.ZH2HANS.getType());
            pStandardApi.setRemarkZhCn(tRemarkZhCn);
        }
        String tRemarkEnUs = tRemarkNode.get("en_US").asText().trim();
        if (!StringUtil.isEmptyOrSpace(tRemarkEnUs)){
            pStandardApi.setRemarkEnUs(tRemarkEnUs);
        } else{
            // English remark falls back to the traditional-Chinese remark after any translation
            // above.
            pStandardApi.setRemarkEnUs(tRemarkZhTw);
        }

        // 租戶ID
        String tTenantId = null;
        // A missing key and a JSON null both leave the tenant id null.
        if(!(pRequestJsonNode.get(ApiAttributeEnum.tenantId.toString()) == null || pRequestJsonNode.get(ApiAttributeEnum.tenantId.toString()).isNull())) {
            tTenantId = pRequestJsonNode.get(ApiAttributeEnum.tenantId.toString()).asText();
        }
        // Blank values and the default tenant constant both become an empty string, so only a
        // specific tenant is stored as given.
        if (!StringUtil.isEmptyOrSpace(tTenantId) && !ApimgmtConstant.TENANT_ID_DEFAULT.equals(tTenantId)) {
            pStandardApi.setTenantId(tTenantId);
        }else {
            pStandardApi.setTenantId("");
        }

        // 系统代码
        String tPackageName = null;
        // packageName is optional; a blank value leaves the entity's package name untouched.
        if (pRequestJsonNode.get(ApiAttributeEnum.packageName.toString()) != null) {
            tPackageName = pRequestJsonNode.get(ApiAttributeEnum.packageName.toString()).asText().trim();
        }
        if (!StringUtil.isEmptyOrSpace(tPackageName)) {
            pStandardApi.setPackageName(tPackageName);
        }

        // 验证 冪等變數;
        boolean tIdempotency = pRequestJsonNode.get(ApiAttributeEnum.idempotency.toString()).asText().equals("Y");
        // Idempotency belongs to the version record, not to the API itself; only the exact text
        // "Y" turns it on.
        tStandardApiVersion.setIdempotency(tIdempotency);

        // 更新历史
        String tEditHistory = pRequestJsonNode.get(ApiAttributeEnum.editHistory.toString()).asText().trim();
        if (!StringUtil.isEmptyOrSpace(tEditHistory)) {
            tStandardApiVersion.setUpdateHistory(tEditHistory);
        }
        // 设计阶段租户ID
        pStandardApi.setDesignTenantId(ApiMgmtServiceContextHolder.getTenantId());
        // api扩展字段
        JsonNode apiExtendNode = pRequestJsonNode.get(ApiAttributeEnum.apiExtend.toString());
        if (null != apiExtendNode) {
            // The apiExtend subtree is kept as a JSON string, serialized with the inherited
            // mapper.
            pStandardApi.setApiExtend(mapper.writeValueAsString(apiExtendNode));
        }
        if (!(pRequestJsonNode.get(ApiAttributeEnum.textId.toString()) == null || pRequestJsonNode.get(ApiAttributeEnum.textId.toString()).isNull())) {
            pStandardApi.setTextId(pRequestJsonNode.get(ApiAttributeEnum.textId.toString()).asLong());
        }
        if (!(pRequestJsonNode.get(ApiAttributeEnum.apiParamText.toString()) == null || pRequestJsonNode.get(ApiAttributeEnum.apiParamText.toString()).isNull())) {
            // apiParamText is converted by re-serializing the node and binding it to
            // ApiParamTextReqDto with fastjson.
            pStandardApi.setApiParamText(JSONObject.parseObject(pRequestJsonNode.get(ApiAttributeEnum.apiParamText.toString()).toString(), ApiParamTextReqDto.class));
        }
        // useProduct keeps the node's JSON text (an array stays as "[...]"), while source keeps
        // only the plain text value; missing keys store null.
        pStandardApi.setUseProduct(getNode(pRequestJsonNode, ApiAttributeEnum.useProduct).map(JsonNode::toString).orElse(null));
        pStandardApi.setSourceProduct(getNode(pRequestJsonNode, ApiAttributeEnum.source).map(JsonNode::asText).orElse(null));
        // 初始化各类型特有属性
        setStandardApiExtend(tResult, pStandardApi, pRequestJsonNode, pLocale);
        // setStandardApiExtend runs last so it can read the branch set from the version above and
        // append its own name errors to the same list.
        return tResult;
    }

    /**
     * Returns the projectId when present, else the id of the project named by projectCode, else 1.
     */
    protected long getProjectId(JsonNode pRequestJsonNode) {
        // asLong(-1) maps non-numeric text to -1, so a projectId of "abc" is treated as absent,
        // while an explicit 0 is returned as is.
        long projectId = getNode(pRequestJsonNode, ApiAttributeEnum.projectId).map(v -> v.asLong(-1)).orElse(-1L);
        if (projectId != -1) {
            // 有ProjectId，直接取用
            return projectId;
        }
        // 沒有ProjectId，從ProjectCode反查
        String projectCode = getNode(pRequestJsonNode, ApiAttributeEnum.projectCode).map(JsonNode::asText).orElse(null);
        if (StrUtil.isNotBlank(projectCode)) {
            // A blank code, or a code matching no project, falls through to the default project 1.
            Project project = projectDao.getByName(projectCode);
            if (project != null) {
                return project.getProjectId();
            }
        }
        // 都沒有，使用預設專案
        return 1L;
    }

    /**
     * Wraps a possibly missing key in Optional so callers can map and default without null checks;
     * a JSON null node is still present.
     */
    protected Optional<JsonNode> getNode(JsonNode pRequestJsonNode, ApiAttributeEnum keyEnum) {
        return Optional.ofNullable(pRequestJsonNode.get(keyEnum.toString()));
    }

    /**
     * The caller supplies pAddDataName, which collects every parameter under a composed key; msg
     * type 1 marks request rows, 2 success-response rows and 3 failure-response rows. The three
     * spec arrays must exist in the request.
     */
    public List<Map<String, String>> setStandardApiDataName(StandardApi pStandardApi, JsonNode pRequestJsonNode, Map<String, StandardApiDataName> pAddDataName, String pLocale) throws Exception {
        List<Map<String, String>> tResult = new ArrayList<>();
        ArrayNode tRequestSpecArrayNode = (ArrayNode) pRequestJsonNode.get("requestMessageSpec");
        ArrayNode tResponseSuccessSpecArrayNode = (ArrayNode) pRequestJsonNode.get("responseMessageSuccessSpec");
        ArrayNode tResponseFailSpecArrayNode = (ArrayNode) pRequestJsonNode.get("responseMessageFailedSpec");
        // Shared across all three arrays so an unknown or blank product name is reported only once
        // per document.
        List<String> productNameList = new ArrayList<>();

        setStandardApiDataNameByRow(tResult, pStandardApi,tRequestSpecArrayNode, pAddDataName, 1, null, pLocale, productNameList);
        setStandardApiDataNameByRow(tResult, pStandardApi,tResponseSuccessSpecArrayNode, pAddDataName, 2, null, pLocale, productNameList);
        setStandardApiDataNameByRow(tResult, pStandardApi,tResponseFailSpecArrayNode, pAddDataName, 3, null, pLocale, productNameList);
        return tResult;
    }

    /**
     * Processes one array level and recurses into each row's "childrens" array, passing that row
     * as the parent. Rows at the top level are added directly to the first API version; child rows
     * are linked only to their parent.
     */
    private void setStandardApiDataNameByRow(List<Map<String, String>> pResult, StandardApi pStandardApi, ArrayNode pSpecArrayNode, Map<String, StandardApiDataName> pAddDataName, Integer pMsgType, StandardApiDataName pFatherStandardApiDataName, String pLocale, List<String> productNameList) throws Exception {
        if (pSpecArrayNode.isArray()) {
            for (JsonNode tNode : pSpecArrayNode) {
                StandardApiDataName tStandardApiDataName = new StandardApiDataName();

                // Iskey
                boolean tIsBusinessKey = tNode.get(ApiAttributeEnum.isBusinessKey.toString()).asText().equals("Y");
                tStandardApiDataName.setIsBusinesskey(tIsBusinessKey);
                // ColumnType
                String tColumnType = tNode.get(ApiAttributeEnum.columnType.toString()).asText();
                if (StringUtil.isEmptyOrSpace(tColumnType)) {
                    StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.REQUIRED.toString(),
                            24L, null, 0, 0, pLocale);
                } else {
                    try{
                        // A known ColumnTypeEnum name is accepted directly. Otherwise the
                        // upper-cased text must be "D" with an optional "S" or digit prefix and an
                        // optional "F" suffix: "d", "SD", "12D" and "3DF" pass, "XD" records code
                        // 24. The column type is stored either way.
                        ColumnTypeEnum.valueOf(tColumnType.toUpperCase());}
                    catch(IllegalArgumentException e){
                        if(!tColumnType.toUpperCase().matches("(S{1}|[0-9]+){0,1}D(F{0,1})")){// 可選S或數字前綴，加D，可選F
                            StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.INCORRECT_FORMAT_OR_CONTENT.toString(),
                                    24L, null, 0, 0, pLocale);
                        }
                    }
                    tStandardApiDataName.setColumnType(tColumnType);
                }

                // DataName
                String tDataName = tNode.get(ApiAttributeEnum.dataName.toString()).asText().trim();
                if (StringUtil.isEmptyOrSpace(tDataName)) {
                    StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.REQUIRED.toString(),
                            27L, null, 0, 0, pLocale);
                } else {
                    // 删除参数名称中的空格与全角空格
                    tDataName = tDataName.replaceAll("[ |\u3000]", "");
                    /*检查参数名称:
                    1.检查参数名是否关键字组合的命名违规
                    */
                    if(StandardApiDataName.validateName(pStandardApi.getApiType(), tDataName)){
                        tStandardApiDataName.setStandardDataName(tDataName);
                    }else{
                        // Names rejected by validateName are not stored on the entity; the error
                        // code is 3701 for open APIs and 37 otherwise.
                        Long solutionId = pStandardApi.isOpenApi() ? 3701L : 37L;
                        StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.REQUIRED.toString(),
                                solutionId, tDataName, 0, 0, pLocale);
                    }
                }

                // DataType
                String tDataType = tNode.get(ApiAttributeEnum.dataType.toString()).asText();
                // Data type is only required and stored for column types outside
                // ALLOW_ARRAY_COLUMN_TYPE and outside the plain D pattern; "SD" skips it, but
                // "3DF" still needs a data type because this pattern has no F suffix.
                if(!Arrays.asList(ApimgmtConstant.ALLOW_ARRAY_COLUMN_TYPE).contains(tColumnType.toUpperCase())
                        &&!tColumnType.toUpperCase().matches("(S{1}|[0-9]+){0,1}D")){
                    if (StringUtil.isEmptyOrSpace(tDataType)) {
                        StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.REQUIRED.toString(),
                                29L, tDataName, 0, 0, pLocale);
                    } else {
                        try{
                            DataTypeEnum.valueOf(tDataType.toUpperCase());
                        }catch (IllegalArgumentException e){
                            StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.INCORRECT_FORMAT_OR_CONTENT.toString(),
                                    29L, tDataName, 0, 0, pLocale);
                        }
                        // Stored lower-cased even when it is not a DataTypeEnum name, which
                        // matters for the "string"/"numeric" comparisons in the precision handling
                        // below.
                        tStandardApiDataName.setDataType(tDataType.toLowerCase());
                    }
                }

                // IsRequired
                boolean tIsRequired = tNode.get(ApiAttributeEnum.isRequired.toString()).asText().equals("Y");
                tStandardApiDataName.setIsRequired(tIsRequired);

                // Isdatakey
                boolean tIsDatakey = tNode.get(ApiAttributeEnum.isDatakey.toString()).asText().equals("Y");
                tStandardApiDataName.setIsDatakey(tIsDatakey);

                // Isarray
                boolean tIsArray = tNode.get(ApiAttributeEnum.isArray.toString()).asText().equals("Y");
                tStandardApiDataName.setIsArray(tIsArray);

                // Sort
                boolean tCanSort = tNode.get(ApiAttributeEnum.canSort.toString()).asText().equals("Y");
                tStandardApiDataName.setCanSort(tCanSort);

                // Filter
                boolean tCanFilter = tNode.get(ApiAttributeEnum.canFilter.toString()).asText().equals("Y");
                tStandardApiDataName.setCanFilter(tCanFilter);

                // DataNameDescription
                boolean tDescriptionZhTwEmpty = false;
                JsonNode tDataNameDescNode = tNode.get(ApiAttributeEnum.dataDescriptionMultilingual.toString());
                String tDataNameDescZhTw = tDataNameDescNode.get("zh_TW").asText();
                if (StringUtil.isEmptyOrSpace(tDataNameDescZhTw)) {
                    tDescriptionZhTwEmpty = true;
                } else {
                    tStandardApiDataName.setDescriptionZhTw(tDataNameDescZhTw.trim());
                }

                boolean tDescriptionZhCnEmpty = false;
                String tDataNameDescZhCn = tDataNameDescNode.get("zh_CN").asText();
                if (StringUtil.isEmptyOrSpace(tDataNameDescZhCn)) {
                    tDescriptionZhCnEmpty = true;
                } else {
                    tStandardApiDataName.setDescriptionZhCn(tDataNameDescZhCn.trim());
                }

                // Parameter descriptions follow the same rule as the API description: both Chinese
                // scripts blank records code 31, otherwise the missing one is translated.
                if (tDescriptionZhTwEmpty && tDescriptionZhCnEmpty) {
                    StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.REQUIRED.toString(),
                            31L, tDataName, 0, 0, pLocale);
                } else if (tDescriptionZhTwEmpty) {
                    tDataNameDescZhTw = localeTranslate(tDataNameDescZhCn, LocaleEnum.ZH2HANT.getType());
                    tStandardApiDataName.setDescriptionZhTw(tDataNameDescZhTw.trim());
                } else if (tDescriptionZhCnEmpty) {
                    tDataNameDescZhCn = localeTranslate(tDataNameDescZhTw, LocaleEnum.ZH2HANS.getType());
                    tStandardApiDataName.setDescriptionZhCn(tDataNameDescZhCn.trim());
                }

                // 處理多語系en_US
                String tDataNameDescEnUs = tDataNameDescNode.get("en_US").asText();
                if (!StringUtil.isEmptyOrSpace(tDataNameDescEnUs)) {
                    tStandardApiDataName.setDescriptionEnUs(tDataNameDescEnUs.trim());
                } else {
                    // Without an English description the parameter name is used with underscores
                    // as spaces, so "order_no" becomes "order no".
                    tStandardApiDataName.setDescriptionEnUs(tDataName.replace("_", " "));
                }

                // DefaultValue
                String tValue = tNode.has("value") ? tNode.get("value").asText() : null;
                if (!StringUtil.isEmptyOrSpace(tValue)) {
                    tStandardApiDataName.setValue(tValue);
                }

                // DataNameRemark 繁中简中en_US,
                JsonNode tDataNameRemarkNode = tNode.get(ApiAttributeEnum.dataNameRemarkMultilingual.toString());

                // Parameter remarks are optional: when both scripts are blank nothing is set and
                // no error is recorded, and translation happens only when exactly one is present.
                boolean tRemarkZhTwEmpty = false;
                String tDataNameRemarkZhTw = tDataNameRemarkNode!=null && tDataNameRemarkNode.has("zh_TW")?tDataNameRemarkNode.get("zh_TW").asText():null;
                if (StringUtil.isEmptyOrSpace(tDataNameRemarkZhTw)) {
                    tRemarkZhTwEmpty = true;
                } else {
                    tStandardApiDataName.setRemarkZhTw(tDataNameRemarkZhTw.trim());
                }

                boolean tRemarkZhCnEmpty = false;
                String tDataNameRemarkZhCn = tDataNameRemarkNode!=null && tDataNameRemarkNode.has("zh_CN")?tDataNameRemarkNode.get("zh_CN").asText():null;
                if (StringUtil.isEmptyOrSpace(tDataNameRemarkZhCn)) {
                    tRemarkZhCnEmpty = true;
                } else {
                    tStandardApiDataName.setRemarkZhCn(tDataNameRemarkZhCn.trim());
                }

                if (tRemarkZhTwEmpty && !tRemarkZhCnEmpty) {
                    tDataNameRemarkZhTw = localeTranslate(tDataNameRemarkZhCn, LocaleEnum.ZH2HANT.getType());
                    tStandardApiDataName.setRemarkZhTw(tDataNameRemarkZhTw.trim());
                }
                if (tRemarkZhCnEmpty && !tRemarkZhTwEmpty) {
                    tDataNameRemarkZhCn = localeTranslate(tDataNameRemarkZhTw, LocaleEnum.ZH2HANS.getType());
                    tStandardApiDataName.setRemarkZhCn(tDataNameRemarkZhCn.trim());
                }

                // 處理多語系en_US
                String tDataNameRemarkEnUs = tDataNameRemarkNode!=null && tDataNameRemarkNode.has("en_US")?tDataNameRemarkNode.get("en_US").asText():null;
                if (StringUtil.isEmptyOrSpace(tDataNameRemarkEnUs)) {
                    // English remark falls back to the stored traditional-Chinese remark, which
                    // may be null when no remark was given.
                    tStandardApiDataName.setRemarkEnUs(tStandardApiDataName.getRemarkZhTw());
                } else {
                    tStandardApiDataName.setRemarkEnUs(tDataNameRemarkEnUs.trim());
                }

                //EnumDefination 繁中简中en_US
                JsonNode tListEnumNode = tNode.get(ApiAttributeEnum.listEnumMultilingual.toString());

                // Enum definitions are copied per language without translation or fallback; blank
                // entries leave the field unset.
                String tListEnumZhTw = tListEnumNode!=null && tListEnumNode.has("zh_TW")?tListEnumNode.get("zh_TW").asText():null;
                if (!StringUtil.isEmptyOrSpace(tListEnumZhTw)) {
                    tStandardApiDataName.setListEnumZhTw(tListEnumZhTw);
                }

                String tListEnumZhCn = tListEnumNode!=null && tListEnumNode.has("zh_CN")?tListEnumNode.get("zh_CN").asText():null;
                if (!StringUtil.isEmptyOrSpace(tListEnumZhCn)) {
                    tStandardApiDataName.setListEnumZhCn(tListEnumZhCn);
                }

                String tListEnumEn = tListEnumNode!=null && tListEnumNode.has("en_US")?tListEnumNode.get("en_US").asText():null;
                if (!StringUtil.isEmptyOrSpace(tListEnumEn)) {
                    tStandardApiDataName.setListEnumEn(tListEnumEn);
                }

                //EditHistory
                String tEditHistory = tNode.has(ApiAttributeEnum.editHistory.toString())?tNode.get(ApiAttributeEnum.editHistory.toString()).asText().trim():null;
                if (!StringUtil.isEmptyOrSpace(tEditHistory)) {
                    tStandardApiDataName.setUpdateHistory(tEditHistory);
                }

                //ProductPrecision
                JsonNode productPrecision = tNode.has(ApiAttributeEnum.productPrecision.toString())?tNode.get(ApiAttributeEnum.productPrecision.toString()):null;
                // productPrecision maps product names to a length or "length,precision" value;
                // each key produces a ProductApiDataName linked to this parameter.
                if (null != productPrecision) {
                    Iterator<String> it = productPrecision.fieldNames();
                    while (it.hasNext()) {
                        String tProdName = it.next();
                        ProductApiDataName productApiDataName = new ProductApiDataName();
                        productApiDataName.setApiDataName(tStandardApiDataName);
                        tStandardApiDataName.addProductApiDataName(productApiDataName);

                        // A product missing from the database records code 33 only the first time
                        // its name appears in the shared list.
                        if (!this.productDao.exists(tProdName) && !productNameList.contains(tProdName)) {
                            productNameList.add(tProdName);
                            StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.INVALID_PROD_NAME.toString(),
                                    33L, tDataName, 0, 0, pLocale);
                        } else {
                            Product tProduct = this.productDao.get(tProdName);
                            productApiDataName.setProduct(tProduct);
                            productApiDataName.setApiDataName(tStandardApiDataName);
                            tStandardApiDataName.addProductApiDataName(productApiDataName);
                        }

                        try {
                            if (null != productPrecision.get(tProdName)
                                    && !"null".equals(productPrecision.get(tProdName).asText())) {
                                // For "string", asInt reads the value as length. For "numeric",
                                // "10,2" gives length 10 and precision 2, while "10" has no second
                                // part and "a,2" is not a number, both ending in code 34 via the
                                // catch. Any other data type with a precision records code 36.
                                // Values that are absent or the text "null" are ignored.
                                if ("string".equals(tStandardApiDataName.getDataType())) {
                                    productApiDataName.setLength(productPrecision.get(tProdName).asInt());
                                } else if ("numeric".equals(tStandardApiDataName.getDataType())) {
                                    productApiDataName.setLength(Integer.parseInt(productPrecision.get(tProdName).asText().split(",")[0]));
                                    productApiDataName.setPrecision(Integer.parseInt(productPrecision.get(tProdName).asText().split(",")[1]));
                                } else {
                                    StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.CAN_NOT_INPUT_PRECISIONS.toString(),
                                            36L, tDataName, 0, 0, pLocale);
                                }
                            }
                        }catch (NumberFormatException | ArrayIndexOutOfBoundsException ex){
                            StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.INCORRECT_FORMAT_OF_PRECISION.toString(),
                                    34L, tDataName, 0, 0, pLocale);
                        }

                        // A blank product key records code 33 with the no-input message once,
                        // because the blank name is then added to the shared list.
                        if (StringUtil.isEmptyOrSpace(tProdName) && !productNameList.contains(tProdName)) {
                            StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.NO_INPUT_PROD_NAME.toString(),
                                    33L, tDataName, 0, 0, pLocale);
                            productNameList.add(tProdName);
                        }
                    }
                }

                // 无版本资料则不插入参数
                if (pStandardApi.getStandardApiVersions().size() == 0) return;
                // Reached only when a version exists: the check above returns from the whole call,
                // so without a version every row after the first in this array, and all its
                // children, are skipped.
                tStandardApiDataName.setStandardApiVersion(pStandardApi.getStandardApiVersions().get(0));

                // MsgType
                tStandardApiDataName.setMsgType(pMsgType);
                // Parameters are always tagged with API version "1.0", regardless of the
                // apiVersion read in setStandardApi.
                tStandardApiDataName.setApiVer("1.0");

                // Column types outside DATANAME_FATHER_UNREQUIRED must sit under a parent row; a
                // top-level row of such a type records code 25 and is neither linked nor added to
                // the version.
                if (!ArrayUtils.contains(ApimgmtConstant.DATANAME_FATHER_UNREQUIRED, tColumnType.toUpperCase())) {
                    if (pFatherStandardApiDataName != null) {
                        // 父階層存在 DataName: 類型不可重複
                        for (StandardApiDataName tExistDataName : pFatherStandardApiDataName.getChildrens()) {
                            // Sibling names are compared before the new child is added, so a
                            // repeated name records code 28 but the child is still attached.
                            if (tDataName.equals(tExistDataName.getStandardDataName())) {
                                StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.DUPLICATE_DATANAME.toString(),
                                        28L, tDataName, 0, 0, pLocale);
                            }
                        }
                        // 成功添加參數資
                        pFatherStandardApiDataName.addChildren(tStandardApiDataName);
                        tStandardApiDataName.setParent(pFatherStandardApiDataName);
                        // 加入陣列型參數
                        String tFatherDataName = pFatherStandardApiDataName.getStandardDataName();
                        // Child keys append the parent's name: column "X", name "qty", request
                        // type 1 under parent "items" gives "Xqty1items", so equal names under
                        // different parents do not collide.
                        pAddDataName.put(tColumnType + tDataName + pMsgType + tFatherDataName, tStandardApiDataName);
                    } else {
                        // 父階層不存在
                        StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.CAN_NOT_FIND_FATHER.toString(),
                                25L, tDataName, 0, 0, pLocale);
                    }
                } else {
                    // 不為陣列型參數 DataName: 可用類型被重複 (禁止重複名稱為DATAKEY、P、E、M、H)
                    if (tColumnType.toUpperCase().equals(ColumnTypeEnum.DATAKEY.toString()) ||
                            tColumnType.toUpperCase().equals(ColumnTypeEnum.P.toString()) ||
                            tColumnType.toUpperCase().equals(ColumnTypeEnum.E.toString()) ||
                            tColumnType.toUpperCase().equals(ColumnTypeEnum.M.toString()) ||
                            tColumnType.toUpperCase().equals(ColumnTypeEnum.H.toString())
                    ) {
                        // Only DATAKEY, P, E, M and H rows are checked for repeats, by looking up
                        // the key before it is written. For example, a second request row "P"
                        // named "qty" finds "Pqty1" and records code 28. The raw column type is
                        // used in the key, so "p" and "P" form different keys.
                        StandardApiDataName tDataName2 = pAddDataName.get(tColumnType + tDataName + pMsgType);
                        if (tDataName2 != null) {
                            StandardApiFileReadServiceUtil.uploadCheckResult(pResult, APIExportImportEnums.DUPLICATE_DATANAME.toString(),
                                    28L, tDataName, 0, 0, pLocale);
                        }
                    }
                    // The write happens even for a duplicate, so the map keeps the latest row
                    // while both rows are added to the version.
                    pAddDataName.put(tColumnType + tDataName + pMsgType, tStandardApiDataName);
                    pStandardApi.getStandardApiVersions().get(0).addStandardApiDataName(tStandardApiDataName);
                }
                // Recursion runs for every row that has children, including a row that failed the
                // parent check, so its children are still validated with it as their parent.
                if (tNode.get("childrens") != null) {
                    ArrayNode tChildrensArrayNode = (ArrayNode) tNode.get("childrens");
                    setStandardApiDataNameByRow(pResult, pStandardApi,tChildrensArrayNode, pAddDataName, pMsgType, tStandardApiDataName, pLocale,productNameList);
                }
            }
        }
    }
}
