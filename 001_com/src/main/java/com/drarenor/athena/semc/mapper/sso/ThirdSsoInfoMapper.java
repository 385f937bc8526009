/*
 * Manages third-party single sign-on records. The updates stamp the modifying user and time, and
 * the scope, name and app-name reads skip rows whose del_flag is set to anything but 0. The scoped
 * and app code lookups bypass the tenant interceptor.
 */
package com.drarenor.athena.semc.mapper.sso;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ThirdSsoInfoMapper extends BaseMapper<ThirdSsoInfo> {

    @Update("update t_third_sso_info set valid_status = #{status}, modify_user_id = #{userId}, modify_time = now() where id = #{ssoId}")
    int updateThirdStatusById(@Param("ssoId") Long ssoId,@Param("status") Integer status, @Param("userId") String userId);

    /**
     * Sets one bind flag on all listed ids in a single statement and records who changed them.
     */
    @Update("<script>update t_third_sso_info set user_bind_flag = #{userBindFlag}, modify_user_id = #{userId}, modify_time = now() where id in "
            + "<foreach collection='ssoIdList' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    void updateBindFlag(@Param("ssoIdList") List<Long> ssoIdList, @Param("userBindFlag")Integer userBindFlag, @Param("userId") String userId);

    /**
     * Returns non-deleted rows only. The tenant, protocol and id list filters each apply only when
     * present, so an empty request spans all tenants.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("<script>select * from t_third_sso_info where (del_flag is null or del_flag = 0)"
            + "<if test='querySsoListReq.tenantId != null'> and tenant_id = #{querySsoListReq.tenantId}</if>"
            + "<if test='querySsoListReq.protocolType != null'> and protocol_type = #{querySsoListReq.protocolType}</if>"
            + "<if test='querySsoListReq.idList != null and querySsoListReq.idList.size() > 0'> and id in "
            + "<foreach collection='querySsoListReq.idList' item='id' open='(' separator=',' close=')'>#{id}</foreach></if></script>")
    List<ThirdSsoInfo> queryThirdListByScope(@Param("querySsoListReq") QuerySsoListReq querySsoListReq);

    @Select("select * from t_third_sso_info where app_name = #{appName} and (del_flag is null or del_flag = 0)")
    List<ThirdSsoInfo> querySsoInfoBy(@Param("appName") String appName);

    /**
     * Matches the name as a substring within the given tenant; for example, the name "mail"
     * matches an app named Webmail.
     */
    @Select("select * from t_third_sso_info where app_name like concat('%', #{name}, '%') and tenant_id = #{tenantId} and (del_flag is null or del_flag = 0)")
    List<ThirdSsoInfo> listByAppName(@Param("name") String name, @Param("tenantId") String tenantIdByJwt);

    /**
     * Has no del_flag filter, so deleted rows with the code and app id are returned too, across
     * all tenants.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("select * from t_third_sso_info where app_code = #{appCode} and app_id = #{appId}")
    List<ThirdSsoInfo> queryByAppCode(String appCode, String appId);
}
