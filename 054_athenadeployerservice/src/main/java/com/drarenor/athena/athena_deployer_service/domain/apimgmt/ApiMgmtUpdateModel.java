package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import java.util.List;

import lombok.Data;

/**
 * Same shape as ApiMgmtDeleteModel. statusId is an int defaulting to 0, and apiList stays null
 * unless set.
 */
@Data
/**
 * @description: API管理更新參數
 */
public class ApiMgmtUpdateModel {

    /**
     * api清單
     */
    private List<ApiMgmtBaseInfo> apiList;

    /**
     * 狀態id
     * 主要區分 草稿/已封存 刪除必填參數
     */
    private int statusId;

}
