/*
 * MyBatis-Plus mapper giving CommodityInfo generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.CommodityInfo;

public interface CommodityInfoMapper extends BaseMapper<CommodityInfo> {
}
