/*
 * Gives portal usage records the generic BaseMapper CRUD operations, with no custom queries.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PortalInfoUse;

public interface PortalInfoUseMapper extends BaseMapper<PortalInfoUse> {

}
