/*
 * Builds report query pages and runs project-style task queries for reports. The page builders
 * take a report template page from the AglieService and report metadata from ThemeMapService, then
 * fill the template's pageData through ReportUtils.resolveParamsMapping with task, project,
 * process (bpm) and business data; the task, project and row lookups go through protected methods
 * that return empty collections in this class. The task queries validate a QueryTaskRequestDTO and
 * turn it into a parameter map, resolving business keys to work-item ids in batches, then pass it
 * to queryByParam. They then optionally attach approval steps, attach business keys to each row,
 * and convert the rows to QueryTaskResponseDTO with a JSON round trip. The grape export path
 * renders each report info through navigateReportdata, pulls Excel parameters from every rendered
 * page, and asks the AglieService for Excel entries, keeping one entry per unique id.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.approval.model.ProcessInstanceDTO;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.service.BpmApprovalService;
import com.drarenor.athena.atmc.backlog.impl.BacklogAbstractService;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskPatternEnum;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.domain.report.ExcelParamsDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.ptm.service.PtmReportService;
import com.drarenor.athena.atmc.report.entity.NavigateGrapeReportDataDTO;
import com.drarenor.athena.atmc.report.entity.NavigateReportDataDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskRequestDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;
import com.drarenor.athena.atmc.report.toolkit.ReportUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name reportParentServiceImpl. The protected lookup methods below
 * return empty maps or lists in this class and are the points a subclass can override; the page
 * and query flows read fixed keys from whatever they return.
 */
@Service("reportParentServiceImpl")
public class ReportParentServiceImpl implements ReportService {

    private static final Logger log= LoggerFactory.getLogger(ReportParentServiceImpl.class);
    /**
     * Type codes accepted by resolveReportQueryPageData. The same values go to
     * ThemeMapService.getReportDetail as its type argument: 1 for project reports and 2 for task
     * reports.
     */
    private static final int TYPE_PROJECT =1;
    private static final int TYPE_TASK =2;

    /**
     * Report type value of a multi-select report; for it, both page builders add a query_condition
     * list to pageData before parameter mapping.
     */
    private static final String REPORT_TYPE_TBB = "TBB";
    /**
     * Target schema of the mappings gathered into the multi-select list, and also the pageData key
     * under which that list is stored.
     */
    private static final String QUERY_CONDITION = "query_condition";

    /**
     * Source of report metadata, report-related activities and the task codes belonging to an app
     * code.
     */
    @Resource
    private ThemeMapService themeMapService;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;

    /**
     * Supplies report template pages and task page data. Declared with the same type as
     * aglieService below, which is used only for the Excel lookup.
     */
    @Autowired
    private AglieService uiBotService;

    /**
     * Used only by selectWorkitemByReportCode to find work items by activity id.
     */
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogAbstractService backlogHandleService;

    /**
     * Used by getApproval to fetch approval and sign-off steps for one process instance.
     */
    @Autowired
    private BpmApprovalService bpmApprovalService;

    /**
     * Resolves business keys to task ids, and task ids back to business keys, for the task
     * queries.
     */
    @Autowired
    private  BkTaskActivityService bkTaskActivityService;

    @Autowired
    private PtmReportService ptmReportService;

    /**
     * Supplies the localized message when navigateReportdata receives no row data.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * Queried once per grape export with the collected Excel parameters.
     */
    @Autowired
    private AglieService aglieService;

    /**
     * Dispatches on type. With 1, taskId is treated as a project id and a project page is built.
     * With 2, it is treated as a work-item id and a task page is built. Any other value yields an
     * empty map.
     */
    @Override
    public Map resolveReportQueryPageData(AuthoredUser authoredUser,Long taskId, Integer type, String reportCode){
        if(TYPE_PROJECT == type){
            return resolveProjectReportQueryPageData(authoredUser,taskId, reportCode);
        }
        else if(TYPE_TASK == type){
            return resolveTaskReportQueryPageData(authoredUser,taskId, reportCode);
        }
        else{
            // Collections.emptyMap is immutable, so callers must not add entries to the result in
            // this case.
            return Collections.emptyMap();
        }
    }

    /**
     * 解析多选报表查询条件页面数据
     * @param authoredUser
     * @param relativeReportConditionReqDTO
     * @return
     */
    @Override
    public Map resolveRelativeReportQueryPageData(AuthoredUser authoredUser, RelativeReportConditionReqDTO relativeReportConditionReqDTO){
        // 1. 取报表页面配置数据进行组装
        Map reportTemplatePage = uiBotService.getReportTemplatePage(relativeReportConditionReqDTO.getCode());
        // Only the three template keys are copied into a new map. The nested values are the same
        // objects that reportTemplatePage holds, so the overrides below change them in place.
        Map result = new HashMap();
        result.put("actions", reportTemplatePage.get("actions"));
        result.put("executeContext", reportTemplatePage.get("executeContext"));
        result.put("pageData", reportTemplatePage.get("pageData"));

        // Each params key names a pageData entry, and its value is a list whose first map holds
        // the override values.
        Map<Object,Object> params = relativeReportConditionReqDTO.getParams();
        // 2. 使用指定的查询参数进行组装覆盖
        if(MapUtils.isNotEmpty(params)){
            // A matching pageData value must be a list with at least one element, because only its
            // first map is overwritten.
            Map<Object,Object> pageData = (Map) result.get("pageData");
            // 遍历参数列表
            for(Map.Entry<Object, Object> entry : params.entrySet()){
                // Parameter keys that are not already in pageData are ignored. Params can
                // therefore change existing entries but never add new top-level ones.
                if(pageData.containsKey(entry.getKey())){
                    List<Map<Object,Object>> paramValueList = (List<Map<Object,Object>>) entry.getValue();
                    // Only the first map of the parameter list is used. An empty list or an empty
                    // first map leaves the page value as it is.
                    if(CollectionUtils.isNotEmpty(paramValueList) && MapUtils.isNotEmpty(paramValueList.get(0))){
                        Map<Object,Object> paramValue = paramValueList.get(0);
                        List<Map<Object,Object>> pageValueList = (List<Map<Object,Object>>) pageData.get(entry.getKey());
                        Map<Object,Object> pageValue = pageValueList.get(0);
                        // 遍历覆盖
                        for(Map.Entry<Object, Object> paramEntry : paramValue.entrySet()){
                            // Null values are skipped, so a caller can send a partial map. For
                            // example, params {a:[{x:1,y:null}]} applied to pageData
                            // {a:[{x:1,y:5}]} with x=0 before gives {a:[{x:1,y:5}]}: x is replaced
                            // and y is kept.
                            if(null != paramEntry.getValue()){
                                pageValue.put(paramEntry.getKey(),paramEntry.getValue());
                            }
                        }
                        // 替换业务单元值
                        if(MapUtils.isNotEmpty(relativeReportConditionReqDTO.getBusinessUnit())){
                            // Business unit entries are merged into the same first map after the
                            // overrides, so on a key clash the business unit value wins.
                            pageValue.putAll(relativeReportConditionReqDTO.getBusinessUnit());
                        }
                    }
                }
            }
        }
        // 3. 替换多选表单中的业务单元
        if(MapUtils.isNotEmpty(relativeReportConditionReqDTO.getBusinessUnit())){
            // 遍历替换动作中的业务单元
            List<Map<Object,Object>> actions = (List<Map<Object,Object>>) result.get("actions");
            // actions may be missing or empty. Each action's executeContext receives the whole
            // business unit map under businessUnit, but only if that context already has entries.
            if(CollectionUtils.isNotEmpty(actions)){
                for(Map<Object,Object> action: actions){
                    Map<Object,Object> actionExecuteCtx = (Map<Object,Object>) action.get("executeContext");
                    if(MapUtils.isNotEmpty(actionExecuteCtx)){
                        actionExecuteCtx.put("businessUnit", relativeReportConditionReqDTO.getBusinessUnit());
                    }
                }
            }
            // 上下文替换业务单元
            Map<Object,Object> executeCtx = (Map<Object,Object>) result.get("executeContext");
            // The top-level executeContext is updated the same way, and only if it is non-empty.
            if(MapUtils.isNotEmpty(executeCtx)){
                executeCtx.put("businessUnit", relativeReportConditionReqDTO.getBusinessUnit());
            }
        }

        return result;
    }

    /**
     * 解析任务报表查询页面数据
     * @param authoredUser
     * @param taskId
     * @param reportCode
     * @return
     */
    private Map resolveTaskReportQueryPageData(AuthoredUser authoredUser, Long taskId, String reportCode){
        // 1.获取任务详情
        Map taskDetail = getTaskDetailByWorkItemId(taskId);
        // An empty task detail ends the build with an empty map. With the lookup as defined in
        // this class, which returns an empty map, the build stops here.
        if(MapUtils.isEmpty(taskDetail)){return Collections.emptyMap();}
        // 2. 根据tmACtivityId和报表类型查报表配置信息
        String tmActivityId = String.valueOf(taskDetail.get("tmActivityId"));

        // 2.获取任务报表元数据
        TmReportDTO reportDTO = themeMapService.getReportDetail(tmActivityId, TYPE_TASK, reportCode);
        // Report metadata is looked up by the task's tmActivityId, type 2 and the requested code.
        // When none is found, the result is an empty map.
        if(null == reportDTO){return Collections.emptyMap();}
        // 3.获取报表页面配置数据
        Map reportTemplatePage = uiBotService.getReportTemplatePage(reportDTO.getReportCode());

        // 4.对页面配置数据进行参数替换
        Map result =  new HashMap();
        // The same three-key result shape as the project and relative builders; pageData is set on
        // each return path below.
        result.put("actions", reportTemplatePage.get("actions"));
        result.put("executeContext", reportTemplatePage.get("executeContext"));
        // This is the template's own pageData map, so the query_condition entry added below is
        // written into it.
        Map reportPageData = (Map)reportTemplatePage.get("pageData");
        // With no parameter mappings there is nothing to substitute, and the template pageData is
        // returned unchanged.
        if(null == reportDTO.getParamsMapping() || reportDTO.getParamsMapping().isEmpty()){
            result.put("pageData", reportPageData);
            return result;
        }

        // 4.1 任务报表类型为多选报表时pageData需取参数schema作为key
        if(reportDTO.getReportType() != null && reportDTO.getReportType().equals(REPORT_TYPE_TBB)){
            // Each mapping whose targetSchema is query_condition adds one single-entry map
            // {name:null}. For example, mappings named a and b give query_condition
            // [{a:null},{b:null}], which replaces any existing query_condition value.
            List<Object> queryCondition = new ArrayList<>();
            reportDTO.getParamsMapping().stream().filter(s -> StringUtils.equals(s.getTargetSchema(),QUERY_CONDITION)).forEach(s -> {
                Map<String, Object> map = new HashMap<>();
                map.put(s.getName(),null);
                queryCondition.add(map);
            });
            reportPageData.put(QUERY_CONDITION,queryCondition);
        }

        // 4.2 查询项目信息替换参数
        Map projectDetail = getProjectDetailByWorkItemId(taskDetail, reportDTO);
        // bpmData is taken out of the project detail so that resolveParamsMapping receives it as a
        // separate source rather than as a project field.
        Map bpmData = (Map)projectDetail.remove("bpmData");

        // 4.3 查询业务数据替换参数
        Map taskBizData = getTaskBusinessData(taskDetail, reportDTO);

        // 4.4 使用参数映射进行参数替换
        Map reportPageDataWithParams = ReportUtils.resolveParamsMapping(reportPageData, reportDTO.getParamsMapping(), taskDetail, projectDetail, bpmData, taskBizData);
        // The mappings were resolved against task detail, project detail, bpm data and business
        // data, passed in that order after the template pageData and the mapping list.
        result.put("pageData",reportPageDataWithParams);

        return result;
    }

    /**
     * 获取指定任务业务数据
     * @param taskDetail
     * @param reportDTO
     * @return
     */
    private Map getTaskBusinessData(Map taskDetail, TmReportDTO reportDTO){
        // 4.3 查询业务数据替换参数
        if(ReportUtils.needGetBusinessData(reportDTO.getParamsMapping())){
            // Task page data is fetched only when ReportUtils.needGetBusinessData reports that the
            // mappings need it; otherwise an immutable empty map is returned.
            String tmTaskId = String.valueOf(taskDetail.get("tmTaskId"));
            String tmActivityId = String.valueOf(taskDetail.get("tmActivityId"));
            // The id entry must be a Long or null; the cast fails for any other numeric type, such
            // as Integer.
            Long workItemId = (Long)taskDetail.get("id");
            return uiBotService.getTaskPageData(tmTaskId, tmActivityId, workItemId);
        }
        else{
            return Collections.emptyMap();
        }
    }

    /**
     * 根据任务ID和主题图参数信息获取任务所属项目详情
     * @param taskDetail
     * @param reportDTO 主题图信息
     * @return
     */
    protected  Map getProjectDetailByWorkItemId(Map taskDetail, TmReportDTO reportDTO){
        // Project detail lookup for the task page. Here it returns an immutable empty map, so
        // project fields contribute nothing and bpmData comes out as null.
        return Collections.emptyMap();
    }

    /**
     * 获取任务详情
     * @param workItemId
     * @return
     */
    protected Map getTaskDetailByWorkItemId(Long workItemId){
        // Task detail lookup. Callers read tmActivityId, tmTaskId and id from the result; here it
        // is empty.
        return new HashMap();
    }

    /**
     * Project lookup used by navigateReportdata, which calls remove("bpmData") on the result. An
     * override must therefore return a map that supports removal.
     */
    protected Map getProjectByWorkItemId(Long workitemId) {
        return new HashMap();
    }

    /**
     * 解析项目报表查询页面数据
     * @param authoredUser
     * @param projectId
     * @param reportCode
     * @return
     */
    private Map resolveProjectReportQueryPageData(AuthoredUser authoredUser, Long projectId, String reportCode){
        // 1.获取项目详情
        Map projectDetail = getProjectDetailByProjectId(projectId);
        // A missing tmTaskId becomes the text "null" through String.valueOf, and that text is
        // still passed to getReportDetail.
        String tmTaskId = String.valueOf(projectDetail.get("tmTaskId"));
        // Project reports are found by the project's tmTaskId with type 1, whereas task reports
        // are keyed by tmActivityId.
        TmReportDTO reportDTO = themeMapService.getReportDetail(tmTaskId, TYPE_PROJECT, reportCode);
        if(null == reportDTO){return Collections.emptyMap();}

        // 2.获取报表页面配置数据
        Map reportTemplatePage = uiBotService.getReportTemplatePage(reportDTO.getReportCode());

        // 3.进行参数替换
        Map result = new HashMap();
        result.put("actions", reportTemplatePage.get("actions"));
        result.put("executeContext", reportTemplatePage.get("executeContext"));
        Map reportPageData = (Map)reportTemplatePage.get("pageData");
        if(null == reportDTO.getParamsMapping() || reportDTO.getParamsMapping().isEmpty()){
            // Without mappings, this path returns the template pageData as is, inside the same
            // actions/executeContext/pageData wrapper used below.
            result.put("pageData",reportPageData);
            return result;
        }

        // 3.1 项目报表类型为多选报表时pageData需取参数schema作为key
        if(reportDTO.getReportType() != null && reportDTO.getReportType().equals(REPORT_TYPE_TBB)){
            // Same query_condition preparation as on the task page, applied to the template's
            // pageData.
            List<Object> queryCondition = new ArrayList<>();
            reportDTO.getParamsMapping().stream().filter(s -> StringUtils.equals(s.getTargetSchema(),QUERY_CONDITION)).forEach(s -> {
                Map<String, Object> map = new HashMap<>();
                map.put(s.getName(),null);
                queryCondition.add(map);
            });
            reportPageData.put(QUERY_CONDITION,queryCondition);
        }

        // Only project detail is supplied as a source. Task, bpm and business data are passed as
        // null, so mappings that read them get no values on this path.
        Map reportPageDataWithParams = ReportUtils.resolveParamsMapping(reportPageData, reportDTO.getParamsMapping(), null, projectDetail, null, null);
        result.put("pageData",reportPageDataWithParams);
        return result;

    }

    /**
     * 获取项目详情
     * @param projectId
     * @return
     */
    protected Map getProjectDetailByProjectId(Long projectId){
        // Project detail lookup keyed by project id; here it returns an empty mutable map.
        return new HashMap();
    }

    /**
     * 查询指定的报表所关联的工作项
     * @param user
     * @param reportCode
     * @param type
     * @return
     */
    @Override
    public List<BacklogBO> selectWorkitemByReportCode(AuthoredUser user, String reportCode, Integer type) {
        // Each activity related to the report supplies its bizCode, which is used as a tm activity
        // id.
        List<TmReportDTO> tmReportDTOList = themeMapService.getReportRelativeActivities(reportCode,type);
        // Returns null, not an empty list, when the report has no related activities or when no
        // work items match. Callers must check for null.
        if (tmReportDTOList == null || tmReportDTOList.size() == 0) return null;
        List<String> tmActivityIdList = new ArrayList<>();
        for (TmReportDTO tmReportDTO : tmReportDTOList) {
            tmActivityIdList.add(tmReportDTO.getBizCode());
        }
        // The query receives the collected activity ids together with the caller's tenant id and
        // user id.
        List<BacklogBO> workItemList = bpmActivityWorkitemMapper.selectWorkitemByTmActivityId(tmActivityIdList,user.getTenantId(), user.getUserId());
        if (workItemList == null || workItemList.size() == 0) return null;
        return workItemList;
    }


    @Override
    public Map<String, Object> assembleQueryTaskParam(AuthoredUser authoredUser,QueryTaskRequestDTO requestDTO) {
        log.info("V2-项目型报表查询条件，查询条件：{}",JsonUtils.objectToString(requestDTO));
        // A null request, or empty taskCodes or appCodes, raises IllegalArgumentException naming
        // the offending field.
        if(requestDTO == null) throw new IllegalArgumentException("requestDTO");
        if(CollectionUtils.isEmpty(requestDTO.getTaskCodes())) throw new IllegalArgumentException("requestDTO.taskCodes");
        if(CollectionUtils.isEmpty(requestDTO.getAppCodes())) throw new IllegalArgumentException("requestDTO.appCodes");

        List<String> tmProjectCodeList = new ArrayList<>();
        // Each distinct app code expands to its task codes. Duplicates across apps remain in this
        // list and are removed when stored under tmProjectCodes.
        requestDTO.getAppCodes().stream().distinct().forEach(x->tmProjectCodeList.addAll(themeMapService.getTaskCodeListByAppCode(x)));

        Map<String,Object> paramMap = new HashMap<>();
        // Only tenantId, taskCodes and tmProjectCodes are always present; the other keys are added
        // only when the request supplies them.
        paramMap.put("tenantId",authoredUser.getTenantId());
        if(requestDTO.getFinished() != null){
            paramMap.put("finished",requestDTO.getFinished());
        }
        if(requestDTO.getBeginPlanEndDate() != null){
            // Plan end bounds are widened to whole days. The begin bound becomes 00:00:00 of its
            // date and the end bound 23:59:59, so any time on day D as the end includes all of day
            // D.
            paramMap.put("beginPlanEndDate",requestDTO.getBeginPlanEndDate().toLocalDate().atTime(0,0,0));
        }
        if(requestDTO.getEndPlanEndDate() != null){
            paramMap.put("endPlanEndDate",requestDTO.getEndPlanEndDate().toLocalDate().atTime(23,59,59));
        }
        if(requestDTO.getOverdue() != null){
            paramMap.put("overdue",requestDTO.getOverdue());
        }
        paramMap.put("taskCodes",requestDTO.getTaskCodes());
        paramMap.put("tmProjectCodes",tmProjectCodeList.stream().distinct().collect(Collectors.toList()));
        if(CollectionUtils.isNotEmpty(requestDTO.getBusinessKeys())){

            String collectName=authoredUser.getTenantId();

            //todo 一次查询150条

            List<Map> bkParamList = requestDTO.getBusinessKeys();
            // Business keys are resolved in slices of 150 through a fuzzy lookup. For example, 320
            // keys give three calls, with 150, 150 and 20 keys.
            List<List<Map>> subList = Lists.partition(requestDTO.getBusinessKeys(),150);


            log.info("queryTaskV2 Start with bk size:{}",bkParamList.size());
            List<Long> bkList=new ArrayList<>();

            for(List<Map> temp:subList){
                // The tenant id serves as the collection name for every slice.
                List<Long> listMap = bkTaskActivityService.selectTaskIdByBusinessKeyFuzzy(collectName, temp);
                bkList.addAll(listMap);
            }
            log.info("queryTaskV2 End");

            // When no key matches any task, an empty mutable map is returned. queryTaskV2(Map,
            // ...) treats that as nothing to query and returns an empty list.
            if(CollectionUtils.isEmpty(bkList)) {
                log.info("指定的业务主键不存在，直接返回空集合");
                return new HashMap<>();
            }

            // Matching task ids are deduplicated and stored as workitemIds.
            paramMap.put("workitemIds",bkList.stream().distinct().collect(Collectors.toList()));
        }

        if(CollectionUtils.isNotEmpty(requestDTO.getPerformerIds())){
            // performerIds is added only when the request lists at least one performer.
            paramMap.put("performerIds",requestDTO.getPerformerIds());
        }

        return paramMap;
    }

    @Override
    public List<QueryTaskResponseDTO> queryTaskV2(Map<String, Object> queryParam, Boolean approval, AuthoredUser authoredUser) {
        // 1、队形查询
        if(MapUtils.isEmpty(queryParam)){
            // An empty or null parameter map short-circuits before queryByParam is called.
            log.info("查询集合对象为空，无须查询任务信息");
            return new ArrayList<>();
        }

        // 2、层级查询
        List<Map> list = this.queryByParam(queryParam);

        // 3、根据需要查询审批信息
        if (Objects.equals(approval, Boolean.TRUE)) {
            // When approval is TRUE, every row gets a taskApprovals list. It stays empty unless
            // the row is a business-pattern, approval-category task, in which case getApproval
            // replaces it. When approval is null or FALSE, rows get no taskApprovals key.
            list.forEach(m -> {
                //先放一个空原则，无论有没有数据，都有审批相关字段
                m.put("taskApprovals", new ArrayList<>());
                // 只有业务任务且类型为审批类型才会查审核
                if(Objects.equals(TmTaskPatternEnum.BUSINESS.getValue(), m.get("tmPattern"))
                        && Objects.equals(TmTaskCategoryEnum.APPROVAL.getValue(), m.get("tmCategory"))){
                    this.getApproval(authoredUser, m);
                }
            });
        }

        // 4、查询并填充业务主键
        //人脸需要适配 用workitemId == card_id模式 取相关业务主键，taskId==A01无法作为参数传入
        List<Long> workItemIdList = list.stream().filter(x->!x.containsKey("ptmWorkItemId")).map(x->MapUtils.getLong(x,"taskId")).collect(Collectors.toList());
        // Rows that carry ptmWorkItemId contribute that id and the other rows contribute their
        // taskId. The two groups are joined so that one lookup covers all rows.
        workItemIdList.addAll(list.stream().filter(x->x.containsKey("ptmWorkItemId")).map(x->MapUtils.getLong(x,"ptmWorkItemId")).collect(Collectors.toList()));
        log.info("selectBusinessKeyByTaskIdIgnoreSource start with workItemIdList:{} start", workItemIdList);
        // One call fetches business keys for all collected ids under the tenant id. Each result
        // map is read for cardId and bk.
        List<Map> bkList = bkTaskActivityService.selectBusinessKeyByTaskIdIgnoreSource(authoredUser.getTenantId(), workItemIdList);
        log.info("selectBusinessKeyByTaskIdIgnoreSource start with workItemIdList end");
        // Each row collects the bk values whose cardId equals its ptmWorkItemId if that key is
        // present, otherwise its taskId. For example, a row with taskId 7 and no ptmWorkItemId
        // gets every bk with cardId 7, or an empty list if there is none.
        list.forEach(x -> {
            if(x.containsKey("ptmWorkItemId")){
                //人脸
                x.put("taskBusinessKeys",bkList.stream().filter(y->Objects.equals(y.get("cardId")
                        ,MapUtils.getLong(x,"ptmWorkItemId"))).map(y->y.get("bk")).collect(Collectors.toList()));
            }else{
                //非人脸
                x.put("taskBusinessKeys",bkList.stream().filter(y->Objects.equals(y.get("cardId")
                        ,MapUtils.getLong(x,"taskId"))).map(y->y.get("bk")).collect(Collectors.toList()));
            }
        });
        // The row maps are converted to response DTOs by serialising them to JSON and reading the
        // JSON back as a typed list.
        List<QueryTaskResponseDTO> result = JsonUtils.jsonToObject(JsonUtils.objectToString(list), new TypeReference<List<QueryTaskResponseDTO>>() {});

        return result;
    }

    @Override
    public List<QueryTaskResponseDTO> queryTaskV2(AuthoredUser authoredUser, QueryTaskRequestDTO requestDTO) {
        // Builds the same parameter map as assembleQueryTaskParam, then runs the same row pipeline
        // as queryTaskV2(Map, ...), taking the approval flag from the request.
        log.info("V2-项目型报表查询条件，查询条件：{}",JsonUtils.objectToString(requestDTO));
        if(requestDTO == null) throw new IllegalArgumentException("requestDTO");
        if(CollectionUtils.isEmpty(requestDTO.getTaskCodes())) throw new IllegalArgumentException("requestDTO.taskCodes");
        if(CollectionUtils.isEmpty(requestDTO.getAppCodes())) throw new IllegalArgumentException("requestDTO.appCodes");

        List<String> tmProjectCodeList = new ArrayList<>();
        requestDTO.getAppCodes().stream().distinct().forEach(x->tmProjectCodeList.addAll(themeMapService.getTaskCodeListByAppCode(x)));

        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("tenantId",authoredUser.getTenantId());
        if(requestDTO.getFinished() != null){
            paramMap.put("finished",requestDTO.getFinished());
        }
        if(requestDTO.getBeginPlanEndDate() != null){
            paramMap.put("beginPlanEndDate",requestDTO.getBeginPlanEndDate().toLocalDate().atTime(0,0,0));
        }
        if(requestDTO.getEndPlanEndDate() != null){
            paramMap.put("endPlanEndDate",requestDTO.getEndPlanEndDate().toLocalDate().atTime(23,59,59));
        }
        if(requestDTO.getOverdue() != null){
            paramMap.put("overdue",requestDTO.getOverdue());
        }
        paramMap.put("taskCodes",requestDTO.getTaskCodes());
        paramMap.put("tmProjectCodes",tmProjectCodeList.stream().distinct().collect(Collectors.toList()));
        // Business keys are resolved in slices of 150 through the same fuzzy lookup as in
        // assembleQueryTaskParam.
        if(CollectionUtils.isNotEmpty(requestDTO.getBusinessKeys())){


            String collectName=authoredUser.getTenantId();

            //todo 一次查询150条

            List<Map> bkParamList = requestDTO.getBusinessKeys();
            List<List<Map>> subList = Lists.partition(requestDTO.getBusinessKeys(),150);


            log.info("queryTaskV2 Start with bk size:{}",bkParamList.size());
            List<Long> bkList=new ArrayList<>();

            for(List<Map> temp:subList){
                List<Long> listMap = bkTaskActivityService.selectTaskIdByBusinessKeyFuzzy(collectName, temp);
                bkList.addAll(listMap);
            }
            log.info("queryTaskV2 End");

            // Here, unmatched business keys end the call with an empty list instead of an empty
            // map.
            if(CollectionUtils.isEmpty(bkList)) {return new ArrayList();}

            paramMap.put("workitemIds",bkList.stream().distinct().collect(Collectors.toList()));
        }

        if(CollectionUtils.isNotEmpty(requestDTO.getPerformerIds())){
            paramMap.put("performerIds",requestDTO.getPerformerIds());
        }
        // 1、队形查询
        List<Map> list = this.queryByParam(paramMap);
        // 3、根据需要查询审批信息
        if (Objects.equals(requestDTO.getApproval(), Boolean.TRUE)) {
            // Same approval rule as in queryTaskV2(Map, ...): a taskApprovals placeholder on every
            // row, filled only for business-pattern approval tasks.
            list.forEach(m -> {
                //先放一个空原则，无论有没有数据，都有审批相关字段
                m.put("taskApprovals", new ArrayList<>());
                // 只有业务任务且类型为审批类型才会查审核
                if(Objects.equals(TmTaskPatternEnum.BUSINESS.getValue(), m.get("tmPattern"))
                        && Objects.equals(TmTaskCategoryEnum.APPROVAL.getValue(), m.get("tmCategory"))){
                    this.getApproval(authoredUser, m);
                }
            });
        }

        // 4、查询并填充业务主键
        //人脸需要适配 用workitemId == card_id模式 取相关业务主键，taskId==A01无法作为参数传入
        List<Long> workItemIdList = list.stream().filter(x->!x.containsKey("ptmWorkItemId")).map(x->MapUtils.getLong(x,"taskId")).collect(Collectors.toList());
        // Business keys are attached exactly as in queryTaskV2(Map, ...), preferring ptmWorkItemId
        // over taskId when matching cardId.
        workItemIdList.addAll(list.stream().filter(x->x.containsKey("ptmWorkItemId")).map(x->MapUtils.getLong(x,"ptmWorkItemId")).collect(Collectors.toList()));
        log.info("selectBusinessKeyByTaskIdIgnoreSource start with workItemIdList:{} start", workItemIdList);
        List<Map> bkList = bkTaskActivityService.selectBusinessKeyByTaskIdIgnoreSource(authoredUser.getTenantId(), workItemIdList);
        log.info("selectBusinessKeyByTaskIdIgnoreSource start with workItemIdList end");
        list.forEach(x -> {
            if(x.containsKey("ptmWorkItemId")){
                //人脸
                x.put("taskBusinessKeys",bkList.stream().filter(y->Objects.equals(y.get("cardId")
                        ,MapUtils.getLong(x,"ptmWorkItemId"))).map(y->y.get("bk")).collect(Collectors.toList()));
            }else{
                //非人脸
                x.put("taskBusinessKeys",bkList.stream().filter(y->Objects.equals(y.get("cardId")
                        ,MapUtils.getLong(x,"taskId"))).map(y->y.get("bk")).collect(Collectors.toList()));
            }
        });
        List<QueryTaskResponseDTO> result = JsonUtils.jsonToObject(JsonUtils.objectToString(list), new TypeReference<List<QueryTaskResponseDTO>>() {});

        return result;
    }
    /**
     * 项目型报表查询api精确查询版
     * @param authoredUser token用
     * @param requestDTO 精确查询参数
     * @return
     */
    @Override
    public List<QueryTaskResponseDTO> queryTaskAccurate(AuthoredUser authoredUser, QueryTaskRequestDTO requestDTO) {
        // Same flow as queryTaskV2 with a request, except that business keys are resolved through
        // queryCardWithSearchInfos with the type "workitem", in slices of 500.
        log.info("Accurate-项目型报表查询条件，查询条件：{}",JsonUtils.objectToString(requestDTO));
        if(requestDTO == null) throw new IllegalArgumentException("requestDTO");
        if(CollectionUtils.isEmpty(requestDTO.getTaskCodes())) throw new IllegalArgumentException("requestDTO.taskCodes");
        if(CollectionUtils.isEmpty(requestDTO.getAppCodes())) throw new IllegalArgumentException("requestDTO.appCodes");

        List<String> tmProjectCodeList = new ArrayList<>();
        requestDTO.getAppCodes().stream().distinct().forEach(x->tmProjectCodeList.addAll(themeMapService.getTaskCodeListByAppCode(x)));

        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("tenantId",authoredUser.getTenantId());
        if(requestDTO.getFinished() != null){
            paramMap.put("finished",requestDTO.getFinished());
        }
        if(requestDTO.getBeginPlanEndDate() != null){
            paramMap.put("beginPlanEndDate",requestDTO.getBeginPlanEndDate().toLocalDate().atTime(0,0,0));
        }
        if(requestDTO.getEndPlanEndDate() != null){
            paramMap.put("endPlanEndDate",requestDTO.getEndPlanEndDate().toLocalDate().atTime(23,59,59));
        }
        if(requestDTO.getOverdue() != null){
            paramMap.put("overdue",requestDTO.getOverdue());
        }
        paramMap.put("taskCodes",requestDTO.getTaskCodes());
        paramMap.put("tmProjectCodes",tmProjectCodeList.stream().distinct().collect(Collectors.toList()));
        if(CollectionUtils.isNotEmpty(requestDTO.getBusinessKeys())){
            //todo 改为精准查询
            String collectName = authoredUser.getTenantId();

            //todo 一次查询500条
            List<Map> bkParamList = requestDTO.getBusinessKeys();
            // For example, 1200 keys give three lookups, with 500, 500 and 200 keys.
            List<List<Map>> subList = Lists.partition(requestDTO.getBusinessKeys(), 500);

            log.info("queryTaskAccurate Start with bk size:{}",bkParamList.size());
            List<Long> bkList = new ArrayList<>();

            for(List<Map> temp:subList){
                List<Long> listMap = bkTaskActivityService.queryCardWithSearchInfos(collectName, temp,"workitem");
                bkList.addAll(listMap);
            }
            log.info("queryTaskAccurate End");

            // No matching cards ends the call with an empty list, before queryByParam is reached.
            if(CollectionUtils.isEmpty(bkList)) {return new ArrayList();}

            paramMap.put("workitemIds",bkList.stream().distinct().collect(Collectors.toList()));
        }

        if(CollectionUtils.isNotEmpty(requestDTO.getPerformerIds())){
            paramMap.put("performerIds",requestDTO.getPerformerIds());
        }
        // 1、队形查询
        List<Map> list = this.queryByParam(paramMap);
        // 2、根据需要查询审批信息
        if (Objects.equals(requestDTO.getApproval(), Boolean.TRUE)) {
            // Approval data is attached only when the request's approval flag is TRUE, using the
            // same business and approval category check as the other queries.
            list.forEach(m -> {
                //先放一个空原则，无论有没有数据，都有审批相关字段
                m.put("taskApprovals", new ArrayList<>());
                // 只有业务任务且类型为审批类型才会查审核
                if(Objects.equals(TmTaskPatternEnum.BUSINESS.getValue(), m.get("tmPattern"))
                        && Objects.equals(TmTaskCategoryEnum.APPROVAL.getValue(), m.get("tmCategory"))){
                    this.getApproval(authoredUser, m);
                }
            });
        }

        // 4、查询并填充业务主键
        //人脸需要适配 用workitemId == card_id模式 取相关业务主键，taskId==A01无法作为参数传入
        List<Long> workItemIdList = list.stream().filter(x->!x.containsKey("ptmWorkItemId")).map(x->MapUtils.getLong(x,"taskId")).collect(Collectors.toList());
        // ptmWorkItemId takes the place of taskId for rows that carry it, both in the lookup and
        // in the matching below.
        workItemIdList.addAll(list.stream().filter(x->x.containsKey("ptmWorkItemId")).map(x->MapUtils.getLong(x,"ptmWorkItemId")).collect(Collectors.toList()));
        List<Map> bkList = bkTaskActivityService.selectBusinessKeyByTaskIdIgnoreSource(authoredUser.getTenantId(), workItemIdList);
        list.forEach(x -> {
            if(x.containsKey("ptmWorkItemId")){
                //人脸
                x.put("taskBusinessKeys",bkList.stream().filter(y->Objects.equals(y.get("cardId")
                        ,MapUtils.getLong(x,"ptmWorkItemId"))).map(y->y.get("bk")).collect(Collectors.toList()));
            }else{
                //非人脸
                x.put("taskBusinessKeys",bkList.stream().filter(y->Objects.equals(y.get("cardId")
                        ,MapUtils.getLong(x,"taskId"))).map(y->y.get("bk")).collect(Collectors.toList()));
            }
        });

        // Rows are converted to QueryTaskResponseDTO with the same JSON round trip as the other
        // queries.
        List<QueryTaskResponseDTO> result = JsonUtils.jsonToObject(JsonUtils.objectToString(list), new TypeReference<List<QueryTaskResponseDTO>>() {});

        return result;
    }


    /**
     * 根据参数查询
     *
     * @param paramMap 参数集合
     * @return
     */
    protected List<Map> queryByParam(Map<String, Object> paramMap) {
        // Row query lookup; here it returns an empty list. The callers read taskId, ptmWorkItemId,
        // tmPattern, tmCategory, processSerialNumber and taskCode from each row.
        return new ArrayList<>();
    }

    /**
     * 填充审批信息
     * @param map 任务对象
     */
    private void getApproval(AuthoredUser authoredUser,Map map){
        // processSerialNumber and taskCode must be non-null because toString is called on them,
        // and taskId must be a Long. The task code is passed as the only tm activity id.
        ProcessInstanceDTO processInstanceDTO = ProcessInstanceDTO.builder().processSerialNumber(map.get("processSerialNumber").toString()).
                tmActivityIds(new String[]{map.get("taskCode").toString()}).workitemId((Long)map.get("taskId")).build();
        // The single process instance is wrapped in a one-element array for the sign-off progress
        // request.
        SignOffProgressDataDTO signOffProgressDataDTO = SignOffProgressDataDTO.builder().processInstances(new ProcessInstanceDTO[]{processInstanceDTO}).build();
        List<ApprovalStepDTO> approvalList = bpmApprovalService.getTaskApprovalAndSignList(signOffProgressDataDTO, authoredUser);
        // Replaces the empty taskApprovals placeholder that the caller set.
        map.put("taskApprovals",approvalList);
    }

    @Override
    public Map navigateReportdata(AuthoredUser authoredUser, NavigateReportDataDTO navigateReportDataDTO) {
        // 0 入参校验
        Map<String, Object> reportInfo = navigateReportDataDTO.getReportInfo();
        // reportInfo and its actionParams are required. A null row pageData raises a
        // BusinessException with a localized message.
        if (reportInfo == null) {
            throw new IllegalArgumentException("reportInfo");
        }
        if(reportInfo.get("actionParams") == null){
            throw new IllegalArgumentException("reportInfo.actionParams");
        }
        Map<String, Object> rowDataMap = navigateReportDataDTO.getPageData();
        if(rowDataMap == null) {
            throw BusinessException.create(messageUtils.getMessage("exception.lin.data.empty"));
        }
        // 1 取activeCode或者图配置的报表配置数据
        Map reportTemplatePage;
        Map reportPageData;
        // A non-blank reportCode selects the stored template page. Otherwise, pageData is built
        // from actionParams, and the template map stays empty, so there are no actions or
        // executeContext.
        if(reportInfo.containsKey("reportCode") && org.springframework.util.StringUtils.hasText(MapUtils.getString(reportInfo, "reportCode"))){
            reportTemplatePage = getActivityPageData(reportInfo);
            reportPageData = (Map) reportTemplatePage.get("pageData");
        }else{
            reportTemplatePage = Maps.newHashMap();
            reportPageData = getConfigPageData(reportInfo);
        }
        // TODO 2 获取项目型相关数据
        Map taskDetail = new HashMap();
        Map projectDetail = new HashMap();
        Map bpmData = new HashMap();
        // Task and project data are loaded only when the row carries activity__backLog__data. Its
        // backlogId must be present, and a non-null ptmBacklogId takes precedence as the work item
        // id.
        if(rowDataMap.containsKey("activity__backLog__data") && null != rowDataMap.get("activity__backLog__data")){
            Map backlogMap = (Map) rowDataMap.get("activity__backLog__data");
            // backlogId is parsed from its text form, so both numbers and numeric strings are
            // accepted.
            Long workitemId = Long.valueOf(backlogMap.get("backlogId").toString());
            if(backlogMap.containsKey("ptmBacklogId") && null != backlogMap.get("ptmBacklogId")){
                workitemId = Long.valueOf(backlogMap.get("ptmBacklogId").toString());
            }
            taskDetail = getTaskDetailByWorkItemId(workitemId);
            projectDetail = getProjectByWorkItemId(workitemId);
            // bpmData is taken out of the project detail and passed on its own. Without backlog
            // data, all three sources stay empty maps.
            bpmData = (Map) projectDetail.remove("bpmData");
        }

        // 3 组装动作关联的参数信息
        List paramObjList = JsonUtils.jsonToObject(JsonUtils.objectToString(reportInfo.get("actionParams")),List.class);
        // actionParams is first normalized to a list through JSON, then each element is converted
        // into a TmReportParamsMappingDTO the same way.
        List<TmReportParamsMappingDTO> paramList = new ArrayList<>();
        for(Object obj : paramObjList){
            paramList.add(JsonUtils.jsonToObject(JsonUtils.objectToString(obj), TmReportParamsMappingDTO.class));
        }

        //4. 组装行信息
        Map<String, Object> businessDataMap = new HashMap<>();
        // With parameterType ACTIVE_PARENT_ROW, the row map itself is the business data. Otherwise
        // the row is wrapped as a one-element list under reportInfo's schema, which must then be
        // present; for example, schema s gives {s:[row]}.
        if(reportInfo.containsKey("parameterType") && org.springframework.util.StringUtils.hasText(MapUtils.getString(reportInfo, "parameterType")) && "ACTIVE_PARENT_ROW".equals(reportInfo.get("parameterType").toString())){
            businessDataMap = rowDataMap;
        }else{
            List<Object> dataList = new ArrayList<>();
            dataList.add(rowDataMap);
            String schema = reportInfo.get("schema").toString();
            businessDataMap.put(schema,dataList);
        }

        // TODO 5 使用参数映射进行参数替换
        Map reportPageDataWithParams = ReportUtils.resolveParamsMapping(reportPageData,paramList,taskDetail,projectDetail,bpmData,businessDataMap);


        // 6 组装返回信息
        Map result = new HashMap();
        // On the path without a reportCode these are null, because reportTemplatePage is an empty
        // map.
        result.put("actions", reportTemplatePage.get("actions"));
        result.put("executeContext", reportTemplatePage.get("executeContext"));
        result.put("pageData", reportPageDataWithParams);
        // The report name is read from the template pageData. It is null when the page was built
        // from actionParams or the template has no pageData.
        result.put("reportName", MapUtils.getObject(reportPageData, "UIBOT__activityName"));
        return result;
    }
    /**
     * 获取任务的报表信息
     * @param reportInfo
     * @return
     */
    private Map getActivityPageData(Map<String, Object> reportInfo){
        // 1 取activeCode报表配置数据进行组装
        Map reportTemplatePage = uiBotService.getReportTemplatePage(reportInfo.get("reportCode").toString());
        // A null or empty template yields a new empty mutable map, so the caller's get("pageData")
        // returns null.
        if(MapUtils.isEmpty(reportTemplatePage)){return Maps.newHashMap();}
        return reportTemplatePage;
    }

    /**
     * 动态获取报表页面数据
     * @param reportInfo
     * @return
     */
    private Map getConfigPageData(Map<String, Object> reportInfo){
        // Builds a skeleton pageData with one key per distinct targetSchema of actionParams, each
        // holding a list with one empty map. For example, mappings targeting a, a and b give
        // {a:[{}], b:[{}]}.
        Map<String, Object> pageMap = Maps.newHashMap();
        // 1. 提取
        // 3 组装动作关联的参数信息
        List paramObjList = JsonUtils.jsonToObject(JsonUtils.objectToString(reportInfo.get("actionParams")),List.class);
        List<TmReportParamsMappingDTO> paramList = new ArrayList<>();
        for(Object obj : paramObjList){
            paramList.add(JsonUtils.jsonToObject(JsonUtils.objectToString(obj), TmReportParamsMappingDTO.class));
        }
        // No mappings means an empty pageData map.
        if(CollectionUtils.isEmpty(paramList)){return pageMap;}
        // Every mapping must have a non-null targetSchema, because Collectors.groupingBy rejects
        // null keys.
        Map<String, List<TmReportParamsMappingDTO>> groupByTargetSource = paramList.stream().collect(Collectors.groupingBy(TmReportParamsMappingDTO::getTargetSchema));
        // The inner loop writes the same kind of value once per mapping, so repeated mappings in
        // one group only overwrite each other.
        groupByTargetSource.forEach((k, v) -> v.stream().forEach(report -> pageMap.put(k, Lists.newArrayList(Maps.newHashMap()))));
        return pageMap;
    }

    /**
     * 刻度效能报表下的excel导出信息
     * @param authoredUser 当前登入人
     * @param navigateGrapeReportDataDTO
     * @return
     */
    @Override
    public List<Map<String, Object>> navigateGrapeReportData(AuthoredUser authoredUser, NavigateGrapeReportDataDTO navigateGrapeReportDataDTO) {
        List<Map<String,Object>> excelList = Lists.newArrayList();
        // A null or empty reportInfos returns an empty list without calling the Excel service.
        if(CollectionUtils.isEmpty(navigateGrapeReportDataDTO.getReportInfos())){
            return excelList;
        }
        ExcelParamsDTO excelParamsInfo = new ExcelParamsDTO();
        List<ExcelParamsDTO.ExcelParam> paramsList = Lists.newArrayList();
        // Each report info is rendered through navigateReportdata with the shared row pageData.
        // Only entries whose excelParams is non-empty are collected.
        for (Map<String,Object> reportInfo : navigateGrapeReportDataDTO.getReportInfos()){
            NavigateReportDataDTO navigateReportDataDTO = new NavigateReportDataDTO();
            navigateReportDataDTO.setReportInfo(reportInfo);
            navigateReportDataDTO.setPageData(navigateGrapeReportDataDTO.getPageData());
            ExcelParamsDTO.ExcelParam excelParam = getGrapeExcelInfo(navigateReportDataDTO,authoredUser);
            if(MapUtils.isNotEmpty(excelParam.getExcelParams())){
                paramsList.add(excelParam);
            }
        }
        //todo 针对返回的excel信息只取第一个值
        excelParamsInfo.setExcelParams(paramsList);

        // A single query covers all collected parameter entries.
        List<Map<String,Object>> excelInfo = aglieService.queryExcelInfo(excelParamsInfo);
        if(CollectionUtils.isNotEmpty(excelInfo)){
            List<Long> idList = Lists.newArrayList();
            excelInfo.stream().forEach(excel ->{
                Long excelId = MapUtils.getLong(excel,"uniqueId");
                // Entries are deduplicated by uniqueId in arrival order, and entries without an id
                // are dropped. For example, ids 5, 5, null, 9 give two entries, 5 and 9, each
                // carrying only id and excelName.
                if(excelId != null && !idList.contains(excelId)){
                    Map<String,Object> excelMap = Maps.newHashMap();
                    excelMap.put("id",excelId);
                    excelMap.put("excelName",MapUtils.getString(excel,"excelName"));
                    excelList.add(excelMap);
                    idList.add(excelId);
                }
            });
        }

        return excelList;
    }
    /**
     * 给后台存用的excel参数信息
     * @param navigateReportDataDTO 报表信息*/
    private ExcelParamsDTO.ExcelParam getGrapeExcelInfo(NavigateReportDataDTO navigateReportDataDTO, AuthoredUser authoredUser){
        Map<String, Object> reportMap = navigateReportDataDTO.getReportInfo();
        // reportInfo, applyCode and reportType are all required before the report page is built.
        if (reportMap == null) {
            throw new IllegalArgumentException("reportInfo");
        }
        //取applycode 让后台能拿到单据code
        if(reportMap.get("applyCode") == null){throw new IllegalArgumentException("reportInfo.applyCode");}
        //塞入跳山type
        if(reportMap.get("reportType") == null){throw new IllegalArgumentException("reportInfo.reportType");}
        //todo 是否需要实时取数据
        Map<String, Object> reportDataMap =this.navigateReportdata(authoredUser,navigateReportDataDTO);
        // applyCode and reportType are copied as strings onto the parameter entry.
        ExcelParamsDTO.ExcelParam excelParamsDTO = new ExcelParamsDTO.ExcelParam();
        excelParamsDTO.setApplyCode(MapUtils.getString(reportMap,"applyCode"));
        excelParamsDTO.setReportType(MapUtils.getString(reportMap,"reportType"));
        Object excelParams = getExcelParams(reportDataMap, reportMap);
        // When no Excel parameters are found, a new ExcelParam is returned without applyCode,
        // reportType or excelParams set.
        if (excelParams == null) {
            return new ExcelParamsDTO.ExcelParam();
        }
        List<Map<String, Object>> params = Lists.newArrayList();
        // A collection is cast to a list of maps and a single map is wrapped. Only the first map
        // becomes excelParams; for example, [{p:1},{p:2}] keeps {p:1}.
        if (excelParams instanceof Collection) {
            params = (List<Map<String, Object>>) excelParams;
        } else if (excelParams instanceof Map) {
            params.add((Map<String, Object>) excelParams);
        }
        if(CollectionUtils.isEmpty(params)){
            return new ExcelParamsDTO.ExcelParam();
        }
        excelParamsDTO.setExcelParams(params.get(0));
        return excelParamsDTO;
    }

    private Object getExcelParams(Map<String, Object> reportDataMap, Map<String, Object> reportMap) {
        Object excelParams = null;
        // Excel parameters are read from the pageData of the rendered report.
        Map<String,Object> paramsMap = MapUtils.getMap(reportDataMap,"pageData");
        // With a reportCode, the parameters are the pageData entry named by the schema of the
        // first action's submit type. Without one, every pageData value is flattened into a single
        // list of maps.
        if(reportMap.containsKey("reportCode") && org.springframework.util.StringUtils.hasText(MapUtils.getString(reportMap, "reportCode"))){
            List<SubmitAction> actions = JsonUtils.jsonToListObject(JsonUtils.objectToString(MapUtils.getObject(reportDataMap,"actions")),SubmitAction.class);
            if(CollectionUtils.isEmpty(actions)){
                // No actions yields a new ExcelParam object. It is neither a Collection nor a Map
                // in the caller's checks unless its type is one.
                return new ExcelParamsDTO.ExcelParam();
            }
            SubmitAction submitAction = actions.get(0);
            // The first action's submitType must be non-null.
            excelParams = MapUtils.getObject(paramsMap,submitAction.getSubmitType().getSchema());
        }else{
            List<Map> params = Lists.newArrayList();
            // Values that are neither collections nor maps contribute nothing. For example,
            // {a:[{x:1}], b:{y:2}} flattens to [{x:1},{y:2}], in the map's iteration order.
            paramsMap.forEach((k,v) ->{
                List<Map<String,Object>> paramList = Lists.newArrayList();
                if(v instanceof Collection){
                     paramList = (List<Map<String,Object>>) v;
                }else if (v instanceof Map){
                    paramList.add((Map<String, Object>) v);
                }
                params.addAll(paramList);
            });
            excelParams = params;
        }
        return excelParams;
    }


}
