/*
 * MyBatis-Plus mapper giving DorDodCheckItem generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckItem;

public interface DorDodCheckItemMapper extends BaseMapper<DorDodCheckItem> {
}
