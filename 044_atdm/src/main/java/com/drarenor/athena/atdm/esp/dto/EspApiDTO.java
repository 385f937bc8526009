/*
 * Mirrors an ESP API lookup reply: an execution part with a code and description, and a data part
 * with the API's name and type.
 */
package com.drarenor.athena.atdm.esp.dto;

import lombok.Data;

/**
 * ESP API元数据缓存的查询结果
 */
@Data
public class EspApiDTO {

    private Execution execution;

    private ApiData data;

    @Data
    public static class Execution {
        private String code;
        private String description;
    }

    @Data
    public static class ApiData {
        private String name;
        private String type;
    }
}
