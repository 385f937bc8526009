/*
 * MyBatis mapper over semc_folder that adds annotated SQL to BaseMapper's CRUD: a folder subtree
 * lookup, a paged name search of semc_fine_report joined to folder names with a matching count, an
 * insert that returns the generated id, and per-folder report counts. The search and its count
 * apply the same tenant, delete and name filters, so totals match pages.
 */
package com.drarenor.athena.semc.mapper.common;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.vo.common.ReportCountVo;
import com.drarenor.athena.semc.vo.portal.FineReportVo;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import java.util.List;

@Mapper
public interface FolderMapper extends BaseMapper<Folder> {

    /**
     * Returns the folder, its children and its grandchildren with the given objType, deeper levels
     * excluded; e.g. folder 1, child 2, grandchild 3 and great-grandchild 4 yield 1, 2 and 3.
     * Ordered by level, then folder_order.
     */
    @Select("select * from semc_folder where obj_type = #{objType} and (id = #{folderId} or parent_folder_id = #{folderId}"
            + " or parent_folder_id in (select c.id from semc_folder c where c.parent_folder_id = #{folderId})) order by level, folder_order")
    List<Folder> qryCurrentAndChildFolderList(@Param("objType") Integer objType, @Param("folderId") Long folderId);

    /**
     * startNum is a zero-based offset: page 3 of size 10 passes 20. A null or empty qryCondition
     * drops the name filter, and a null del_flag counts as not deleted.
     */
    @Select("<script>select r.id, r.name, r.url, r.comments, r.folder_id, f.name as folder_name, r.report_order, r.create_time,"
            + " r.user_config_flag, r.department_config_flag, r.factory_config_name from semc_fine_report r left join semc_folder f on f.id = r.folder_id"
            + " where r.tenant_id = #{tenantId} and (r.del_flag is null or r.del_flag = 0)"
            + "<if test='qryCondition != null and qryCondition != \"\"'> and r.name like concat('%', #{qryCondition}, '%')</if>"
            + " order by r.report_order, r.create_time limit #{startNum}, #{pageSize}</script>")
    List<FineReportVo> fineReportSearch(@Param("qryCondition") String qryCondition, @Param("tenantId") String tenantId, @Param("startNum") Integer startNum, @Param("pageSize") Integer pageSize);

    @Select("<script>select count(1) from semc_fine_report r where r.tenant_id = #{tenantId} and (r.del_flag is null or r.del_flag = 0)"
            + "<if test='qryCondition != null and qryCondition != \"\"'> and r.name like concat('%', #{qryCondition}, '%')</if></script>")
    Integer countReportSearch(@Param("qryCondition") String qryCondition, @Param("tenantId") String tenantId);

    /**
     * create_time is set by the database's now(), and useGeneratedKeys writes the new key back
     * into folder.id.
     */
    @Insert("insert into semc_folder (name, parent_folder_id, level, folder_order, obj_type, create_time)"
            + " values (#{name}, #{parentFolderId}, #{level}, #{folderOrder}, #{objType}, now())")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insertFolder(Folder folder);

    /**
     * Rows with a null folder_id form their own group in the result.
     */
    @Select("select folder_id, count(1) as report_count from semc_fine_report where (del_flag is null or del_flag = 0) group by folder_id")
    List<ReportCountVo> queryFolderReportCount();
}
