/*
 * Declares the backlog statistics service: counting backlog items for each requested group,
 * listing the grouping rules a tenant may choose, and listing the selectable values for one rule.
 */
package com.drarenor.athena.atmc.semc.service;

import com.drarenor.athena.atmc.http.domain.SemcNodeVo;
import com.drarenor.athena.atmc.semc.dto.BacklogQuantityDTO;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;

import java.util.List;

public interface SemcService {

    /**
     * 获取待办数量菜单统计项
     * @param semcGroup 统计侧别参数
     * @return
     */
    List<SemcGroupDTO> backlogQuantity(BacklogQuantityDTO semcGroup);

    /**
     * 获取可配置的统计分组删选规则
     * @return
     */
    List<SemcNodeVo> getGroupRule();

    /**
     * 获取可选的groupValue
     * @param groupCode
     * @return
     */
    List<SemcNodeVo> groupRuleOptions(String groupCode);
}
