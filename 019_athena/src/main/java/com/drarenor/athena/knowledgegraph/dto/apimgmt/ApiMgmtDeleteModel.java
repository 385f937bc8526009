/*
 * Lombok @Data bean that pairs an int status ID, which defaults to 0, with a list of
 * ApiMgmtBaseInfo entries.
 */
package com.drarenor.athena.knowledgegraph.dto.apimgmt;

import lombok.Data;

import java.util.List;

@Data
public class ApiMgmtDeleteModel {
    // 审核状态ID
    private int statusId;
    // 审核列表
    private List<ApiMgmtBaseInfo> apiList;
}
