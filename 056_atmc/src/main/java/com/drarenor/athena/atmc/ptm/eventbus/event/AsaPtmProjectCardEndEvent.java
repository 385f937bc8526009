package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 结束项目
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AsaPtmProjectCardEndEvent {
    /**
     * 项目卡片
     */
    private PtmProjectDTO ptmProjectDTO;
    /**
     * 用户信息
     */
    private AuthoredUser authoredUser;
}
