package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailStaff;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * ActivityEmailStaff Mapper
 */
@Component
public interface ActivityEmailStaffMapper extends BaseMapper<ActivityEmailStaff> {

    /**
     * 批量插入ActivityEmailStaff
     *
     * @param activityEmailStaffList
     */
    void insertBatch(List<ActivityEmailStaff> activityEmailStaffList);

}
