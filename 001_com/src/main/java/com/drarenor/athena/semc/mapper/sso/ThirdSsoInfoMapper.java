package com.drarenor.athena.semc.mapper.sso;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Mapper for third-party SSO entries; it parallels ErpSsoInfoMapper but maps to t_third_sso_info.
 */
public interface ThirdSsoInfoMapper extends BaseMapper<ThirdSsoInfo> {

    /**
     * Returns the affected row count, so 0 means no row matched the ssoId.
     */
    int updateThirdStatusById(@Param("ssoId") Long ssoId,@Param("status") Integer status, @Param("userId") String userId);

    void updateBindFlag(@Param("ssoIdList") List<Long> ssoIdList, @Param("userBindFlag")Integer userBindFlag, @Param("userId") String userId);

    @InterceptorIgnore(tenantLine = "true")
    List<ThirdSsoInfo> queryThirdListByScope(@Param("querySsoListReq") QuerySsoListReq querySsoListReq);

    List<ThirdSsoInfo> querySsoInfoBy(@Param("appName") String appName);

    List<ThirdSsoInfo> listByAppName(@Param("name") String name, @Param("tenantId") String tenantIdByJwt);

    /**
     * The column used here is app_code, not code as in t_erp_sso_info, and the query spans
     * tenants.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("select * from t_third_sso_info where app_code = #{appCode} and app_id = #{appId}")
    List<ThirdSsoInfo> queryByAppCode(String appCode, String appId);
}
