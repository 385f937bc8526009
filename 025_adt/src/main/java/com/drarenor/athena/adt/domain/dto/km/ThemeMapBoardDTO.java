/*
 * Describes one board entry tied to a question and a snapshot. Its static factory copies the
 * dataset and app code out of a snapshot's context, sets the display type, and turns any failure
 * during that lookup into a BusinessException.
 */
package com.drarenor.athena.adt.domain.dto.km;

import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * BoardID 画布ID
 * Question 画布问题
 * QuestionID 问题ID
 * SnapshotID 快照ID
 * ShowType 展示图表类型 1.透视表，2.表格，3.自动
 * SolutionStep 解决方案
 * AppCode 单品代码
 * StepFilterAnalysis 步骤筛选
 * FilterAnalysis 筛选分析
 * ChartTitle 图表标题
 * DataParam 数据参数
 * DataEntry 数据入口
 */
@Data
public class ThemeMapBoardDTO {
    private String boardId;
    private String questionId;
    private String question;
    private String snapshotId;
    private Integer showType;
    private Map<String,Object> solutionStep;
    private String appCode;
    private List<Map<String,Object>> stepFilterAnalysis;
    /**
     * Primitive flag, so it reads false unless set.
     */
    private boolean filterAnalysis;
    private String chartTitle;
    private Map<String,Object> dataParam;
    private String dataEntry;

    /**
     * Only solutionStep, appCode and showType are filled here; other fields stay null, or false
     * for filterAnalysis.
     */
    public static ThemeMapBoardDTO builderThemeMapBoardBySnapShotInfo(SnapShotDTO snapshotInfo,Integer showType){
        ThemeMapBoardDTO res = new ThemeMapBoardDTO();
        try{
            // A null snapshot, context or bizParams throws a NullPointerException here, which the
            // catch below handles.
            res.setSolutionStep(snapshotInfo.getContext().getBizParams().getDataset());
            res.setAppCode(snapshotInfo.getContext().getBizParams().getAppCode());
            res.setShowType(showType);
        }catch(Exception e){
            // The message carries the snapshot serialized as JSON to aid diagnosis.
            throw new BusinessException("builderThemeMapBoardBySnapShotInfo is error :" + JsonUtils.objectToString(snapshotInfo));
        }
        return  res;
    }
}
