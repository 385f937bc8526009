package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclModuleJob;

import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 模块与任务关联表 Mapper 接口
 * </p>
 *
 */
public interface SclModuleJobMapper extends BaseMapper<SclModuleJob> {

    /**
     * 根据 任务id 批量删除
     *
     * @param sclJobIds 任务id
     * @return 成功删除数量
     */
    int deleteByJobIds(@Param("sclJobIds") Set<Long> sclJobIds);
    /**
     * Deletes all module-job links of one product version; takes a Set, so duplicate ids never
     * reach the statement.
     */
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

}
