package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApiOutputParam;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for SclApiOutputParam rows; selectByApiId takes a single api id, selectByApiIds a List.
 */
public interface SclApiOutputParamMapper extends BaseMapper<SclApiOutputParam> {

    /**
     * 根据 apiId 批量删除
     *
     * @param apiIds api id 列表
     * @return 成功删除数量
     */
    int deleteByApiIds(@Param("apiIds") List<Long> apiIds);
    /**
     * Deletes every output param of one product version; returns no row count.
     */
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

    /**
     * 根据 apiId 查询输出类型参数
     *
     * @param apiId api id
     * @return 输出类型参数
     */
    List<SclApiOutputParam> selectByApiId(@Param("apiId") Long apiId);

    /**
     * 根据 apiId 查询输出类型参数
     *
     * @param apiIds api id 列表
     * @return 输出类型参数map
     */
    Map<String, List<SclApiOutputParam>> selectByApiIds(@Param("apiIds") List<Long> apiIds);
    
}
