/*
 * StConfig data access through the generic CRUD methods that MyBatis-Plus BaseMapper supplies,
 * with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper.stmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.st.StConfig;

public interface StConfigMapper extends BaseMapper<StConfig> {
}
