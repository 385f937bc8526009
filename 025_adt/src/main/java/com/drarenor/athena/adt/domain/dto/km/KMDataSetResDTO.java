/*
 * A dataset entry from KM, parsed by fastjson in KmServiceImpl.queryDataSetsByAppCode; dimensions
 * and measures stay raw maps.
 */
package com.drarenor.athena.adt.domain.dto.km;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * KM 数据集
 */
@Data
public class KMDataSetResDTO {

    private String modelId;

    private String modelCode;

    private String code;

    private String name;

    private String lang;

    private String appCode;

    private String appName;

    private List<Map<String, Object>> dimensions;

    private List<Map<String, Object>> measures;

    /**
     * Each entry of this list is the nested lower-case class question, which wraps a single
     * question string.
     */
    private List<question> questions;

    @Data
    public static class question {

        private String question;
    }
}
