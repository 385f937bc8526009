/*
 * Extends the generic BaseMapper CRUD for common info config rows with one lookup filtered by
 * category.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclCommonInfoConfig;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 公共信息配置表 Mapper 接口
 * </p>
 *
 */
public interface SclCommonInfoConfigMapper extends BaseMapper<SclCommonInfoConfig> {

    /**
     * The String argument is bound as "category" in the statement.
     */
    List<SclCommonInfoConfig> getListByCategory(@Param("category") String category);
}
