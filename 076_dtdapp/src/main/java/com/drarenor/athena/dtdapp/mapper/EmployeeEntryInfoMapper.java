/*
 * MyBatis-Plus mapper giving EmployeeEntryInfo generic CRUD methods, with no custom queries.
 */
package com.drarenor.athena.dtdapp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.EmployeeEntryInfo;

public interface EmployeeEntryInfoMapper extends BaseMapper<EmployeeEntryInfo> {
}
