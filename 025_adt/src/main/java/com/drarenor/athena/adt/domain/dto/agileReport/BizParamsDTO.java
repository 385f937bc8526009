/*
 * Carries the parameters of one request as a mutable bean, mixing typed fields and nested DTOs
 * with loosely typed maps and lists of maps; Lombok generates its accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import com.drarenor.athena.adt.domain.dto.SceneDefine;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Because equals and hashCode cover every field, including mutable maps and lists, changing an
 * instance after using it as a hash key changes its hash.
 */
@Data
public class BizParamsDTO {
    private InputParamsDTO inputParams;
    private List<Map<String,Object>> eocMaps;
    private String requestPerson;
    private String requestPersonName;
    private LocalDateTime requestTime;
    private String tenantId;
    private String requestType;
    private String method;
    private MonitorDTO monitor;
    private Map<String,Object> querySchema;
    private SceneDefine sceneDefine;
    private Map<String,Object> recast;
    private Map<String,Object> backRecast;
    private Map<String,Object> metric;
    private Map<String,Object> showDefine;
    private Map<String,Object> dimensionInterval;
    private Integer dimensionCnt;
    private String sceneCode;
    private Map<String,Object> param;
    private String question;
    private String messageId;
    private List<Map<String, Object>> productLineInfo;
    private List<Map<String, Object>> builtClassifications;
    private String dataProcessAction;
    /**
     * Boxed, so it may be null; unboxing a null value throws NullPointerException.
     */
    private Integer interceptSize;
    private String originalSnapshotDataFileId;
    private List<String> transIds;
    private String transTips;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean exceedSummarizeSize;
    private String productVersion;
    private List<Map<String, Object>> dataTagParam;
    private String explain4Gpt;
    private Map<String, Object> dataset;
    private List<Map<String, Object>> datasetList;
    /**
     * Primitive, so it defaults to false, and Lombok names its getter isQueryDataFlag.
     */
    private boolean queryDataFlag;

    private String appCode;
}
