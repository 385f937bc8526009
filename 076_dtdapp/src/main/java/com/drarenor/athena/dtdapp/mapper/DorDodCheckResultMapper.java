/*
 * MyBatis-Plus mapper giving DorDodCheckResult generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckResult;

public interface DorDodCheckResultMapper extends BaseMapper<DorDodCheckResult> {
}
