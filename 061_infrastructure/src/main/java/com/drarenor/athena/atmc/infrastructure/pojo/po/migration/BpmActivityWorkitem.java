/*
 * Maps one workitem row of a BPM activity step for MyBatis-Plus, with Lombok generating accessors,
 * a builder and both constructors. Fields marked exist = false, such as the running agent fields
 * used for performer calculation, live only in memory and are never read from or written to the
 * table. When a field is left unset on the builder, its Builder.Default value of zero, one or an
 * empty string is used.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.po.migration;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.drarenor.athena.atmc.infrastructure.utils.MySqlJsonArrayHandler;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONArray;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmActivityWorkitem {

    /**
     * Primary key of the row for MyBatis-Plus.
     */
    @TableId
    private Long id;
    private Long activityStepId;
    private LocalDateTime createTime;
    private LocalDateTime closedTime;
    private String performerId;
    private String performerName;
    /**
     * Not a table column; it is set and read only at runtime.
     */
    @TableField(exist = false)
    private Boolean performerState;
    private String workitemId;
    private String comment;
    private Integer state;
    /**
     * Stored as a JSON array column and converted by MySqlJsonArrayHandler on read and write.
     */
    @TableField(typeHandler = MySqlJsonArrayHandler.class)
    private JSONArray reassign;
    private LocalDateTime rowCreateTime;
    private LocalDateTime rowMoidfyTime;
    //代理人Id 初始化(完整遍列)
    private String agentPerformerId;
    //代理人名稱 初始化(完整遍列)
    private String agentPerformerName;
    //代理人Id 運行中(用于人員計算)
    @TableField(exist = false)
    private String performerAgentId;
    //代理人名稱 運行中(用于人員計算)
    @TableField(exist = false)
    private String performerAgentName;
    /**
     * Builder.Default keeps 0 when the builder leaves this unset; without it the builder would
     * give null.
     */
    @Builder.Default
    private Integer performerType = 0;

    /**
     * 是否已讀(Y/N check in todo list)
     */
    @Builder.Default
    private Integer readCount = 0;
    /**
     * 關聯的ActionId
     */
    private String actionId;

    private Integer subState;

    /**
     * 逾期對應的工作項ID
     */
    @Builder.Default
    private Long overdueWorkitemId = 0L;


    /**
     * 工作項續關聯的類型
     */
    @Builder.Default
    private Integer type = 1;


    /**
     * 該工作日對應的節點創建類行
     */
    @Builder.Default
    private Integer createType = 0;

    /**
     * 工作項關聯的審批狀態
     */
    @Builder.Default
    private String approvalState = "";

    /**
     * 該工作項關聯的父工作項
     */
    private String fromWorkitemId;

    /**
     * 依賴工作項Group.Id()
     */
    @Builder.Default
    private Long groupId = 0L;

    /**
     * 工作項對應的目標租戶
     */
    private String targetTenantId;

    /**
     * 任務重要性
     */
    private Integer importance;

    private String importanceSource;

    private String commonPerformerId;

    /**
     * 源工作項
     */
    private Long sourceWorkitemId;

    /**
     * Not a table column; it is held only in memory.
     */
    @TableField(exist = false)
    private Boolean mainWorkitem;
}
