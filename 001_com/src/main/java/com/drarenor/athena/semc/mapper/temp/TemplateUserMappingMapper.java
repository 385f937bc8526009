/*
 * Gives TemplateUserMapping only the generic create, read, update and delete operations inherited
 * from BaseMapper.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateUserMapping;

public interface TemplateUserMappingMapper extends BaseMapper<TemplateUserMapping> {
}
