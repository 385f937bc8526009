/*
 * Queries the ZtProject table by type (program, project or sprint), and every query here keeps
 * only rows whose deleted flag is "0". The program and project lists search the path column for a
 * comma-wrapped id, while the other two queries match a single parent or project column.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtProjectMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProject;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * Programs, projects and sprints of Zentao by their parent program.
 */
@Slf4j
@Service
public class ZtProjectDAO extends ServiceImpl<ZtProjectMapper, ZtProject> {

    public List<ZtProject> getProjectByProgramAndType(String id, String type) {
        // Direct children only: parent must equal id and type must match exactly, unlike the
        // path-based queries below.
        return list(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getParent, id).eq(ZtProject::getType, type).eq(ZtProject::getDeleted, "0"));
    }

    public List<ZtProject> queryProgramList(Integer programId) {
        // Returns the program itself plus every program whose path contains ",5,"; the commas keep
        // id 5 from matching 15 or 51. Rows are sorted by ascending grade, then by id.
        return list(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getType, "program").eq(ZtProject::getDeleted, "0")
                .and(w -> w.eq(ZtProject::getId, programId).or().like(ZtProject::getPath, "," + programId + ","))
                .orderByAsc(ZtProject::getGrade, ZtProject::getId));
    }

    public List<ZtProject> queryProjectList(Integer programId) {
        // Returns every project with the program anywhere in its path, not only direct children.
        return list(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getType, "project").eq(ZtProject::getDeleted, "0")
                .like(ZtProject::getPath, "," + programId + ",").orderByAsc(ZtProject::getId));
    }

    public List<ZtProject> querySprintList(Integer projectId) {
        // Sprints are matched on their project column, not on path.
        return list(new LambdaQueryWrapper<ZtProject>().eq(ZtProject::getType, "sprint").eq(ZtProject::getDeleted, "0")
                .eq(ZtProject::getProject, projectId).orderByAsc(ZtProject::getId));
    }
}
