/*
 * Maps one row linking a backlog to a third-party record through MyBatis-Plus, with Lombok
 * supplying accessors, a builder, constructors and chainable setters.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Links a backlog to its third-party counterpart.
 */
@TableName(autoResultMap = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class PtmBacklogRelationThirdParty extends BaseEntity<PtmBacklogRelationThirdParty> {

    @TableId
    private Long id;
    private Long backlogId;
    private String thirdPartyId;
    private Integer thirdPartyType;
    /**
     * Primitive int, so an entity built without setting this field holds 0 rather than null.
     */
    private int deleted;
}
