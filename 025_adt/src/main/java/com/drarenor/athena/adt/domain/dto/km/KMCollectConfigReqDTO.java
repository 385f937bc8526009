/*
 * Request payload naming a board, group and scene, with a solution-step map and metric and dataset
 * lists; Lombok generates accessors, equals and hashCode.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class KMCollectConfigReqDTO implements Serializable {
    private String boardId;
    private String groupId;
    private Map<String,Object> solutionStep;
    private List<String>metricIdList;
    private List<String>datasetList;
    private String sceneCode;

}
