package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailRelation;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * ActivityEmail Mapper
 */
@Component
public interface ActivityEmailMapper extends BaseMapper<ActivityEmailRelation> {

    /**
     * 批量插入ActivityEmail
     *
     * @param activityEmailList
     */
    void insertBatch(List<ActivityEmailRelation> activityEmailList);
}
