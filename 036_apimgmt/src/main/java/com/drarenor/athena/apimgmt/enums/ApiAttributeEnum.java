package com.drarenor.athena.apimgmt.enums;

/**
 * 接口规格 JSON 属性名
 */
public enum ApiAttributeEnum {
    /**
     * The constant names are the attribute names exactly, case included, e.g. DraftDuplicate is
     * read as checkResult.DraftDuplicate in the import check.
     */
    apiName, apiVersion, version, tenantId, userId, categoryId, provider, requester, packageName, invokeType, isBatch, paging,
    idempotency, msgFormat, group, parentApiName, parentApiTenantId, apiDescriptionMultilingual, apiRemarkMultilingual,
    apiTagMultilingual, apiExtend, apiParamText, textId, approvedTime, editHistory, source, useProduct, projectCode, projectId,
    projectVersionIdList, dataName, dataType, columnType, isArray, isRequired, isDatakey, isBusinessKey, canFilter, canSort,
    dataDescriptionMultilingual, dataNameRemarkMultilingual, listEnumMultilingual, productPrecision, checkResult, wholeError,
    duplicateNumber, DraftDuplicate, DevelopingDuplicate, UnderReviewDuplicate, ConfirmedDuplicate, OtherUserDuplicate
}
