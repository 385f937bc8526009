/*
 * Holds query schema and dataset details in a serializable bean whose getters, setters, equals,
 * hashCode and toString Lombok @Data generates; most nested content is untyped string-keyed maps,
 * so readers must know the key names.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class QuerySchemaDatasetDTO implements Serializable {
    /**
     * Wrapper Integer fields like this stay null when unset.
     */
    private Integer code;
    private List<Map<String, Object>> solutionStep;
    private List<Map<String, Object>> dataTag;
    private SchemaMetricShowDefine showDefine;
    private String reply;
    private String billingGoodsId;
    private List<Map<String, Object>> eocMaps;
    private String combinationQuestion;
    private List<Map<String, Object>> applicationList;
    private Integer dimensionCnt;
    private List<Map<String, Object>> productLineInfo;
    private String explain4Gpt;
    private String questionUnderstand;
    private List<String> sentences;
    private Integer sentenceType;
    private List<Map<String, Object>> datasetList;
    /**
     * Primitive, so it defaults to false when unset; Lombok names its getter isTablePreviewIf.
     */
    private boolean tablePreviewIf;
    private String appCode;
    private Map<String, Object> processStreamData;
    private Map<String, Object> orgOutPutSql;

    public QuerySchemaDatasetDTO() {
    }
}
