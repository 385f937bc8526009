/*
 * Turns an API list query into a MyBatis-Plus QueryWrapper over the joined API (stdapi) and
 * API-version (stdapiver) columns. COLUMNS translates request field names into qualified columns,
 * and condition rules and sort fields reach SQL only through it, so fields it does not know are
 * dropped. buildQueryWrapper adds the quick search, then the fixed filters, then one nested block
 * per condition group built rule by rule with apply, then the ordering. It returns the wrapper for
 * the caller to run.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.apimgmt.dto.query.ApiListQueryDTO;
import com.drarenor.athena.apimgmt.dto.query.ConditionGroup;
import com.drarenor.athena.apimgmt.dto.query.ConditionRule;
import com.drarenor.athena.apimgmt.dto.query.SortField;
import com.drarenor.athena.apimgmt.model.StandardApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WHERE and ORDER BY of the API list query (aliases stdapi: standard_api, stdapiver: standard_api_version).
 */
public class QueryBuildHelper {

    /**
     * Maps request field names to qualified columns. Both category and categoryName resolve to
     * stdapi.category, so a rule on either one filters the same column.
     */
    private static final Map<String, String> COLUMNS = new HashMap<>();

    static {
        COLUMNS.put("name", "stdapi.name");
        COLUMNS.put("apiType", "stdapi.api_type");
        COLUMNS.put("provider", "stdapi.provider");
        COLUMNS.put("requester", "stdapi.requester");
        COLUMNS.put("msgFormat", "stdapi.msg_format");
        COLUMNS.put("syncType", "stdapi.sync_type");
        COLUMNS.put("category", "stdapi.category");
        COLUMNS.put("categoryName", "stdapi.category");
        COLUMNS.put("branch", "stdapi.branch");
        COLUMNS.put("tenantId", "stdapi.tenant_id");
        COLUMNS.put("apiBuildTime", "stdapi.build_time");
        COLUMNS.put("description", "stdapi.description_zh_cn");
        COLUMNS.put("version", "stdapiver.version");
        COLUMNS.put("approvedStatusCode", "stdapiver.approved_status");
        COLUMNS.put("approvedTime", "stdapiver.approved_time");
        COLUMNS.put("applicant", "stdapiver.applicant");
        COLUMNS.put("projectId", "stdapi.project_id");
    }

    private QueryBuildHelper() {
    }

    public static QueryWrapper<StandardApi> buildQueryWrapper(ApiListQueryDTO pQuery) {
        QueryWrapper<StandardApi> tWrapper = new QueryWrapper<>();
        // The quick-search field comes from the query, and a field missing from COLUMNS falls back
        // to stdapi.name. like matches the keyword anywhere in the value, as %keyword%.
        if (StrUtil.isNotBlank(pQuery.getQuickSearchKeyword())) {
            String tColumn = COLUMNS.getOrDefault(pQuery.obtainQuickSearchFieldOrDefault(pQuery), "stdapi.name");
            tWrapper.like(tColumn, pQuery.getQuickSearchKeyword());
        }
        // Each filter below is added only when its first argument is true, so an empty list or a
        // blank string leaves that column unfiltered. All added filters are joined by AND.
        tWrapper.in(CollUtil.isNotEmpty(pQuery.getApiType()), "stdapi.api_type", pQuery.getApiType());
        tWrapper.in(CollUtil.isNotEmpty(pQuery.getProvider()), "stdapi.provider", pQuery.getProvider());
        tWrapper.in(CollUtil.isNotEmpty(pQuery.getApprovedStatusCode()), "stdapiver.approved_status", pQuery.getApprovedStatusCode());
        tWrapper.in(CollUtil.isNotEmpty(pQuery.getSyncType()), "stdapi.sync_type", pQuery.getSyncType());
        tWrapper.in(CollUtil.isNotEmpty(pQuery.getMsgFormat()), "stdapi.msg_format", pQuery.getMsgFormat());
        tWrapper.in(CollUtil.isNotEmpty(pQuery.getCategory()), "stdapi.category", pQuery.getCategory());
        // categoryId and the category list both target stdapi.category. When both are set the two
        // conditions are ANDed, so the id must also appear in the list.
        tWrapper.eq(pQuery.getCategoryId() != null, "stdapi.category", pQuery.getCategoryId());
        tWrapper.eq(StrUtil.isNotBlank(pQuery.getBranch()), "stdapi.branch", pQuery.getBranch());
        tWrapper.eq(StrUtil.isNotBlank(pQuery.getProjectId()), "stdapi.project_id", pQuery.getProjectId());
        // Each group with at least one rule becomes one parenthesised block, ANDed to the rest.
        // Rules whose field is not in COLUMNS are skipped inside the block.
        for (ConditionGroup tGroup : CollUtil.emptyIfNull(pQuery.getConditionGroups())) {
            List<ConditionRule> tRules = CollUtil.emptyIfNull(tGroup.getConditions());
            if (tRules.isEmpty()) {
                continue;
            }
            tWrapper.and(w -> {
                for (ConditionRule tRule : tRules) {
                    String tColumn = COLUMNS.get(tRule.getField());
                    if (tColumn == null) {
                        continue;
                    }
                    // In an OR group, or() is called before each kept rule so the rules in the
                    // block are joined by OR. AND groups rely on the default AND join.
                    if (!tGroup.isAnd()) {
                        w.or();
                    }
                    apply(w, tColumn, tRule);
                }
            });
        }
        // Sorts apply in list order. Any order other than desc (in any case), including null,
        // sorts ascending, and fields missing from COLUMNS are skipped.
        for (SortField tSort : CollUtil.emptyIfNull(pQuery.getSortFields())) {
            String tColumn = COLUMNS.get(tSort.getField());
            if (tColumn != null) {
                tWrapper.orderBy(true, !"desc".equalsIgnoreCase(tSort.getOrder()), tColumn);
            }
        }
        // The build_time default applies only to a null or empty sort list. A list whose fields
        // are all unmapped adds no ordering at all.
        if (CollUtil.isEmpty(pQuery.getSortFields())) {
            tWrapper.orderByDesc("stdapi.build_time");
        }
        return tWrapper;
    }

    /**
     * Adds one rule to the given wrapper. A blank or null operator means eq, operators are matched
     * in lower case so LIKE works, and any unrecognised operator also falls back to eq.
     */
    private static void apply(QueryWrapper<StandardApi> pWrapper, String pColumn, ConditionRule pRule) {
        String tOperator = StrUtil.blankToDefault(pRule.getOperator(), "eq").toLowerCase();
        switch (tOperator) {
            case "like":
                pWrapper.like(pColumn, pRule.getValue());
                break;
            case "ne":
                pWrapper.ne(pColumn, pRule.getValue());
                break;
            case "gt":
                pWrapper.gt(pColumn, pRule.getValue());
                break;
            case "ge":
                pWrapper.ge(pColumn, pRule.getValue());
                break;
            case "lt":
                pWrapper.lt(pColumn, pRule.getValue());
                break;
            case "le":
                pWrapper.le(pColumn, pRule.getValue());
                break;
            case "in":
                // The value is a comma-separated list trimmed item by item, so "1, 2" becomes the
                // two values 1 and 2.
                pWrapper.in(pColumn, StrUtil.splitTrim(pRule.getValue(), ","));
                break;
            default:
                pWrapper.eq(pColumn, pRule.getValue());
        }
    }
}
