/*
 * Maps one process record to a database row through MyBatis-Plus, with Lombok generating
 * accessors, chained setters that return the object, a builder and both constructors. The
 * JSON-typed fields (sourceIds, businessUnit, data, changedOriginalSubTaskIds) are converted to
 * and from JSON columns by their declared type handlers. autoResultMap = true makes MyBatis-Plus
 * build a result map, so those handlers are also applied when rows are read back, not only on
 * writes. emergencyValue is marked exist = false, so it is never read from or written to the table
 * and must be filled in by the caller.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import com.drarenor.athena.atmc.infrastructure.utils.MySqlJsonArrayHandler;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Description：流程对象
 */
@Data
@TableName(autoResultMap = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class BpmProcess extends BaseEntity<BpmProcess> implements Serializable {

    /**
     * Fixed so that instances serialized earlier can still be deserialized after the class
     * changes. Altering this value makes Java reject previously serialized objects with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7902109667008057279L;
    /**
     * id
     */
    @TableId
    private Long id;

    /**
     * 任务id
     */
    private Long taskId;

    /**
     * 请求者
     */
    private String requesterId;

    /**
     * 流程定义key
     */
    private String processId;

    /**
     * 流程内部编号
     */
    private String processSerialNumber;

    /**
     * 父流程编号
     */
    private String mainProcessSerialNumber;

    /**
     * 流程名称
     */
    private String processName;

    /**
     * 主题
     */
    private String subject;

    /**
     * 流程创建时间
     */
    private LocalDateTime createTime;

    /**
     * 流程状态
     */
    private Integer state;

    /**
     * 流程结束时间
     */
    private LocalDateTime closedTime;

    /**
     * 时间轴任务id
     */
    private String tmTaskId;

    /**
     * 到期时间
     */
    private LocalDateTime dueDate;

    /**
     * 任务负责人
     */
    private String personInCharge;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 来源任务id
     */
    @TableField(typeHandler = MySqlJsonArrayHandler.class)
    private JSONArray sourceIds;

    /**
     * 事业处
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject businessUnit;

    /**
     * 业务数据
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject data;

    /**
     * 紧急度
     */
    private Integer emergency;

    /**
     * 紧急度值（非数据库字段）
     */
    @TableField(exist = false)
    private Integer emergencyValue;

    /**
     * 变更的原始子任务id
     */
    @TableField(typeHandler = MySqlJsonArrayHandler.class)
    private JSONArray changedOriginalSubTaskIds;

    /**
     * 计划流程组合ID
     */
    private String compositionId;

    /**
     * 调用接口的proxy token
     */
    private String proxyToken;

    /**
     * 流程子状态
     */
    private Integer subState;

    /**
     * 流程引擎类型
     */
    private String engineType;

    /**
     * 追踪id
     */
    private String traceId;

    /**
     * 分辨是新bpm还是旧bpm
     */
    private Integer sdMqType;
}
