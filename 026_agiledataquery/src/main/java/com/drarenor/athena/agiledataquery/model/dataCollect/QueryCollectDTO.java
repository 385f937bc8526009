/*
 * Lombok bean carrying board, scene and app codes, metric and dataset id lists, a group id and an
 * untyped solution step.
 */
package com.drarenor.athena.agiledataquery.model.dataCollect;

import java.util.List;

import lombok.Data;

@Data
public class QueryCollectDTO {

    private String boardId;

    private String sceneCode;

    private String appCode;

    private List<String> metricIdList;

    private String groupId;

    private List<String> datasetList;

    private Object solutionStep;

}
