/*
 * Project data access: BaseMapper CRUD on ZtProject plus queries that list programs, projects and
 * sprints, count by project id and filter projects by program and type, with the SQL kept outside
 * this interface.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProject;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectVO;

import java.util.List;

public interface ZtProjectMapper extends BaseMapper<ZtProject> {
    List<ZtProject> getProgram();
    List<ZtProject> getProjectByProgramAndType(String id , String type);
    int getProjectCountByProjectId(String projectId);
    /**
     * This is the only query here that returns the ZtProjectVO view type instead of the entity.
     */
    List<ZtProjectVO> getProjectByProgramAndProject(List<Integer> programIdList , Integer project , Integer status);
    List<ZtProject> queryProgramList(Integer programType);
    List<ZtProject> queryProjectList(Integer projectType);
    List<ZtProject> querySprintList(Integer projectType);
}
