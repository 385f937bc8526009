package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 一致性校验返回实体
 */

@Data
public class ManualTaskConsistencyResp {
    /**
     * 是否与团队相同
     */
    private Boolean itemBelongsToTeam = true;
    /**
     *团队中的其他成员用户id
     */
    private List<String> teamMemberUserIds = new ArrayList<>();
}
