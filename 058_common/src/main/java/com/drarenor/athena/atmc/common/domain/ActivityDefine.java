/*
 * Holds the definition of one activity within a topic: its order, expected duration, reporting and
 * milestone flags, flow-chart visibility and overdue rules. MyBatis-Plus maps it to a table with
 * an automatic result map, and Lombok generates accessors, chained setters, a builder and both
 * constructors. Fields marked exist = false are not table columns; they carry extra data in memory
 * only.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import com.drarenor.athena.atmc.http.domain.bpm.TmRelatedUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityExpectedDurationDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * The type Activity define.
 */
@TableName(autoResultMap = true)
@Data
@Accessors(chain = true)
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class ActivityDefine extends BaseEntity<ActivityDefine> {
    /**
     * id
     */
    @TableId
    private Long id;
    /**
     * 主题ID
     */
    private String tmTaskId;

    /**
     * 主题里活动ID
     */
    private String tmActivityId;

    /**
     * 主题里活动名称
     */
    private String tmActivityName;

    /**
     * 主题里活动顺序
     */
    private Integer tmSequence;

    /**
     * 主题里活动预计执行时间种类(def：默认 fix 自订)
     */
    private String tmExecuteDurationType;

    /**
     * 主题里活动预计执行时间长度(小時)
     * @see ActivityDefine#tmExecuteDurationType
     */
    private Integer tmExecuteDurationValue;

    /**
     * Not a column and left out of JSON; it holds duration details next to the stored
     * tmExecuteDurationType and tmExecuteDurationValue pair.
     */
    @JsonIgnore
    @TableField(exist = false)
    private TmActivityExpectedDurationDTO expectedDuration;

    /**
     * 主题里活动执行属性(true：需报工 false：免报)
     */
    private Boolean tmExecuteType;

    /**
     * 主题里活动是否为里程碑(法定时间点)
     */
    private Boolean tmMilestone;

    /**
     * 主题里活动操作主题预期时间周期
     */
    private String tmPattern;

    /**
     *  主题里活动页面卡片类别(ex: 档案上传)
     */
    private String tmCategory;

    /**
     *  主题里活动是否在流程图显示
     */
    private Boolean tmShowFlow;

    /**
     * 主题里活动所属组合ID
     */
    private String compositionId;

    /**
     * 主题里活动是否可与多活动合并起来一起运作
     */
    private boolean merge;

    /**
     * 流程图里活动超期规则
     */
    private String overdueRules;

    /**
     * Not a column and left out of JSON, so related users exist on the object only in memory.
     */
    @JsonIgnore
    @TableField(exist = false)
    private TmRelatedUserDTO relatedUsers;

    @TableField(exist = false)
    private Long taskId;

}
