package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApiInputParam;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SclApiInputParamMapper extends BaseMapper<SclApiInputParam> {

    /**
     * 根据 apiId 批量删除
     *
     * @param apiIds api id 列表
     * @return 成功删除数量
     */
    int deleteByApiIds(@Param("apiIds") List<Long> apiIds);
    /**
     * Removes every input param tied to the given product version id; returns nothing, so callers
     * cannot tell how many rows went.
     */
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

    /**
     * 根据 apiId 查询输入类型参数
     *
     * @param apiId api id
     * @return 输入类型参数
     */
    List<SclApiInputParam> selectApiId(@Param("apiId")Long apiId);
    
}
