/*
 * Mapper for mobile MobileLabelSystemPre rows, adding one lookup by tenant to BaseMapper's CRUD.
 */
package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobileLabelSystemPre;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 标签管理-Mapper
 */
@Mapper
@Repository
public interface MobileLabelSystemPreMapper extends BaseMapper<MobileLabelSystemPre> {
    /**
     * The tenant-line interceptor is bypassed here, so the explicit tenantId argument is the only
     * tenant value the statement receives.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<MobileLabelSystemPre> querySystemPre(@Param("tenantId") String tenantId);

}
