/*
 * Holds a metric query-schema result as a serializable bean whose accessors, equals, hashCode and
 * toString come from Lombok's @Data; most nested payloads are untyped lists of string-keyed maps.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class QuerySchemaMetricDTO implements Serializable{

    private Integer code;
    /**
     * Each element is a free-form map, so keys and value types go unchecked at compile time and
     * producers and readers must agree on them.
     */
    private List<Map<String,Object>> solutionStep;
    private List<Map<String,Object>> dataTag;
    private SchemaMetricShowDefine showDefine;
    private String reply;
    private String billingGoodsId;
    private String appCode;
    private String appName;
    private List<Map<String,Object>> eocMaps;
    private String combinationQuestion;
    private List<Map<String,Object>> metricList;
    private List<Map<String,Object>> applicationList;
    private Integer dimensionCnt;
    private List<Map<String,Object>> productLineInfo;
    private QuerySchemaMetricDebugDTO debug;
    private String explain4Gpt;
    private String questionUnderstand;
    private String type;
    private Integer metricSize;
    private List<String> sentences;
    private Integer sentenceType;
}
