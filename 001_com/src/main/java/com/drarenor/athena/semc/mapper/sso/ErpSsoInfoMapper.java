/*
 * Manages ERP single sign-on records: status and bind-flag updates by id, scoped listing, and
 * lookups by name, code or app id. The scoped and app lookups skip the tenant interceptor, so any
 * tenant narrowing depends on the arguments.
 */
package com.drarenor.athena.semc.mapper.sso;

import org.apache.ibatis.annotations.Update;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ErpSsoInfoMapper extends BaseMapper<ErpSsoInfo> {
    @Update("update t_erp_sso_info set valid_status = #{status} where id = #{ssoId}")
    int updateStatusById(@Param("ssoId") Long ssoId,@Param("status") Integer status,@Param("userId") String userId);

    /**
     * Applies one bind flag to every id in the list in a single statement.
     */
    @Update("<script>update t_erp_sso_info set user_bind_flag = #{userBindFlag} where id in <foreach collection='ssoIdList' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")

    void updateBindFlag(@Param("ssoIdList") List<Long> ssoIdList, @Param("userBindFlag")Integer userBindFlag, @Param("userId") String userId);

    /**
     * The constant 1 = 1 lets each optional filter start with "and". Tenant, protocol and id list
     * apply only when set, so an empty request returns every row of all tenants.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("<script>select * from t_erp_sso_info where 1 = 1<if test='querySsoListReq.tenantId != null'> and tenant_id = #{querySsoListReq.tenantId}</if><if test='querySsoListReq.protocolType != null'> and protocol_type = #{querySsoListReq.protocolType}</if><if test='querySsoListReq.idList != null and querySsoListReq.idList.size() > 0'> and id in <foreach collection='querySsoListReq.idList' item='id' open='(' separator=',' close=')'>#{id}</foreach></if></script>")

    List<ErpSsoInfo> querySsoListByScope(@Param("querySsoListReq") QuerySsoListReq querySsoListReq);

    /**
     * UNION drops duplicates, so a tenant holding the app id in several of the three tables is
     * listed once.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("select tenant_id from t_erp_sso_info where app_id = #{appId}\n" +
            "union \n" +
            "select tenant_id from t_third_sso_info where app_id = #{appId}\n" +
            "union \n" +
            "select tenant_id from preinstalled_application_instance where app_id = #{appId}")
    List<String> queryTenantIdByAppId(String appId);

    List<ErpSsoInfo> listByName(@Param("name") String name, @Param("tenantId") String tenantIdByJwt);
    @InterceptorIgnore(tenantLine = "true")
    @Select("select * from t_erp_sso_info where code = #{appCode} and app_id = #{appId}")
    List<ErpSsoInfo> queryByAppCode(String appCode, String appId);
}
