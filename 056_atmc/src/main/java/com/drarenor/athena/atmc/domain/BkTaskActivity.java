package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * @TableName bk_task_activity
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
@TableName(autoResultMap = true)
public class BkTaskActivity  extends BaseEntity<BkTaskActivity>  implements Serializable {
    /**
     * 主键
     */
    @TableId
    private Long id;

    /**
     * BK
     */
    private String bk;

    /**
     * 瞬时数据
     */
    private String bkContent;

    /**
     * 瞬时数据ID
     */
    private Long cardId;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 操作类型
     */
    private String optType;

    /**
     * 数据最后修改时间
     */
    private LocalDateTime lastModifyTime;

    /**
     * 类型
     */
    private Integer type;

    /**
     * 差异数据(增量描述信息)
     */
    private String differentData;

    /**
     * 实体名称(增量描述信息)
     */
    private String entityName;
}
