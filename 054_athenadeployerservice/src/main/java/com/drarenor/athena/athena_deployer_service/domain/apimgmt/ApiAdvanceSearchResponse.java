/*
 * Reply envelope for an advanced search: an int status plus a nested info object whose value list
 * holds the ApiAdvanceSearchInfo hits; status stays 0 if never set.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * api 管理高级查询结果
 */
@Data
@Accessors(chain = true)
public class ApiAdvanceSearchResponse {

    private int status;

    private ApiAdvanceSearchResponseInfo response;

    @Data
    public static class ApiAdvanceSearchResponseInfo {

        private List<ApiAdvanceSearchInfo> value;
    }
}
