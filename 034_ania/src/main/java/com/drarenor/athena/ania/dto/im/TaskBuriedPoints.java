/*
 * Builds the default tracking payload for to-do add, delete and update messages from a work item
 * record. It tags the payload with the platform to-do business code and turns it into a JSON
 * object.
 */
package com.drarenor.athena.ania.dto.im;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.mongo.domain.WorkitemInfoData;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 待办增删改消息 MSG默认信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskBuriedPoints extends BuriedPoints{

    private String id;

    private String projectId;

    /**
     * 任务ID
     */
    private String asa_taskId;

    /**
     * 任务CODE
     */
    private String taskCode;

    /**
     * 用户id
     */
    private String userId;

    private String asa_taskUid;

    /**
     * 工作项ID
     */
    private String workitemId;

    /**
     * 卡片类型
     */
    private String cardType;

    /**
     * 助理code
     */
    private String assistantCode;

    /**
     *  是否来自其他产品待办
     */
    private Boolean otherConsultCard;

    /**
     * Copies the work item's identifiers and fixes the business code to PLATFORM_TASKS;
     * otherConsultCard is not set here, so it stays null.
     */
    public TaskBuriedPoints(WorkitemInfoData workItemInfo) {
        this.id = workItemInfo.getId();
        this.asa_taskId = workItemInfo.getAsaTaskId();
        this.projectId = workItemInfo.getProjectId();
        this.userId = workItemInfo.getUserId();
        this.asa_taskUid = workItemInfo.getAsaTaskUid();
        this.workitemId = workItemInfo.getWorkitemId();
        this.cardType = workItemInfo.getCardType();
        this.taskCode = workItemInfo.getTaskCode();
        this.assistantCode = workItemInfo.getAssistantCode();
        super.setMessageBusinessCode("PLATFORM_TASKS");
    }

    @Override
    public JSONObject convertMsgBuriedPoints() {
        // Converts the bean through fastjson, so keys follow the getters Lombok generates,
        // including the inherited messageBusinessCode.
        return (JSONObject)JSONObject.toJSON(this);
    }


}
