package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclPromptVariable;

/**
 * <p>
 * 提示词匹配规则表 Mapper 接口
 * </p>
 *
 */
public interface SclPromptVariableMapper extends BaseMapper<SclPromptVariable> {

}
