/*
 * Names the db and table of one KM single-module job, with the key maps of the rows to replace.
 * keys starts as an empty list, so createEmptyJob returns a job with null db and table and no
 * keys.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 单模块部署任务，keys 为待替换数据的主键
 */
@Data
@Accessors(chain = true)
public class KmSingleModuleJobDto {

    private String db;

    private String table;

    private List<Map<String, Object>> keys = new ArrayList<>();

    public static KmSingleModuleJobDto createEmptyJob() {
        return new KmSingleModuleJobDto();
    }
}
