package com.drarenor.athena.knowledgegraph.task.model;

import com.drarenor.athena.kg.activity.ExpectedDurationDTO;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; boxed Boolean fields can be
 * null when unset, so callers must treat null as distinct from false.
 */
@Data
public class ActivityDefinitionDTO {
    private String activityId;
    /**
     * Typed as Object so any shape can be carried; callers must check the runtime type before use.
     */
    private Object activityName;
    private int sequence;
    private int emergency;
    private ExpectedDurationDTO expectedDuration;
    private ActivityExecuteTypeEnum executeType;
    private ActivityPatternEnum pattern;
    private String category;

    // api get data
    private Object getDataAction;
    /**
     * Raw List with no element type; contents are unchecked and need casting on read.
     */
    private List submitActions;
    private Boolean milestone; //是否為里程碑
    private List summaryFields;
    private List relationQueries;
    private List filters; // 代辦需要的下拉選單篩選
    private List operations; // drop-down、list內容
    private Boolean showFlow; //是否顯示流程執行圖
    private List groupFields; // group by 欄位清單
    private Object getTaskData; //撈取 activity-next 資料的奧件容器資料
    private Object title; //卡片 list 中的標題
    private Object subTitle; //卡片 list 中的子標題(說明)
    private Object description; //單據說明(放在待辦訊息下面)
    private Object subDescription; //子單據說明
    private Boolean multipleSelect; //批次執行
}
