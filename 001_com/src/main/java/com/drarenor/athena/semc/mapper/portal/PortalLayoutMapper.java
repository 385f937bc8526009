/*
 * Supplies generic BaseMapper CRUD for portal layout rows and adds no queries.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PortalLayout;

public interface PortalLayoutMapper extends BaseMapper<PortalLayout> {

}
