/*
 * Response payload for a collect step, filled either by setters or by a static factory that reads
 * a snapshot. The factory copies the snapshot's dataset and app code from its business params, and
 * sets the show type.
 */
package com.drarenor.athena.adt.domain.dto.km;

import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class KMCollectStepResDTO implements Serializable {
    private String boardId;
    private String question;
    private String sceneCode;
    private String appCode;
    private List<String>metricIdList;
    private String groupId;
    private String groupValue;
    private String groupType;
    private Integer showType;
    private String snapshotId;
    private Map<String, Object> solutionStep;
    private String questionId;
    private List<String>datasetList;

    /**
     * 聚类分析的过滤条件
     */
    private List<Map<String,Object>> stepFilterAnalysis;

    /**
     * 是否开启聚类分析的过滤条件
     */
    private boolean filterAnalysis;

    /**
     * Walks snapshot.context.bizParams, so a null link anywhere on that path throws. Any exception
     * is rethrown as a BusinessException that holds the snapshot as JSON. Only solutionStep,
     * appCode and showType are set; boardId, metricIdList and the other fields stay null or false.
     */
    public static KMCollectStepResDTO builderCollectStepBySnapShotInfo(SnapShotDTO snapshotInfo, Integer showType) {
        try {
            KMCollectStepResDTO res = new KMCollectStepResDTO();
            res.setSolutionStep(snapshotInfo.getContext().getBizParams().getDataset());
            res.setAppCode(snapshotInfo.getContext().getBizParams().getAppCode());
            res.setShowType(showType);
            return res;
        }catch (Exception e){
            throw new BusinessException("builderCollectStepBySnapShotInfo is error : "+ JsonUtils.objectToString(snapshotInfo));
        }
    }
}
