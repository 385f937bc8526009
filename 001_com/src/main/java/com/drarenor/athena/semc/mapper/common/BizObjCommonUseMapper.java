/*
 * Exposes MyBatis-Plus BaseMapper's generic CRUD for BizObjCommonUse rows, adding no queries.
 */
package com.drarenor.athena.semc.mapper.common;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.BizObjCommonUse;

public interface BizObjCommonUseMapper  extends BaseMapper<BizObjCommonUse> {

}
