/*
 * Lombok @Data bean that holds a list of ApiMgmtBaseInfo entries plus an int status ID, which
 * reads 0 if never set.
 */
package com.drarenor.athena.knowledgegraph.dto.apimgmt;

import lombok.Data;

import java.util.List;

@Data
public class ApiMgmtUpdateModel {
    // 解析api请求参数列表
    private List<ApiMgmtBaseInfo> apiList;
    // 预删除状态ID
    private int statusId;
}
