/*
 * Declares board endpoints over project data, all marked AllowAnonymous. They cover hierarchy
 * lookups (program to project to sprint, and program to product to module), story paging by
 * project or product, demand-completion status, and Excel endpoints that return void. They also
 * cover flat list queries by dept, user, program, project and sprint, and task lists filtered by a
 * queryTaskReq body. The mapping paths carry no leading slash, unlike the other services in this
 * package, and getProgram is the only GET mapping.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.dtdapp.pojo.dto.ztkanban.queryTaskReq;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProduct;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProject;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.DemandVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.PageVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtDeptVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtModuleLevelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectLevelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtStoryVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskRespVO;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@DWRestfulService
public interface IZtKanBanService extends DWService {

    @DWRequestMapping(path = "board/project/getProgram", method = DWRequestMethod.GET)
    @AllowAnonymous
    List<ZtProjectLevelVO> getProgram();

   /**
    * Each String id parameter is declared with required = false, so Spring binds a missing
    * parameter as null, and implementations must accept that case.
    */
   @DWRequestMapping(path = "board/project/getProjectByProgram", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtProject> getProjectByProgram(@RequestParam(required = false) String programId);

    /**
     * Takes only programId despite its name, and returns a PageVO rather than a List.
     */
    @DWRequestMapping(path = "board/project/getProjectByProgramAndProject", method = DWRequestMethod.POST)
    @AllowAnonymous
    PageVO<ZtProjectVO> getProjectByProgramAndProject(@RequestParam(required = false) String programId);

    @DWRequestMapping(path = "board/story/getSprintByProject", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtProject> getSprintByProject(@RequestParam(required = false) String projectId);

    /**
     * The method name getStoryByProjectOrSprint differs from the path's getStoryByProject, so
     * search for both when tracing this endpoint.
     */
    @DWRequestMapping(path = "board/story/getStoryByProject", method = DWRequestMethod.POST)
    @AllowAnonymous
    PageVO<ZtStoryVO> getStoryByProjectOrSprint(@RequestParam(required = false) String projectId);

    @DWRequestMapping(path = "board/product/getProductByProgram", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtProduct> getProductByProgram(@RequestParam(required = false) String programId);

    @DWRequestMapping(path = "board/product/getModuleByProduct", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtModuleLevelVO> getModuleByProduct(@RequestParam(required = false) String productId);

    @DWRequestMapping(path = "board/story/getStoryByProduct", method = DWRequestMethod.POST)
    @AllowAnonymous
    PageVO<ZtStoryVO> getStoryByProduct(@RequestParam(required = false) String productId);

    /**
     * A Map argument under Spring's RequestParam collects all request parameters, so every
     * parameter arrives here as a string entry. The return type is void, so nothing comes back
     * through the return value.
     */
    @DWRequestMapping(path = "board/project/getProjectToExcel", method = DWRequestMethod.POST)
    @AllowAnonymous
    void getProjectToExcel(@RequestParam(required = false) Map<String, String> requestParamMap);

    @DWRequestMapping(path = "board/story/getStoryByProjectToExcel", method = DWRequestMethod.POST)
    @AllowAnonymous
    void getStoryByProjectToExcel(@RequestParam(required = false) String projectId);

    @DWRequestMapping(path = "board/story/getStoryByProductToExcel", method = DWRequestMethod.POST)
    @AllowAnonymous
    void getStoryByProductToExcel(@RequestParam(required = false) String productId);

    @DWRequestMapping(path = "board/story/getProjectDemandCompleteStatus", method = DWRequestMethod.POST)
    @AllowAnonymous
    DemandVO getProjectDemandCompleteStatus(@RequestParam(required = false) String projectId);

    @DWRequestMapping(path = "board/story/getProductDemandCompleteStatus", method = DWRequestMethod.POST)
    @AllowAnonymous
    DemandVO getProductDemandCompleteStatus(@RequestParam(required = false) String productId);


    /**
     * The flat list queries from here on take Integer ids rather than String; an absent id binds
     * to null, not zero.
     */
    @DWRequestMapping(path = "board/dept/queryDeptList", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtDeptVO> queryDeptList(@RequestParam(required = false) Integer deptId);


    @DWRequestMapping(path = "board/user/queryUserList", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtUser> queryUserList(@RequestParam(required = false) Integer userId);

    /**
     * Returns the same ZtProjectLevelVO type as queryProjectList and querySprintList, so program,
     * project and sprint entries share one shape.
     */
    @DWRequestMapping(path = "board/program/queryProgramList", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtProjectLevelVO> queryProgramList(@RequestParam(required = false) Integer programId);

    @DWRequestMapping(path = "board/project/queryProjectList", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtProjectLevelVO> queryProjectList(@RequestParam(required = false) Integer projectId);

    @DWRequestMapping(path = "board/sprint/querySprintList", method = DWRequestMethod.POST)
    @AllowAnonymous
    List<ZtProjectLevelVO> querySprintList(@RequestParam(required = false) Integer sprintId);

    /**
     * The two task queries bind the request body to queryTaskReq, a type whose name starts in
     * lowercase, and both return ZtTaskRespVO. Only the path tells by-dept from by-project.
     */
    @DWRequestMapping(path = "board/task/queryTaskListByDept", method = DWRequestMethod.POST)
    @AllowAnonymous
    ZtTaskRespVO queryTaskListByDept(@RequestBody queryTaskReq queryReq);

    @DWRequestMapping(path = "board/task/queryTaskListByProject", method = DWRequestMethod.POST)
    @AllowAnonymous
    ZtTaskRespVO queryTaskListByProject(@RequestBody queryTaskReq queryReq);
}
