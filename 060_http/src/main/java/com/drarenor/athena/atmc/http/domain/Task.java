/*
 * Holds one task row for MyBatis-Plus persistence, with Lombok generating chained setters that
 * return the task, a builder and both constructors. Most fields map straight to columns,
 * businessUnit goes through a JSON type handler, and two fields exist only in memory.
 */
package com.drarenor.athena.atmc.http.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;
import net.sf.json.JSONObject;

@Data
@Accessors(chain = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
@TableName(autoResultMap = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Task extends BaseEntity<Task> implements Serializable {
    @TableId
    Long id;
    @LanguageMark
    String name;
    String targetId;
    @LanguageMark
    String targetName;
    String tmTaskId;
    String personInCharge;
    String tenantId;
    LocalDateTime startTime;
    LocalDateTime endTime;
    Integer importance;
    Long mainTaskId;
    @LanguageMark
    String sourceName;
    String sourceIds;
    LocalDateTime createTime;
    Integer state;
    /**
     * Stored as a JSON column and converted through MySqlJsonHandler in both directions.
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    JSONObject businessUnit;
    Boolean completedReport;
    LocalDateTime closedTime;
    LocalDateTime dueDate;
    @LanguageMark
    String dueDateName;
    Integer sourceCount;
    /**
     * Not a column and skipped in JSON output, so it is only set in code.
     */
    @JsonIgnore
    @TableField(exist = false)
    Map dueDateTimeDistance;
    String personInChargeName;
    /**
     * Primitive, so it reads 0 when unset and is never null.
     */
    int emergency; // 是否加急
    Boolean hide; //是否隐藏
    Long startChangedSubTaskId;//启动事项自动变更后创建的子任务ID
    Integer readCount = 0;//阅读数量
    //eoc相关
    String eocCode;
    String eocName;
    Integer eocType;
    String compositionId;
    String sourceEntityName;
    @LanguageMark
    String projectName;
    //合并的数据
    String mergeData;
    //使用的tm模式
    String tmPattern;
    String remark;
    Integer subState;
    String engineType;
    /**
     * Like dueDateTimeDistance, neither persisted nor serialized.
     */
    @JsonIgnore
    @TableField(exist = false)
    String dataFrom;
    Boolean pinning;
    //应用相关
    String appCode;
    String appName;
    Boolean hasAppPermission;//是否有应用权限
}
