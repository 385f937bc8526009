/*
 * Holds a KM single-module payload: a list of cypher strings, plus Mongo documents grouped by db
 * and col. Both lists, and each MongoParamData's docs, start empty rather than null.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 单模块部署数据
 */
@Data
@Accessors(chain = true)
public class KmSingleModuleParamDto {

    private List<String> cyphers = new ArrayList<>();

    private List<MongoParamData> mongoData = new ArrayList<>();

    @Data
    public static class MongoParamData {

        private String db;

        private String col;

        private List<Map<String, Object>> docs = new ArrayList<>();
    }
}
