/*
 * ZtProductplan data access through the generic CRUD methods that MyBatis-Plus BaseMapper
 * supplies, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProductplan;

public interface ZtProductplanMapper extends BaseMapper<ZtProductplan> {

}
