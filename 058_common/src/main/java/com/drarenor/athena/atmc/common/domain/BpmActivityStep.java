/*
 * Maps one BPM activity step row through MyBatis-Plus, with the JSON columns held as net.sf.json
 * JSONObject and JSONArray values that the listed type handlers convert. Lombok generates getters,
 * setters that return this, a builder and both constructors, and equals/hashCode ignore
 * BaseEntity's fields.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import com.drarenor.athena.atmc.infrastructure.utils.MySqlJsonArrayHandler;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * autoResultMap makes MyBatis-Plus build a result map that applies each field's typeHandler when
 * rows are read, so the JSON columns come back as JSON objects rather than going through default
 * mapping.
 */
@TableName(autoResultMap = true)
@Data
@Accessors(chain = true)
@Builder
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
public class BpmActivityStep extends BaseEntity<BpmActivityStep> {
    @TableId
    private Long id;
    private Long activityId;
    private LocalDateTime createTime;
    private LocalDateTime closedTime;
    // 租戶ID
    private String tenantId;
    // 任務來源
    private String bpmnType;
    // 流程ID
    private String bpmActivityId;
    // 流程名稱
    private String bpmActivityName;
    // bps 退回節點返回
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject bpmSignReason;
    // 執行結果
    private Integer state;
    // 經辦者
    @TableField(typeHandler = MySqlJsonArrayHandler.class)
    private JSONArray performerId;
    // workitem列表
    @TableField(typeHandler = MySqlJsonArrayHandler.class)
    private JSONArray workitemList;
    // 任務資料
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject data;
    private LocalDateTime rowCreateTime;
    // 过时字段
    @Deprecated
    @TableField(updateStrategy = FieldStrategy.IGNORED)
    private String actionId;
    private String bpmActivityOid;
    // 任務類型，預設為 1
    private Integer signType = 1;
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject informer;
    // 子任务状态
    private Integer subState;

    private String tenantName;
    //是否重要
    private Integer importantState;
}
