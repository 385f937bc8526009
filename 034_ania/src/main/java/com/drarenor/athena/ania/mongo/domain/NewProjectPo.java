/*
 * Lombok-generated getters, setters, builder and constructors back a MongoDB document in the
 * "newProjectPo" collection, with one record per template task of a project.
 */
package com.drarenor.athena.ania.mongo.domain;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document("newProjectPo")
public class NewProjectPo {

    /**
     * Maps to Mongo's _id; when left null, Spring Data MongoDB generates an id on insert.
     */
    @Id
    private String id;

    @ApiModelProperty("项目ID")
    private String projectId;

    @ApiModelProperty("模板Id")
    private String templateId;

    @ApiModelProperty("模板任务的编码")
    private String taskCode;

    @ApiModelProperty("任务的名称")
    private String taskName;

    /**
     * Primitive int, so a builder or record that omits it yields 0, which the listed codes treat
     * as not started.
     */
    @ApiModelProperty("任务状态 0为未开始，1为进行中，2为已结束，3为强制任务结束，4为手动关闭项目")
    private int projectTaskStatus;

    /**
     * Boxed Integer, unlike the status field, so null can mean unset rather than code 0.
     */
    @ApiModelProperty("协商类型 0为全部协商，1为部分协商，2为指定结果，3为分布协商第一部分，4为分布协商第二部分")
    private Integer consultType;

    @ApiModelProperty("本次任务协商结果 0为协商失败 1为少数服从多数，2为协商多个结果，需要第二层非重要人员协商（分布协商） 3加入重新协商 4修改重新协商")
    private Integer failConsultNext;

    @ApiModelProperty("任务对应的发卡数量")
    private Integer cardNum;

    /**
     * Primitive int that defaults to 0, the initial round.
     */
    @ApiModelProperty("0为初始状态,1为第二轮（仅在协调场景使用）")
    private int consultRound;

    @ApiModelProperty("任务ID")
    private String taskId;

    @ApiModelProperty("上一个任务ID")
    private String preTaskId;

    @ApiModelProperty("任务的创建者Iam用户ID")
    private String creatorCode;

    @ApiModelProperty("默认普通收集 1-单选收集 2-多选收集")
    private Integer collectType;

    @ApiModelProperty("收集需要确认-true")
    private Boolean collectConfirm;

    @ApiModelProperty("通知等级")
    private Integer noticeLevel;

    @ApiModelProperty(value = "一键电话催办按钮状态",notes = "1-未催办过,2-已催办过,3-项目/任务已被中止")
    private Integer immediatePhoneFollowUpStatus;

    /**
     * Declared as Object, so any value shape can be stored, and readers must cast it back
     * themselves.
     */
    @ApiModelProperty("任务全局数据")
    private Object taskData;

    /**
     * No auditing annotation sits on either timestamp, so nothing in this class fills them in.
     */
    private Date createTime;

    private Date updateTime;

    @ApiModelProperty("非发起人的第一个任务自然语言转换")
    private String unifiedLanguage;

    @ApiModelProperty("非发起人的第一个任务自然语言转换(繁体)")
    private String unifiedTraditionalLanguage;
}
