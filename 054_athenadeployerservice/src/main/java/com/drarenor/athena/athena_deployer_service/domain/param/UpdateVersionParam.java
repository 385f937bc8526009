/*
 * Carries the inputs for moving one or more applications from an old version to a new one for a
 * tenant list, plus Mongo publish records.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class UpdateVersionParam {
    private List<String> applicationList;
    private String application;
    private String oldVersion;
    private String newVersion;
    private List<String> tenantIdList;
    private List<JSONObject> publishDbMongoData;
}
