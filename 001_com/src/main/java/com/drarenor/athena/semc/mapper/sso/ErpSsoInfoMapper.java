package com.drarenor.athena.semc.mapper.sso;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Mapper for ERP SSO entries; some queries span tenants.
 */
public interface ErpSsoInfoMapper extends BaseMapper<ErpSsoInfo> {
    int updateStatusById(@Param("ssoId") Long ssoId,@Param("status") Integer status,@Param("userId") String userId);

    void updateBindFlag(@Param("ssoIdList") List<Long> ssoIdList, @Param("userBindFlag")Integer userBindFlag, @Param("userId") String userId);

    @InterceptorIgnore(tenantLine = "true")
    List<ErpSsoInfo> querySsoListByScope(@Param("querySsoListReq") QuerySsoListReq querySsoListReq);

    /**
     * UNION removes duplicates, so a tenant that uses the app in more than one of the three tables
     * appears only once.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("select tenant_id from t_erp_sso_info where app_id = #{appId}\n" +
            "union \n" +
            "select tenant_id from t_third_sso_info where app_id = #{appId}\n" +
            "union \n" +
            "select tenant_id from preinstalled_application_instance where app_id = #{appId}")
    List<String> queryTenantIdByAppId(String appId);

    List<ErpSsoInfo> listByName(@Param("name") String name, @Param("tenantId") String tenantIdByJwt);
    /**
     * Matches code and appId across all tenants, so the result can hold rows from several tenants.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("select * from t_erp_sso_info where code = #{appCode} and app_id = #{appId}")
    List<ErpSsoInfo> queryByAppCode(String appCode, String appId);
}
