/*
 * MyBatis-Plus mapper giving BackGroundLogo rows the inherited generic CRUD operations.
 */
package com.drarenor.athena.semc.mapper.homepage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.homepage.BackGroundLogo;

public interface BackGroundLogoMapper extends BaseMapper<BackGroundLogo> {
}
