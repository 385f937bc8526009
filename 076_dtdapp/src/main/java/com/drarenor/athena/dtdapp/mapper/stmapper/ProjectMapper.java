/*
 * Project data access: BaseMapper CRUD on Project, plus one query that returns the st_project rows
 * matching a condition the caller builds.
 */
package com.drarenor.athena.dtdapp.mapper.stmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.st.Project;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ProjectMapper extends BaseMapper<Project> {


    /**
     * MyBatis ${} splices the argument into the SQL as text, so the caller passes a whole boolean
     * condition to follow where.
     */
    @Select("select * from st_project where ${queryProject}")
    public List<Project> queryProject(@Param("queryProject") String queryProject);

}
