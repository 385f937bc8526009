/*
 * Lombok data holder for one upgrade notice, with accessors, both constructors and a builder.
 */
package com.drarenor.athena.semc.vo.homepage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UpgradeInfoVO {
    private String upgradeInfoId;

    private int infoLevel;

    private String updateTime;

    /**
     * Lombok drops the is prefix for primitive booleans, so the accessors are isRead() and
     * setRead().
     */
    private boolean isRead;
}
