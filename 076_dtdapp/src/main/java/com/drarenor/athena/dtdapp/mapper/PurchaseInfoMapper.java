/*
 * MyBatis-Plus mapper giving PurchaseInfo generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.PurchaseInfo;

public interface PurchaseInfoMapper extends BaseMapper<PurchaseInfo> {
}
