/*
 * Plain data holder that pairs a status id with a list of API entries.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import java.util.List;

import lombok.Data;

@Data
public class ApiMgmtDeleteModel {
    /**
     * 狀態id
     * 主要區分 草稿/已封存 刪除必填參數
     */
    private int statusId;

    /**
     * api清單
     */
    private List<ApiMgmtBaseInfo> apiList;

}
