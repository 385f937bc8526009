/*
 * Holds one stored record of changed activity data for a task record and tenant, with its source,
 * read flag, read time and create and modify times. MyBatis-Plus maps it to a table, and Lombok
 * generates accessors, a builder and both constructors. The change content is a JSONObject that
 * the annotated MySqlJsonHandler converts to and from the column.
 */
package com.drarenor.athena.atmc.activityDataChange.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivityChangeInfo {

    /**
     * MyBatis-Plus treats this field as the table's primary key.
     */
    @TableId
    private Long id;

    /**
     * 记录对应的任务ID
     */
    private Long workitemId;

    /**
     * 租戶ID
     */
    private String tenantId;

    /**
     * 变更内容
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject changeData;

    /**
     * 数据来源
     */
    private String source;

    /**
     * 是否已读
     */
    private Integer hasRead;

    /**
     * 已读时间
     */
    private LocalDateTime readTime;

    /**
     * 创建时间
     */
    private LocalDateTime createDate;

    /**
     * 更新时间
     */
    private LocalDateTime modifyDate;
}
