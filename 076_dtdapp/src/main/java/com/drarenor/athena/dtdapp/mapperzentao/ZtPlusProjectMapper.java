/*
 * Report queries over project, team, task, effort, user and department data. Most of them take an
 * id, an account or a list of these, often with start and end date strings and a status filter.
 * They return DTOs, VOs or entities shaped for each report. Every declared method except
 * getSubDeptIds gets its SQL from mapping statements outside this interface.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.ProjectEstimateDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.ProjectTeamDetailDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.ProjectWithTeamInfoDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.UserEffortDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.UserProjectConsumedDetailDto;
import com.drarenor.athena.dtdapp.pojo.dto.zentaoplus.UserTaskEstimatedAndConsumedDto;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtProjectDTO;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtUserScoreDTO;
import com.drarenor.athena.dtdapp.pojo.dto.ztkanban.queryTaskReq;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtEffort;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtTask;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskProjectVO;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Typed on ZtEffort, so the inherited BaseMapper insert, select and update calls act on effort
 * records, even though the declared queries return other types.
 */
public interface ZtPlusProjectMapper extends BaseMapper<ZtEffort> {

    List<ProjectWithTeamInfoDto> getProjectWithTeamInfoList(@Param("parentProjectName") String parentProjectName,@Param("projectName") String projectName,  @Param("status") String status);

    List<ProjectTeamDetailDto> getProjectTeamDetailList(int projectId, String start, String end, String status);

    List<UserEffortDto> getProjectUserEffort(int projectId, String start, String end, String status);

    /**
     * Takes a collection of user ids, so one call covers several users over the same start-end
     * window and status.
     */
    List<UserTaskEstimatedAndConsumedDto> getUserTask(Collection<Integer> userId, String start, String end, String status);

    List<UserProjectConsumedDetailDto> getUserProjectConsumedList(int userId, String start, String end);

    List<ProjectEstimateDto> getProjectTaskConsumed(String projectId, String start, String end);

    List<UserEffortDto> getUserEffortDetail(Collection<Integer> userId, String start, String end,  String status);

    List<UserEffortDto> getUserProjectEffort(int userId, String start, String end);


    List<ZtProjectDTO> getProjectByName(String projectName, Integer parentId);

    List<ZtProjectDTO> getProjectChildrenByParent(List<Integer> projectIds, String status);

    List<ZtUser> getUserByDeptList(List<Integer> deptIdList, String status);

    List<ZtTask> getTaskByUser(String account, String status);

    List<ZtTask> getTaskByFinishUser(List<String> accountList, String startDate);

    List<ZtUser> getUserByAccount(List<String> accountList);

    List<ZtUserScoreDTO> getUserScoreList(Integer year, Integer month, String company);

    @Select("select id as all_sub_ids\n" +
            "from (select *\n" +
            "      from (select id, parent\n" +
            "            from zt_dept\n" +
            "            order by parent, id) org_query,\n" +
            "           (select @id := #{deptId}) initialisation\n" +
            "      where find_in_set(parent, @id) > 0\n" +
            "                AND @id := concat(@id, ',', id)) subquery;")
    List<Integer> getSubDeptIds(Integer deptId);

    List<ZtTaskProjectVO> queryTaskListByCondition(@Param("queryTaskReq") queryTaskReq queryTaskReq, @Param("accountList") Set<String> accountList);

    List<ZtEffort> queryTaskConsumed(List<Integer> taskIdList, String startDate, String endDate);

    /**
     * Takes the same request type as the task query but no account set.
     */
    List<ZtTaskProjectVO> queryBugListByCondition(@Param("queryTaskReq") queryTaskReq queryTaskReq);
}
