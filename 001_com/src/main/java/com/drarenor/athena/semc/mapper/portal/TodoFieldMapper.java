/*
 * Provides generic BaseMapper CRUD for to-do field records, with no custom queries.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.TodoField;

public interface TodoFieldMapper extends BaseMapper<TodoField> {

}
