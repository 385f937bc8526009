/*
 * Finds the sub-projects linked to a parent project for a list of theme-map activity codes and
 * returns them either as maps with task panel data or as raw project records. For each activity
 * code, the theme map's project-detail definition is fetched. If that definition has a subProject
 * queryAction, PTM backlog items are read, the queryAction is run through ATDM on each item's
 * data, source IDs are pulled from the result by walking the dot-separated sourceIdField, and
 * projects are looked up in PTM by those IDs. Activities without a queryAction are sent together
 * in one PTM batch call in getSubProject and getSubProjectV2, and are skipped in
 * getSubProjectRecord. The V1 path works on projectId; the V2 paths work on projectCardId.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSubProjectResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityPageDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.sdk.meta.dto.request.SubProjectRequestDTO;
import com.drarenor.athena.atmc.project.model.SubProjectRequestV2DTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.service.TaskPanelHandleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubProjectQueryServiceImpl implements SubProjectQueryService {

    private static final Logger log = LoggerFactory.getLogger(SubProjectQueryServiceImpl.class);

    /**
     * Remote service clients used by this class: theme map for activity definitions, PTM for
     * backlog items and projects, ATDM for running query actions, and the task panel service for
     * route info.
     */
    @Autowired
    private PtmService ptmService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private AglieService aglieService;
    @Autowired
    private TaskPanelHandleService taskPanelHandleService;
    @Autowired
    private AtdmService atdmService;

    /**
     * Returns one map per sub-project with subProjectId, state and taskRouteInfo. Results found
     * through source IDs come first, in activity-code order, followed by the batch PTM results.
     * Duplicates are removed only within one activity, so a sub-project found by two activities
     * appears twice.
     */
    @Override
    public List<HashMap<String, Object>> getSubProject(AuthoredUser user, SubProjectRequestDTO subProjectRequest) {
        log.info("getSubProject:{}", JsonUtils.objectToString(subProjectRequest));
        // 根据任务code准备批量查询的信息, 不能直接取子项目
        List<PtmSubProjectResponseDTO> subProjects = new ArrayList<>();
        List<String> ptmActivityCodeList = new ArrayList<>();
        for (String tmActivityCode : subProjectRequest.getTmActivityCodes()) {
            TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(
                            subProjectRequest.getTmProjectCode(), tmActivityCode,
                            TmPageName.PROJECT_DETAIL_NAME.getValue());
            // A missing response, pages, subProject block or queryAction all send the activity to
            // the batch PTM call instead of the source-ID lookup.
            if (tmActivityResponseDTO == null ||
                    tmActivityResponseDTO.getPages() == null ||
                    tmActivityResponseDTO.getPages().getSubProject() == null ||
                    tmActivityResponseDTO.getPages().getSubProject().getQueryAction() == null) {

                ptmActivityCodeList.add(tmActivityCode);
                continue;
            }
            subProjects.addAll(getSubProjectBySourceIds(user, subProjectRequest.getProjectId(), tmActivityCode, tmActivityResponseDTO));
        }
        // 查询ptm批量接口
        if (CollectionUtils.isNotEmpty(ptmActivityCodeList)) {
            // emptyIfNull lets a null batch response count as no sub-projects.
            subProjects.addAll(CollectionUtils.emptyIfNull(
                    this.ptmService.getSubProject(subProjectRequest.getProjectId(), ptmActivityCodeList)));
        }
        List<HashMap<String, Object>> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(subProjects)) {
            return result;
        }
        for (PtmSubProjectResponseDTO subProject : subProjects) {
            // One task panel call is made per sub-project, keyed by its id, so the number of
            // remote calls grows with the result size.
            TaskPanelV2DTO taskPanelV2DTO = this.taskPanelHandleService.taskEnginePanelInfo(subProject.getId(), user);
            HashMap<String, Object> project = new HashMap<>();
            project.put("subProjectId", subProject.getId());
            project.put("state", subProject.getState());
            project.put("taskRouteInfo", taskPanelV2DTO);
            result.add(project);
        }
        return result;
    }

    /**
     * Resolves the sub-projects of one activity through source IDs, following the numbered steps
     * below, and returns them deduplicated by id.
     */
    private List<PtmSubProjectResponseDTO> getSubProjectBySourceIds(AuthoredUser user, Long projectId, String tmActivityCode,
                                                                    TmActivityResponseDTO tmActivityResponseDTO) {
        TmActivityPageDTO.SubProject subProject = tmActivityResponseDTO.getPages().getSubProject();
        // These checks cover the subProject definition: subProjectCode, sourceIdField and
        // queryAction must be set, and sourceIdField may have at most two dot-separated segments.
        // The messages are passed to BusinessException.create.
        if (StringUtils.isEmpty(subProject.getSubProjectCode())) {
            BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段subProjectCode", tmActivityCode));
        }
        if (StringUtils.isEmpty(subProject.getSourceIdField())) {
            BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段sourceIdField", tmActivityCode));
        }
        if (subProject.getQueryAction() == null) {
            BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段queryAction", tmActivityCode));
        }
        // The field path is split on literal dots, so "orders.id" becomes ["orders", "id"].
        String[] fields = subProject.getSourceIdField().split("\\.");
        if (fields.length > 2) {
            BusinessException.create(String.format("任务%s定义查找子项目时，字段sourceIdField最多支持2层结构", tmActivityCode));
        }
        List<PtmSubProjectResponseDTO> result = new ArrayList<>();
        // 1.根据主项目id + tmActivityCode获取主单据关联的信息
        List<PtmBacklogItemBO> ptmBacklogItemBOS = ptmService.getBacklogByProjectCardIdAndTaskCode(projectId,
                tmActivityCode);
        for (PtmBacklogItemBO ptmBacklogItemBO : ptmBacklogItemBOS) {
            // 2.调用ATDM查询采集数据，获取子单据sourceId
            if (ptmBacklogItemBO.getData() == null || ptmBacklogItemBO.getData().size() == 0) {
                continue;
            }
            // Items without data are skipped above. This request carries the queryAction, the
            // item's data as bpm data and its business unit.
            QueryDataByActionVO queryDataByActionVO = new QueryDataByActionVO();
            queryDataByActionVO.setTmAction(subProject.getQueryAction());
            queryDataByActionVO.setBpmData(ptmBacklogItemBO.getData());
            queryDataByActionVO.setBusinessUnit(ptmBacklogItemBO.getBusinessUnit());
            BaseResultDTO<JSONObject> queryData = atdmService.getDataByAction(queryDataByActionVO);
            List<String> allSourceIds = new ArrayList<>();
            // Source IDs are read only from a status-200 response that has a data key. Any other
            // response leaves allSourceIds empty, and nothing is queried for that item.
            if (queryData.getStatus() == 200
                    && queryData.getResponse() != null
                    && queryData.getResponse().containsKey("data")) {
                // 3.遍历获取到的子单据数据，获取sourceIds
                fields[0] = "data";
                // The first segment was just replaced with "data", so for "orders.id" the walk
                // reads response.data, then id within it. The change is written into the shared
                // fields array, but it is the same for every backlog item.
                getFieldValue(fields, queryData.getResponse(), allSourceIds);
            }
            if (allSourceIds.size() > 0) {
                // 4.根据sourceIds查询项目卡片
                HashMap<String, String> condition = new HashMap<>();
                // The condition map is reused: tenant and project definition code stay fixed, and
                // source_ids is overwritten for each ID, giving one PTM query per source ID.
                condition.put("tenant_id", user.getTenantId());
                condition.put("project_def_code", subProject.getSubProjectCode());
                for (String allSourceId : allSourceIds) {
                    condition.put("source_ids", allSourceId);
                    List<PtmProjectCardRecordDTO> projectCardRecordDTOS = ptmService.getProjectCardByCondition(condition);
                    // 5.获取子项目id和state
                    for (PtmProjectCardRecordDTO projectCardRecordDTO : projectCardRecordDTOS) {
                        PtmSubProjectResponseDTO project = new PtmSubProjectResponseDTO();
                        project.setId(projectCardRecordDTO.getId());
                        project.setState(projectCardRecordDTO.getState());
                        result.add(project);
                    }
                }
            }
        }
        // Cards found through different backlog items or source IDs can repeat, so they are
        // collapsed by id here.
        return distinctById(result);
    }

    /**
     * Collects into a TreeSet ordered by id, which keeps the first element for each id and drops
     * nulls and null ids. The output is sorted by ascending id; for example, ids [5, 3, 5] become
     * [3, 5].
     */
    private List<PtmSubProjectResponseDTO> distinctById(List<PtmSubProjectResponseDTO> result) {
        return result.stream().filter(Objects::nonNull)
                .filter(ele -> Objects.nonNull((ele).getId()))
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PtmSubProjectResponseDTO::getId))),
                        ArrayList::new));
    }

    /**
     * 根据fields获取子单据sourceId
     */
    private void getFieldValue(String[] fields, JSONObject data, List<String> allSourceIds) {
        // Walks fields one segment per level. An array or object at a non-final segment recurses
        // with the remaining segments, and a value at the final segment is added as a string. For
        // example, fields ["data","id"] on {"data":[{"id":"A"},{"id":"B"},{"id":"A"}]} yields
        // ["A","B"].
        for (int i = 0; i < fields.length; i++) {
            if (data == null) {
                break;
            }
            // A null level or a missing key ends the walk at this level without adding anything.
            if (!data.containsKey(fields[i])) {
                break;
            }
            if (data.get(fields[i]) instanceof JSONArray) {
                // An array at the last segment is not a scalar ID, so nothing is added from it.
                if (i == fields.length - 1) {
                    return;
                }
                JSONArray jsonArray = data.getJSONArray(fields[i]);
                String[] subFields =
                        Arrays.stream(ArrayUtils.subarray(fields, i + 1, fields.length)).map(Object::toString)
                                .collect(Collectors.toList()).toArray(new String[0]);
                for (Object o : jsonArray) {
                    // Each array element is cast to JSONObject and walked with the remaining
                    // segments, collecting into the same list.
                    getFieldValue(subFields, (JSONObject) o, allSourceIds);
                }
            } else if (data.get(fields[i]) instanceof JSONObject) {
                // An object at the last segment is likewise not taken as an ID.
                if (i == fields.length - 1) {
                    return;
                }
                JSONObject subData = data.getJSONObject(fields[i]);
                String[] subFields =
                        Arrays.stream(ArrayUtils.subarray(fields, i + 1, fields.length)).map(Object::toString)
                                .collect(Collectors.toList()).toArray(new String[0]);
                getFieldValue(subFields, subData, allSourceIds);
            }
            if (i == fields.length - 1) {
                // getString turns numeric IDs into text, and the contains check keeps the list
                // free of duplicates, though at linear cost per value.
                String value = data.getString(fields[i]);
                if (!allSourceIds.contains(value)) {
                    allSourceIds.add(value);
                }
            }
        }
    }


    /**
     * Returns the raw PTM project records for activities that define a queryAction. Activities
     * without one add nothing, and records are not deduplicated, either within an activity or
     * across activities.
     */
    @Override
    public List<PtmProjectRecordBO> getSubProjectRecord(AuthoredUser user, SubProjectRequestV2DTO subProjectRequest) {
        log.info("getSubProjectRecord:{}", JsonUtils.objectToString(subProjectRequest));
        // 只处理定义了queryAction的任务，按sourceIds查询子项目
        List<PtmProjectRecordBO> resultList = new ArrayList<>();
        for (String tmActivityCode : subProjectRequest.getTmActivityCodes()) {
            TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(
                    subProjectRequest.getTmProjectCode(), tmActivityCode, TmPageName.PROJECT_DETAIL_NAME.getValue());
            if (tmActivityResponseDTO == null ||
                    tmActivityResponseDTO.getPages() == null ||
                    tmActivityResponseDTO.getPages().getSubProject() == null ||
                    tmActivityResponseDTO.getPages().getSubProject().getQueryAction() == null) {
                continue;
            }
            List<PtmProjectRecordBO> projectRecordV2BySourceIds =
                    getProjectRecordV2BySourceIds(user, subProjectRequest.getProjectCardId(), tmActivityCode, tmActivityResponseDTO);
            resultList.addAll(projectRecordV2BySourceIds);
        }
        return resultList;
    }


    /**
     * Same flow as getSubProject but keyed by projectCardId. Each map has projectCardId, projectId
     * (the sub-project id), state, tmTaskId and taskRouteInfo.
     */
    @Override
    public List<HashMap<String, Object>> getSubProjectV2(AuthoredUser user, SubProjectRequestV2DTO subProjectRequest) {
        log.info("getSubProjectV2:{}", JsonUtils.objectToString(subProjectRequest));
        // 根据任务code准备批量查询的信息, 不能直接取子项目
        List<PtmSubProjectResponseDTO> subProjects = new ArrayList<>();
        List<String> ptmActivityCodeList = new ArrayList<>();
        for (String tmActivityCode : subProjectRequest.getTmActivityCodes()) {
            TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(
                    subProjectRequest.getTmProjectCode(), tmActivityCode, TmPageName.PROJECT_DETAIL_NAME.getValue());
            if (tmActivityResponseDTO == null ||
                    tmActivityResponseDTO.getPages() == null ||
                    tmActivityResponseDTO.getPages().getSubProject() == null ||
                    tmActivityResponseDTO.getPages().getSubProject().getQueryAction() == null) {

                // As in getSubProject, activities without a usable queryAction go to the batch
                // call, here the V2 PTM endpoint.
                ptmActivityCodeList.add(tmActivityCode);
                continue;
            }
            subProjects.addAll(getSubProjectV2BySourceIds(
                    user, subProjectRequest.getProjectCardId(), tmActivityCode, tmActivityResponseDTO));
        }
        // 查询ptm批量接口
        if (CollectionUtils.isNotEmpty(ptmActivityCodeList)) {
            subProjects.addAll(CollectionUtils.emptyIfNull(
                    this.ptmService.getSubProjectV2(subProjectRequest.getProjectCardId(), ptmActivityCodeList)));
        }
        List<HashMap<String, Object>> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(subProjects)) {
            return result;
        }
        for (PtmSubProjectResponseDTO subProject : subProjects) {
            TaskPanelV2DTO taskPanelV2DTO = this.taskPanelHandleService.taskEnginePanelInfo(subProject.getId(), user);
            HashMap<String, Object> project = new HashMap<>();
            project.put("projectCardId", subProject.getProjectCardId());
            project.put("projectId", subProject.getId());
            project.put("state", subProject.getState());
            // tmTaskId is copied out of the panel's task so callers can read it without unpacking
            // taskRouteInfo.
            project.put("tmTaskId", taskPanelV2DTO.getTask().getTmTaskId());
            project.put("taskRouteInfo", taskPanelV2DTO);
            result.add(project);
        }
        return result;
    }


    /**
     * Same source-ID steps as getSubProjectBySourceIds, but it queries PTM projects by
     * projectCardId and returns whole PtmProjectRecordBO records. The result is not deduplicated,
     * so a record matched by several source IDs repeats.
     */
    private List<PtmProjectRecordBO> getProjectRecordV2BySourceIds(AuthoredUser user, Long projectCardId, String tmActivityCode,
                                                                    TmActivityResponseDTO tmActivityResponseDTO) {
        TmActivityPageDTO.SubProject subProject = tmActivityResponseDTO.getPages().getSubProject();
        if (StringUtils.isEmpty(subProject.getSubProjectCode())) {
            BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段subProjectCode", tmActivityCode));
        }
        if (StringUtils.isEmpty(subProject.getSourceIdField())) {
            BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段sourceIdField", tmActivityCode));
        }
        if (subProject.getQueryAction() == null) {
            BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段queryAction", tmActivityCode));
        }
        // Each segment of sourceIdField maps to one nesting level in the walk done by
        // getFieldValue.
        String[] fields = subProject.getSourceIdField().split("\\.");
        if (fields.length > 2) {
            BusinessException.create(String.format("任务%s定义查找子项目时，字段sourceIdField最多支持2层结构", tmActivityCode));
        }
        List<PtmProjectRecordBO> result = new ArrayList<>();
        // 1.根据主项目id + tmActivityCode获取主单据关联的信息
        List<PtmBacklogItemBO> ptmBacklogItemBOS = ptmService.getBacklogByProjectCardIdAndTaskCode(projectCardId, tmActivityCode);
        for (PtmBacklogItemBO ptmBacklogItemBO : ptmBacklogItemBOS) {
            // 2.调用ATDM查询采集数据，获取子单据sourceId
            if (ptmBacklogItemBO.getData() == null || ptmBacklogItemBO.getData().size() == 0) {
                continue;
            }
            QueryDataByActionVO queryDataByActionVO = new QueryDataByActionVO();
            queryDataByActionVO.setTmAction(subProject.getQueryAction());
            queryDataByActionVO.setBpmData(ptmBacklogItemBO.getData());
            queryDataByActionVO.setBusinessUnit(ptmBacklogItemBO.getBusinessUnit());
            BaseResultDTO<JSONObject> queryData = atdmService.getDataByAction(queryDataByActionVO);
            List<String> allSourceIds = new ArrayList<>();
            if (queryData.getStatus() == 200
                    && queryData.getResponse() != null
                    && queryData.getResponse().containsKey("data")) {
                // 3.遍历获取到的子单据数据，获取sourceIds
                fields[0] = "data";
                getFieldValue(fields, queryData.getResponse(), allSourceIds);
            }
            if (allSourceIds.size() > 0) {
                // 4.根据sourceIds查询项目卡片
                HashMap<String, String> condition = new HashMap<>();
                condition.put("tenant_id", user.getTenantId());
                condition.put("project_def_code", subProject.getSubProjectCode());
                for (String allSourceId : allSourceIds) {
                    // source_ids is overwritten on each iteration, so each PTM call matches a
                    // single source ID.
                    condition.put("source_ids", allSourceId);
                    List<PtmProjectRecordBO> projectRecordDTOS = ptmService.getProjectByCondition(condition);
                    // Empty query results are skipped, so only matched records are added.
                    if (CollectionUtils.isNotEmpty(projectRecordDTOS)) {
                        result.addAll(projectRecordDTOS);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Narrows each project record to id, projectCardId and state, then removes repeats with
     * distinctById, so getSubProjectV2 gets one entry per sub-project id for each activity.
     */
    private List<PtmSubProjectResponseDTO> getSubProjectV2BySourceIds(AuthoredUser user, Long projectCardId, String tmActivityCode,
                                                                    TmActivityResponseDTO tmActivityResponseDTO) {
        List<PtmSubProjectResponseDTO> result = new ArrayList<>();
        List<PtmProjectRecordBO> projectRecordDTOS = this.getProjectRecordV2BySourceIds(user, projectCardId, tmActivityCode, tmActivityResponseDTO);
        // 获取子项目id和state
        for (PtmProjectRecordBO projectRecordDTO : projectRecordDTOS) {
            PtmSubProjectResponseDTO project = new PtmSubProjectResponseDTO();
            project.setId(projectRecordDTO.getId());
            project.setProjectCardId(projectRecordDTO.getProjectCardId());
            project.setState(projectRecordDTO.getState());
            result.add(project);
        }
        return distinctById(result);
    }
}
