/*
 * MyBatis-Plus mapper for mobile application columns, adding one bulk delete by application ids to
 * BaseMapper's generic CRUD.
 */
package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumn;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MobileApplicatonColumnMapper extends BaseMapper<MobileApplicatonColumn> {
    /**
     * The tenant-line interceptor adds no tenant condition to this delete.
     */
    @InterceptorIgnore(tenantLine = "true")
    Integer delColumnByApp(@Param("appIdList") List<Long> appIdList);
}
