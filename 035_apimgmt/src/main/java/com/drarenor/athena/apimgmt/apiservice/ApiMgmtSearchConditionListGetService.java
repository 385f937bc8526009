/*
 * Builds the list of search conditions a client can use to filter APIs, giving each condition its
 * allowed comparison operators and, for some, localized selectable options. processData reads the
 * caller's locale from the service context, falling back to the EN_US type when none is set, then
 * reads the optional categoryId and statusId from the validated request JSON. It starts from a
 * fixed list of ten condition names and drops apiCategory or apiStatus when the request already
 * supplies that value. Each remaining name is turned into a map by a switch, and four of the
 * conditions read every row from their DAO on each call. The maps are returned in list order under
 * "conditionList".
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.util.ObjectUtil;

import com.drarenor.athena.apimgmt.constants.ApiTypeConstants;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiSyncTypeDao;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.ProductCategory;
import com.drarenor.athena.apimgmt.model.StandardApiCategory;
import com.drarenor.athena.apimgmt.model.StandardApiSyncType;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ApiMgmtSearchConditionListGetService extends AbstractApiService {
    /**
     * Sources for option lists: sync types, API categories, product categories (which back the
     * provider condition) and approval statuses; each is read in full with getAll only when its
     * condition is built.
     */
    @Autowired
    ApiMgmtStandardApiCategoryDao standardApiCategoryDao;
    @Autowired
    ApiMgmtStandardApiSyncTypeDao standardApiSyncTypeDao;
    @Autowired
    ApiMgmtProductCategoryDao productCategoryDao;
    @Autowired
    ApiMgmtApprovedStatusDao approvedStatusDao;

    /**
     * Names the JSON schema file for this request type by setting the jsonSchemaFileName field.
     */
    public ApiMgmtSearchConditionListGetService() {
        jsonSchemaFileName = "search_condition_list_get_schema.json";
    }

    /**
     * Each entry in the response holds "condition", plus "equation" and, for option-backed
     * conditions, "option"; the switch decides which keys appear.
     */
    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException,Exception {
        // Only a null locale gets the explicit fallback; other unrecognized strings reach the
        // default branches of the name switches, which pick English names, while apiType looks the
        // raw string up in LANG_OPTIONS with no such default.
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        if (tLocale == null){
            tLocale = LocaleEnum.EN_US.getType();
        }

        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        // The isNotNull check covers a missing key; an explicit JSON null comes back from Jackson
        // as a NullNode, not Java null, and its asText is the text "null".
        String tReqCategory = (ObjectUtil.isNotNull(tRequestJsonNode.get("categoryId")) ? tRequestJsonNode.get("categoryId").asText() : null);
        String tReqStatus = (ObjectUtil.isNotNull(tRequestJsonNode.get("statusId")) ? tRequestJsonNode.get("statusId").asText() : null);
        // The order added here is the order of entries in the response.
        List<String> conditionList =new ArrayList<>();
        conditionList.add("apiName");
        conditionList.add("apiTag");
        conditionList.add("apiDescription");
        conditionList.add("apiRemark");
        conditionList.add("apiSyncType");
        conditionList.add("requester");
        conditionList.add("provider");
        conditionList.add("apiType");
        conditionList.add("apiCategory");
        conditionList.add("apiStatus");
        // A non-blank categoryId removes the category filter from the response; for example
        // categoryId "3" with no statusId gives nine conditions, ending with apiStatus.
        if(!StringUtil.isEmptyOrSpace(tReqCategory)){
            conditionList.remove("apiCategory");
        }
        // Same rule for statusId, which removes apiStatus; both present leaves eight conditions.
        if(!StringUtil.isEmptyOrSpace(tReqStatus)){
            conditionList.remove("apiStatus");
        }
        Map<String, Object> tResponse = new HashMap<>();
        ArrayList<Map<String, Object>> tCondition = new ArrayList<>();

        // Fresh containers per condition keep options from one condition from leaking into the
        // next; containers a case doesn't use are simply discarded.
        for(String condition : conditionList){
            Map<String, Object> tConditionMap = new HashMap<>();
            ArrayList<String> tEquation = new ArrayList<>();
            ArrayList<String> tOptionStr = new ArrayList<>();
            ArrayList<Map<String, Object>> tOptionMap = new ArrayList<>();
            tConditionMap.put("condition", condition);

            // Free-text conditions get "like" and "equal" and no option list.
            switch (condition) {
                case "apiName":
                case "apiTag":
                case "apiDataName":
                case "apiDescription":
                case "apiRemark":
                case "tenantId":
                case "requester":
                    tEquation.add("like");
                    tEquation.add("equal");
                    tConditionMap.put("equation", tEquation);
                    break;
                // Sync-type options are id/name maps; the name column follows the locale, so
                // "zh_TW" uses getNameZhTw and, for example, "ja_JP" falls through to getNameEnUs.
                case "apiSyncType":
                    List<StandardApiSyncType> tStandardApiSyncTypeList = standardApiSyncTypeDao.getAll();
                    for (StandardApiSyncType tStandardApiSyncType : tStandardApiSyncTypeList) {
                        Map<String, Object> tGroupMap = new HashMap<>();
                        String tGroupName;
                        switch (tLocale) {
                            case "zh_CN":
                                tGroupName = tStandardApiSyncType.getNameZhCn();
                                break;
                            case "zh_TW":
                                tGroupName = tStandardApiSyncType.getNameZhTw();
                                break;
                            case "en_US":
                            default:
                                tGroupName = tStandardApiSyncType.getNameEnUs();
                        }
                        tGroupMap.put("id", tStandardApiSyncType.getId());
                        tGroupMap.put("name", tGroupName);
                        tOptionMap.add(tGroupMap);
                    }
                    tEquation.add("equal");
                    tConditionMap.put("equation", tEquation);
                    tConditionMap.put("option", tOptionMap);
                    break;
                // Categories use the same id/name shape and locale choice as sync types, and are
                // only listed when the request gave no categoryId.
                case "apiCategory":
                    List<StandardApiCategory> tStandardApiCategoryList = standardApiCategoryDao.getAll();
                    for (StandardApiCategory tStandardApiCategory : tStandardApiCategoryList) {
                        Map<String, Object> tCategoryMap = new HashMap<>();
                        String tCategory;
                        switch (tLocale) {
                            case "zh_CN":
                                tCategory = tStandardApiCategory.getNameZhCn();
                                break;
                            case "zh_TW":
                                tCategory = tStandardApiCategory.getNameZhTw();
                                break;
                            case "en_US":
                            default:
                                tCategory = tStandardApiCategory.getNameEnUs();
                        }
                        tCategoryMap.put("id", tStandardApiCategory.getId());
                        tCategoryMap.put("name", tCategory);
                        tOptionMap.add(tCategoryMap);
                    }
                    tEquation.add("equal");
                    tConditionMap.put("equation", tEquation);
                    tConditionMap.put("option", tOptionMap);
                    break;
                // Provider differs from the other option lists: options are bare localized names
                // with no ids, and both "like" and "equal" are offered, so provider matching is
                // done on name text.
                case "provider":
                    List<ProductCategory> tProductCategoryList = productCategoryDao.getAll();
                    for (ProductCategory tProductCategory : tProductCategoryList) {
                        String tGroup;
                        switch (tLocale) {
                            case "zh_CN":
                                tGroup = tProductCategory.getNameZhCn();
                                break;
                            case "zh_TW":
                                tGroup = tProductCategory.getNameZhTw();
                                break;
                            case "en_US":
                            default:
                                tGroup = tProductCategory.getNameEnUs();
                        }
                        tOptionStr.add(tGroup);
                    }
                    tEquation.add("like");
                    tEquation.add("equal");
                    tConditionMap.put("equation", tEquation);
                    tConditionMap.put("option", tOptionStr);
                    break;
                // Approval statuses follow the id/name shape and are only listed when the request
                // gave no statusId.
                case "apiStatus":
                    List<ApprovedStatus> tApprovedStatusList = approvedStatusDao.getAll();
                    for (ApprovedStatus tApprovedStatus : tApprovedStatusList) {
                        Map<String, Object> tStatusMap = new HashMap<>();
                        String tStatus;
                        switch (tLocale) {
                            case "zh_CN":
                                tStatus = tApprovedStatus.getNameZhCn();
                                break;
                            case "zh_TW":
                                tStatus = tApprovedStatus.getNameZhTw();
                                break;
                            case "en_US":
                            default:
                                tStatus = tApprovedStatus.getNameEnUs();
                        }
                        tStatusMap.put("id", tApprovedStatus.getId());
                        tStatusMap.put("name", tStatus);
                        tOptionMap.add(tStatusMap);
                    }
                    tEquation.add("equal");
                    tConditionMap.put("equation", tEquation);
                    tConditionMap.put("option", tOptionMap);
                    break;
                // API type options are taken from a constant map keyed by the locale string rather
                // than from a DAO.
                case "apiType":
                    tEquation.add("equal");
                    tConditionMap.put("equation", tEquation);
                    tConditionMap.put("option", ApiTypeConstants.LANG_OPTIONS.get(tLocale));
                    break;
                // A name without a case still produces an entry carrying only its "condition" key.
                default:
                    break;
            }
            tCondition.add(tConditionMap);
        }
        // The returned map has the single key "conditionList" holding the entries in order.
        tResponse.put("conditionList", tCondition);
        return tResponse;
    }
}
