package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailState;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * ActivityEmailState Mapper
 */
@Component
public interface ActivityEmailStateMapper extends BaseMapper<ActivityEmailState> {

    /**
     * 批量插入ActivityEmailState
     *
     * @param activityEmailStateList
     */
    void insertBatch(List<ActivityEmailState> activityEmailStateList);
}
