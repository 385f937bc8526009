/*
 * Gives TaskPinningUser rows BaseMapper CRUD plus a batch insert whose statement iterates the
 * users bound under the name list.
 */
package com.drarenor.athena.atmc.infrastructure.mapper.biz.migration;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.TaskPinningUser;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
@Component
public interface TaskPinningUserMapper extends BaseMapper<TaskPinningUser> {

    /**
     * Declared void, so the number of inserted rows is not returned to the caller.
     */
    void insertBatchSomeColumn(@Param("list")List<TaskPinningUser> taskPinningUsers);
}
