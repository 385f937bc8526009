/*
 * Maps a project card record for MyBatis-Plus, with Lombok generating accessors, chained setters
 * that return the instance, a builder and constructors. Equality ignores fields inherited from
 * BaseEntity. With no table name given, MyBatis-Plus derives it from the class name.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.po.migration;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * <p>
 * PTM_PROJECT_CARD
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@TableName(autoResultMap = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmProjectCard extends BaseEntity<PtmProjectCard> {

    private Long id;

    private Integer submitId;

    private String projectCode;

    private String projectName;

    private String tenantId;

    private String tenantName;

    private String personInCharge;

    private String personInChargeName;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private LocalDateTime closedTime;

    private Boolean completedReport;

    private Integer state;

    private Integer readCount = 0;

    private Integer favorite;

    private String engineType;

    private String targetId;

    private String targetName;

    /**
     * Excluded from the table mapping, so MyBatis-Plus leaves it out of generated SQL and it is
     * carried only in memory.
     */
    @TableField(exist = false)
    private String summary;

    @TableField(exist = false)
    private String historyMessage;

    @TableField(exist = false)
    private String searchMessage;

    private String name;

    private Integer hide;
}
