/*
 * Provides generic BaseMapper CRUD over the action-to-function mapping records.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.ActionFunctionMapping;

public interface UserActionMapper extends BaseMapper<ActionFunctionMapping> {}
