/*
 * Mapper for semc_fine_report that adds hand-written SQL to the inherited MyBatis-Plus methods. It
 * covers an insert that returns the generated key, the highest report order in a folder, and a
 * bulk update of the config flags of many reports. The insert binds the entity's own properties,
 * while the other two take separately named parameters.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.portal.SaveReportUrlParamReq;
import com.drarenor.athena.semc.entity.portal.FineReport;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import java.util.List;

@Mapper
public interface FineReportMapper extends BaseMapper<FineReport> {

    /**
     * create_time comes from the database clock. useGeneratedKeys writes the new key back into
     * fineReport.id, so callers read the id from the entity after the call.
     */
    @Insert("insert into semc_fine_report (name, url, comments, folder_id, report_order, user_config_flag, department_config_flag, factory_config_name,"
            + " create_user_id, create_time) values (#{name}, #{url}, #{comments}, #{folderId}, #{reportOrder}, #{userConfigFlag},"
            + " #{departmentConfigFlag}, #{factoryConfigName}, #{createUserId}, now())")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insertFineReport(FineReport fineReport);

    /**
     * Returns null rather than 0 when the folder has no reports in the tenant, because max over no
     * rows is null.
     */
    @Select("select max(report_order) from semc_fine_report where folder_id = #{folderId} and tenant_id = #{tenantId}")
    Integer queryMaxOrder(@Param("folderId") Long folderId, @Param("tenantId") String tenantId);

    /**
     * Writes the same three values from req into every report in ids and stamps the modifier and
     * the time. The result is the number of rows updated.
     */
    @Update("<script>update semc_fine_report set user_config_flag = #{req.userConfigFlag}, department_config_flag = #{req.departmentConfigFlag},"
            + " factory_config_name = #{req.factoryConfigName}, modify_user_id = #{userId}, modify_time = now() where id in"
            + "<foreach collection='ids' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    int batchUpdateParam(@Param("req") SaveReportUrlParamReq req, @Param("ids") List<Long> ids, @Param("userId") String userId);
}
