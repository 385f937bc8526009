/*
 * MyBatis-Plus mapper giving DorDodInfo generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodInfo;

public interface DorDodInfoMapper extends BaseMapper<DorDodInfo> {
}
