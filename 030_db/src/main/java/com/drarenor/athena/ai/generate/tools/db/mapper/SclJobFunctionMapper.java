/*
 * Adds a version-scoped delete of job function rows and a lookup by version and function code.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.JobFunctionBO;
import com.drarenor.athena.ai.generate.tools.db.bo.SclJobFunction;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Inherited CRUD works on SclJobFunction; only the custom query yields JobFunctionBO objects.
 */
public interface SclJobFunctionMapper extends BaseMapper<SclJobFunction> {
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

    /**
     * 根据productVersionId + funcCode 获取任务和功能的关系数据
     * @param productVersionId
     * @param funcCode
     * @return
     */
    List<JobFunctionBO> queryByProductVersionIdAndFuncCode(@Param("productVersionId") Long productVersionId
            , @Param("funcCode") String funcCode);

}
