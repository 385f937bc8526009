/*
 * MyBatis-Plus mapper giving DeptEmail generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DeptEmail;

public interface DeptEmailMapper extends BaseMapper<DeptEmail> {
}
