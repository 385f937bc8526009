/*
 * Declares the REST contract for project and user queries: each method is an anonymous-access GET
 * endpoint under a "project/" path whose query parameters bind to the method arguments. The
 * results are value objects or entities about project teams, estimated and consumed amounts per
 * user, milestones, descendant programs, users by department, and user scores with their related
 * tasks. Date ranges travel as plain strings, so parsing them is left to the implementing class.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtProjectDTO;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtTask;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.DateToProjectConsumedVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ProjectTeamDetailVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ProjectWithTeamInfoVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.UserEstimateAndConsumedVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.UserProjectConsumedVo;
import com.drarenor.athena.dtdapp.pojo.vo.zentaoplus.ZtUserScoreVO;

import java.util.Collection;
import java.util.List;

import org.springframework.web.bind.annotation.RequestParam;

/**
 * Because RequestParam defaults to required, every parameter below must be present in the query
 * string unless it is marked required = false.
 */
@DWRestfulService
public interface IZtPlusProjectService extends DWService {


    /**
     * The account is required, while projectName and status are optional filters that reach the
     * implementation as null when they are omitted.
     */
    @DWRequestMapping(path = "project/projectWithTeamInfo", method = DWRequestMethod.GET)
    @AllowAnonymous
    Collection<ProjectWithTeamInfoVo> getProjectWithTeamInfoList(@RequestParam String account,
                                                                 @RequestParam(required = false) String projectName,
                                                                 @RequestParam(required = false) String status);


    /**
     * projectId is a primitive int, so a missing or non-numeric value fails binding instead of
     * arriving as null; startDate and endDate are unparsed strings.
     */
    @DWRequestMapping(path = "project/projectTeamDetail", method = DWRequestMethod.GET)
    @AllowAnonymous
    Collection<ProjectTeamDetailVo> getProjectTeamDetailList(@RequestParam int projectId,
                                                             @RequestParam(required = false) String account,
                                                             @RequestParam String startDate,
                                                             @RequestParam String endDate);


    /**
     * Same parameter contract as the team-detail endpoint: a required project id, an optional
     * account and required start and end date strings.
     */
    @DWRequestMapping(path = "project/userEstimateAndConsumed", method = DWRequestMethod.GET)
    @AllowAnonymous
    Collection<UserEstimateAndConsumedVo> getUserEstimateAndConsumedList(@RequestParam int projectId,
                                                                         @RequestParam(required = false) String account,
                                                                         @RequestParam String startDate,
                                                                         @RequestParam String endDate);


    /**
     * Keyed by a numeric userId rather than by account, unlike the endpoint below; both date
     * bounds are required.
     */
    @DWRequestMapping(path = "project/userProjectConsumed", method = DWRequestMethod.GET)
    @AllowAnonymous
    Collection<UserProjectConsumedVo> getUserProjectConsumedList(@RequestParam int userId,
                                                                 @RequestParam String startDate,
                                                                 @RequestParam String endDate);

    /**
     * Returns an ordered List rather than a Collection, and account, startDate and endDate are all
     * required.
     */
    @DWRequestMapping(path = "project/getDateToProjectConsumed", method = DWRequestMethod.GET)
    @AllowAnonymous
    List<DateToProjectConsumedVo> getDateToProjectConsumedVoList(@RequestParam String account, @RequestParam String startDate, @RequestParam String endDate);

    /**
     * 根据项目名称查询里程碑
     * @param name  项目名称
     * @param projectId 项目id
     */
    @DWRequestMapping(path = "project/getMilestone", method = DWRequestMethod.GET)
    @AllowAnonymous
    List<ZtProjectDTO> getMilestoneByName(@RequestParam String name , @RequestParam Integer projectId );

    /**
     * 根据项目id查询它子孙类项目
     * @param parentId
     */
    @DWRequestMapping(path = "project/getProgramByParentId", method = DWRequestMethod.GET)
    @AllowAnonymous
    List<ZtProjectDTO> getProgramByParentId(@RequestParam Integer parentId );

    /**
     * 根据部门查询人员
     * @param parentId
     * @param account
     */
    @DWRequestMapping(path = "project/getUserByDept", method = DWRequestMethod.GET)
    @AllowAnonymous
    List<ZtUser> getUserByDept(@RequestParam Integer parentId, @RequestParam String account );

    /**
     * 查询人员评分
     * @param year
     * @param month
     * @param company
     */
    @DWRequestMapping(path = "project/getUserScore", method = DWRequestMethod.GET)
    @AllowAnonymous
    List<ZtUserScoreVO> getUserScore(@RequestParam Integer year, @RequestParam Integer month, @RequestParam String company);

    /**
     * 查询人员评分相关任务
     * @param account
     * @param lastDate
     */
    @DWRequestMapping(path = "project/getUserScoreTask", method = DWRequestMethod.GET)
    @AllowAnonymous
    List<ZtTask> getUserScoreTask(@RequestParam String account, @RequestParam String lastDate);
}
