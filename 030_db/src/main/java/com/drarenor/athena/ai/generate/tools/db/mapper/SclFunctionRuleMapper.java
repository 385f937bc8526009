/*
 * Adds a version-scoped delete and a filtered listing of function rule rows to BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclFunctionRule;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SclFunctionRuleMapper extends BaseMapper<SclFunctionRule> {
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

    List<SclFunctionRule> queryListByVersionAndCode(@Param("productVersionId") Long productVersionId, @Param("code") String code,@Param("translate") Boolean translate,@Param("type") String type);
}
