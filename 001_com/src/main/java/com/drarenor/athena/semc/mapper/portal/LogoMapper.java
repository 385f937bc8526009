/*
 * Generic BaseMapper CRUD for Logo rows, nothing custom.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.Logo;

public interface LogoMapper extends BaseMapper<Logo> {
}
