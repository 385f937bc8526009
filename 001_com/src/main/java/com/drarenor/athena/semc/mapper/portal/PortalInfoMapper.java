/*
 * Reads and writes portal records, inheriting single-table CRUD from BaseMapper, while the custom
 * methods take their SQL from mapper XML rather than annotations. Methods marked to ignore the
 * tenant line run without the automatic tenant condition, so their scope comes only from their
 * parameters.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.portal.PortalInfoQueryReq;
import com.drarenor.athena.semc.entity.portal.PortalInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PortalInfoMapper extends BaseMapper<PortalInfo> {

    /**
     * The tenant condition is skipped here, so the tenant filter rests on the tenantId argument.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<PortalInfo> queryDefPortal(@Param("tenantId") String tenantId);

    PortalInfo queryTentDefPortal();

    Integer updateBat(@Param("idList") List<Long> idList, @Param("req") PortalInfoQueryReq portalInfo);

    Integer updateByTemp(@Param("templateIds") List<Long> templateIds, @Param("status") Integer status, @Param("modifyTime") String now);

    Integer delByTemp(@Param("ids") List<Long> ids);

    List<Long> selByTemp(@Param("templateIds") List<Long> ids);

    /**
     * Runs across tenants; only the request and the user id list narrow the rows.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<PortalInfo> selectByISV(@Param("req") PortalInfoQueryReq portalInfoQueryReq, @Param("userIdList") List<String> userIdList);

    @InterceptorIgnore(tenantLine = "true")
    PortalInfo getPortalById(@Param("id") Long id);

    @InterceptorIgnore(tenantLine = "true")
    Integer upPortDefById(@Param("req") PortalInfo req);

    @InterceptorIgnore(tenantLine = "true")
    PortalInfo getPortalByTemp(@Param("templateId")Long templateId);
}
