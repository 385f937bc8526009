package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclJob;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 任务 Mapper 接口
 * </p>
 *
 */
public interface SclJobMapper extends BaseMapper<SclJob> {

    /**
     * 根据 业务对象 id 批量查询
     *
     * @param sclBusinessObjectIdList 业务对象id
     * @return 任务
     */
    List<SclJob> selectByBusinessObjectIds(@Param("sclBusinessObjectIdList") List<Long> sclBusinessObjectIdList);

    /**
     * Deletes all jobs of one product version.
     */
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

    /**
     * Lists every job of one product version.
     */
    List<SclJob> selectByProductVersionId(@Param("productVersionId") Long productVersionId);
}
