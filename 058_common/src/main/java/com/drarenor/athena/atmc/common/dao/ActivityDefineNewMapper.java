/*
 * MyBatis-Plus mapper for ActivityDefine rows that adds, beside the inherited CRUD, a lookup by
 * backlog id.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;

import org.springframework.stereotype.Component;

/**
 * selectByBacklogId has no SQL annotation, so a statement for it must be bound by MyBatis under
 * this interface's name, or calls fail.
 */
@Component
public interface ActivityDefineNewMapper extends BaseMapper<ActivityDefine> {

    /**
     * 根据代办id获取activityDefine, 避免不必要的join查询
     *
     * @param backlogId backlogId
     * @return
     */
    ActivityDefine selectByBacklogId(Long backlogId);
}
