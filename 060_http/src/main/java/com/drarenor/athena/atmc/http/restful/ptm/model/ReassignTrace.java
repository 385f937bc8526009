/*
 * Holds one reassignment record: who had the work, who receives it, who made the change and why.
 * It is stored as a MyBatis-Plus mapped row, and Lombok gives it chained setters, a builder and
 * both constructors.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@TableName(autoResultMap = true)
@Getter
@Setter
@Accessors(chain = true)
@ToString
@EqualsAndHashCode(callSuper = false)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ReassignTrace extends BaseEntity<ReassignTrace> {
    @TableId
    private Long id;
    private Integer category;
    private Long sourceId;
    private String operatorId;
    private String operatorName;
    private String oldPerformerId;
    private String oldPerformerName;
    private String newPerformerId;
    private String newPerformerName;
    private String comment;
}
