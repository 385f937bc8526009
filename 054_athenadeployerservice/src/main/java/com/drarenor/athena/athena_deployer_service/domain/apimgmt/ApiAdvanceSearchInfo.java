package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import lombok.Data;

@Data
public class ApiAdvanceSearchInfo {

    /**
     * 建立帳號-查詢欄位
     */
    private String apiBuildAcct;

    /**
     * 理由說明
     */
    private String firstApplicant;

    /**
     * 後端路由-查詢欄位
     */
    private String description;

    /**
     * 訊息格式-查詢欄位
     */
    private String msgFormat;

    /**
     * 說明-查詢欄位
     */
    private String remark;

    /**
     * 類別名稱
     */
    private String categoryName;

    /**
     * 版本-查詢欄位
     */
    private String version;

    /**
     * 狀態-查詢欄位
     * Draft:API 僅存在暫存區，尚未發行
     * Production:API 已發行至線上環境
     * Archived:API 已封存，尚未完成發行申請
     * LastApply:API 申請已送出，尚未正式發行
     */
    private String approvedStatus;

    /**
     * 狀態碼-查詢欄位
     */
    private int approvedStatusCode;

    /**
     * 建立時間-查詢欄位
     */
    private String apiBuildTime;

    /**
     * 提供者-查詢欄位
     */
    private String provider;

    /**
     * 審核說明
     */
    private String lastApplicant;

    /**
     * API名稱-查詢欄位
     */
    private String name;

    /**
     * 租戶ID
     */
    private String tenantId;

    /**
     * 開發環境租戶ID
     */
    private String designTenantId;

    /**
     * 分類類型 all、category、group
     */
    private String syncType;

    /**
     * 分類id
     */
    private String categoryId;
}
