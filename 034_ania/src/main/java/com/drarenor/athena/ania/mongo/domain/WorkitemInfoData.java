/*
 * Persists one work item's card data as a MongoDB document in the workitemInfoData collection
 * through Spring Data. It carries project, task, assistant, card and bna-delivery fields plus the
 * raw and extended messages. Lombok supplies accessors, a builder and constructors, so callers can
 * set fields in any order. The only behaviour is needSubmit, which reads projectStatus and status
 * together to decide whether the item still needs submitting.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document("workitemInfoData")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WorkitemInfoData {
    /**
     * Mapped to the document _id; Spring Data MongoDB fills in a generated ObjectId string when
     * this is null on insert.
     */
    @Id
    private String id;


    /**
     * 项目id
     */
    private String projectId;

    /**
     * 项目代码
     */
    private String projectCode;


    /**
     * 阶段
     */
    private String stepCode;

    /**
     * 能力类型
     */
    private String abilityType;

    /**
     * 项目租户
     */
    private String projectTenantId;


    /**
     * 您好派助理code
     */
    private String assistantCode;

    /**
     * 您好派助理任务id
     */
    private String asaTaskId;


    /**
     * 故事点-任务code
     */
    private String taskCode;

    /**
     * 故事点-任务名称
     */
    private String taskName;


    /**
     * 任务计算人员userId
     */
    private String userId;

    /**
     * 任务计算人员租户id
     */
    private String userTenantId;

    /**
     * 您好派助理任务执行人id
     */
    private String asaTaskUid;

    /**
     * 卡片工作项id
     */
    private String workitemId;


    /**
     * 卡片数据对应工作流id
     */
    private String atmcWorkitemId;

    /**
     * 卡片类型
     */
    private String cardType;


    /**
     * 能力名称
     */
    private String abilityCode;

    /**
     * 卡片body模板key
     */
    private String tmPattern;

    /**
     * 数据key（如果没有，key = abilityCode）
     */
    private String key;

    /**
     * 数据值
     */
    private Object value;

    /**
     * 原始消息
     */
    private JSONObject message;


    /**
     * 扩展消息 sub_ability_input
     */
    private Map<String, Object> messageExt;

    /**
     * 昆合消息分组id，for polymeriz ability
     */
    private List<String> msgIdServers;
    /**
     * 0-旧角色，1-新角色
     */
    private Integer portType;

    /**
     * bna销毁时的数据指向
     */
    private String lastIdServer;

    /**
     * 最后一条bna msgId
     */
    private String lastBnaMsgId;

    /**
     * 复合类型（综合类型）更新时对齐的unifiedValue（感知时的unifiedValue）
     */
    private String collectUnifiedValue;

    /**
     * 0-未读，1-已读
     */
    private int readStatus;

    /**
     * 0-任务未下发，1-已下发任务 2-任务停过 3-完成
     */
    private int status;

    /**
     *  非任务状态，用于标记当前的任务是否已经提交总集的重要子状态
     *  0-初始态，2-已提交总集 3-已作废
     */
    private int subState;

    /**
     * 4-已提交，5-已接收，0-初始态 则状态为开发中，其余为无效, 2-停用
     */
    private int projectStatus;

    /**
     * 项目名称
     */
    private String projectName;

    /**
     * 被推广伙伴阶段
     * 0-未交付，1-已交付
     */
    private int promoterStage;

    /**
     * 是否产生其他顾问卡片 true 产生
     */
    private Boolean hasOtherConsultCard;

    /**
     * 另一张卡片是否已读标识 0 ：初始态 1 已读 其他待定
     */
    private int hasOtherConsultCardStatus;

    /**
     * 另一张卡片的提交状态 auto 自动提交，wait_to_delete 待删除
     */
    private String otherConsultCardSubmitType;

    /**
     * 是否有部分消息生效 true有成功 false 没有
     */
    private Boolean hasPartEffectiveMessage;

    /**
     * 另一张卡片的原始消息
     */
    private JSONObject otherConsultCardmessage;

    /**
     * bpm数据
     */
    private JSONObject bpmData;

    /**
     * 任务分组：可连续dailyReport字段
     */
    private String subgroup;

    /**
     * 另一张卡片的数据临时存放
     */
    private Object otherConsultCardValue;

    /**
     * 另一张卡片消息发送bna的时间
     */
    private Date otherConsultCardSubmitTime;

    /**
     * immediate_polymerize_phone（综合及时：立即推送）
     */
    private Integer polymerizeImmediatePhoneStatus;

    private Integer noticeLevel;

    /**
     * 创建时间：感知消息创建时的时间
     */
    private Date createTime;

    /**
     * 数据被推送到bna的时间
     */
    private Date sendBnaTime;
    private Date updateTime;

    /**
     * 判断是否需要提交
     */
    public boolean needSubmit() {
        // Only projectStatus 0 can lead to true: for example, projectStatus 0 with status 2
        // returns true, while projectStatus 0 with status 1 returns false.
        if(this.projectStatus == 0){
            //项目未发布
            if(this.status !=0 && this.status !=2){
                //任务已下发或已完成
                return false;
            }
            // Reached when status is 0 or 2, meaning the task is not issued or was stopped.
            return true;
        }else if(this.projectStatus == 1){
            return false;
        }
        // Any projectStatus other than 0, including the documented 2, 4 and 5, returns false
        // whatever the status.
        return false;
    }

}
