/*
 * Holds one browse record: user, tenant, an int browse type and a string time, built through
 * Lombok's builder or constructors.
 */
package com.drarenor.athena.semc.entity.homepage;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class UpgradeBrowseDetail implements Serializable {

    private static final long serialVersionUID = -7565654808437640521L;

    /**
     * Key with no IdType, so MyBatis-Plus's global default strategy applies.
     */
    @TableId
    private Long id;

    protected String userId;

    private String tenantId;

    /**
     * Primitive int, so it defaults to 0 and is never null.
     */
    private int browseType;

    private String browseTime;

}
