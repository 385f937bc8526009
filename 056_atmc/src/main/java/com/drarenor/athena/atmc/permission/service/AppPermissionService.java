/*
 * Decides whether a user may use the application behind a project, task or business code, and
 * reports that application's code and name. Business ids or codes are resolved to codes through
 * the project and backlog services, and codes become TmAppDTO entries via ThemeMapService, with
 * single-code lookups cached in Redis for 48 hours. The user's rights come from CacService, either
 * as one per-app check or as the user's full app list. Some items are granted without an app
 * check: ids that AnalysisEngineTypeUtils does not report as PTM, ids the BPM services find, and
 * cross-tenant reply backlogs. The batch path collects every result into one response list that
 * its helpers fill in turn.
 */
package com.drarenor.athena.atmc.permission.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryParentService;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.core.meta.enums.ptm.PtmBacklogTypeEnum;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.enums.VerifyAppPermissionEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.cac.model.AppAuthDTO;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.UserAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.model.req.ExtVerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;
import com.drarenor.athena.atmc.project.service.BpmProjectHandleService;
import com.drarenor.athena.atmc.project.service.ProjectHandleParentService;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 应用权限
 */
@Service
public class AppPermissionService {

    private static final Logger log = LoggerFactory.getLogger(AppPermissionService.class);

    /**
     * Prefix of the Redis keys that hold one cached TmAppDTO as JSON; the full key appends type, a
     * colon and code, so type "A" with code "1234" gives atmc:cache:app:permission:A:1234.
     */
    private final String APP_PERMISSION_PREFIX = "atmc:cache:app:permission:";

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private CacService cacService;

    @Autowired
    private ProjectHandleParentService projectHandleParentService;

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private TodoBacklogQueryParentService todoBacklogQueryParentService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private BpmProjectHandleService bpmProjectHandleService;

    @Autowired
    private BpmTodoBacklogQueryService bpmTodoBacklogQueryService;

    /**
     * 根据类型和code,批量获取带接口应用信息
     * @param type
     * @param codeList
     * @return
     */
    public List<TmAppDTO> getAppInfoByCodeAndType(String type,List<String> codeList){
        // Uncached remote lookup that every other lookup in this class ends in; the result may
        // hold several entries for one code.
        return themeMapService.getAppInfoByCodeAndType(type,codeList);
    }


    /**
     * 根据类型和code,获取带接口应用信息
     * @param type
     * @param code
     * @return
     */
    public TmAppDTO getAppInfoByCodeAndType(String type,String code){
        // redis key
        String cacheKey = APP_PERMISSION_PREFIX + type+":"+code;

        //查询缓存
        if(Boolean.TRUE.equals(stringRedisTemplate.hasKey(cacheKey))){
            // hasKey and get are separate calls, so a key that expires between them yields null
            // here, and the blank check below then sends the lookup on to the remote service.
            String dataStr = stringRedisTemplate.opsForValue().get(cacheKey);
            if(StringUtils.isNotBlank(dataStr)){
                return JsonUtils.jsonToObject(dataStr,TmAppDTO.class);
            }
        }

        //查询接口信息
        List<String> codeList = new ArrayList<>();
        codeList.add(code);
        // The List argument selects the batch overload, so this is not a recursive call.
        List<TmAppDTO> tmAppDTOList = getAppInfoByCodeAndType(type,codeList);
        // A miss is not cached, so a code with no app is queried remotely again on every call.
        if(CollectionUtil.isEmpty(tmAppDTOList)){
            return null;
        }

        //存缓存
        stringRedisTemplate.opsForValue().set(cacheKey,JsonUtils.objectToString(tmAppDTOList.get(0)),48L, TimeUnit.HOURS);
        // Only the first entry is cached (for 48 hours) and returned; when one code maps to
        // several apps the others are dropped, unlike getAppInfoListByCodeAndType.
        return tmAppDTOList.get(0);
    }

    /**
     * 根据类型和code,获取带接口应用信息,此处不存缓存
     * @param type
     * @param code
     * @return
     */
    public List<TmAppDTO> getAppInfoListByCodeAndType(String type,String code){
        List<String> codeList = new ArrayList<>();
        codeList.add(code);
        // Skips the cache so callers receive every app mapped to the code; verifyAppPermission
        // uses this for its code-based request types.
        return getAppInfoByCodeAndType(type,codeList);
    }

    /**
     * 判断是否应用权限
     * @param code
     * @param tmAppList 接口信息
     * @return
     */
    public Boolean judgeAppPermission(String code,List<TmAppDTO> tmAppList, List<UserAppDTO> userAppList){
        if(CollectionUtil.isEmpty(userAppList)) return false;
        String appCode = getAppCode(code,tmAppList);
        // Grants only when some user app id equals the app code resolved from tmAppList and that
        // app's expiry is strictly after now; an unresolved code gives a null appCode, which
        // equals no id, so the result is false.
        Optional<UserAppDTO> optional = userAppList.stream().filter(x -> x.getId().equals(appCode)
                && LocalDateTime.now().isBefore(x.getExpiredTime()))
                .findAny();
        return optional.isPresent();
    }

    /**
     * 获取appCode
     * @param code
     * @param tmAppList
     * @return
     */
    public String getAppCode(String code,List<TmAppDTO> tmAppList){
        TmAppDTO tmAppDTO = getTmAppByCode(code,tmAppList);
        if(null == tmAppDTO) return null;
        return tmAppDTO.getAppCode();
    }


    /**
     * 获取appName
     * @param code
     * @param tmAppList
     * @return
     */
    public String getAppName(String code,List<TmAppDTO> tmAppList){
        TmAppDTO tmAppDTO = getTmAppByCode(code, tmAppList);
        if(null == tmAppDTO) return null;
        return tmAppDTO.getAppName();
    }

    private TmAppDTO getTmAppByCode(String code, List<TmAppDTO> tmAppList) {
        if(CollectionUtil.isEmpty(tmAppList)) return null;
        // The map is rebuilt on every call; when codes repeat, the first entry in list order wins.
        Map<String,TmAppDTO> relBycode = tmAppList.stream().collect(Collectors.toMap(x -> x.getCode(), x -> x, (oldValue, newValue) -> oldValue));
        return relBycode.get(code);
    }


    /**
     * 校验应用权限
     * @param type 权限类型
     * @param businessId  业务IDs
     * @param userId Id
     * @return
     */
    public AppPermissionDTO verifyAppPermission(int type, Long businessId, String userId){
        // Only type, businessId and userId are set, so this overload serves the id-based types;
        // businessCode stays unset.
        VerifyAppPermissionReq req = new VerifyAppPermissionReq();
        req.setType(type);
        req.setBusinessId(businessId);
        req.setUserId(userId);
        VerifyAppPermissionResp resp = verifyAppPermission(req);
        // Copies the matching properties of the response into the DTO.
        return BeanUtil.copyProperties(resp, AppPermissionDTO.class);
    }

    /**
     * 校验应用权限
     * @param req
     * @return
     */
    public VerifyAppPermissionResp verifyAppPermission(VerifyAppPermissionReq req) {
        // 根据type 和code 判断是否有权限
        Assert.notNull(req.getType());
        //参数校验
        if(StringUtils.isBlank(req.getUserId())){
            // A blank userId is replaced by the logged-in user's id from the auth context before
            // any CAC call.
            req.setUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
        }

        VerifyAppPermissionResp resp = new VerifyAppPermissionResp();
        // 如果是项目或任务，判断是否是任务二，是任务二不判断权限
        if(VerifyAppPermissionEnum.PROJECT.getValue().equals(req.getType())
                || VerifyAppPermissionEnum.TASK.getValue().equals(req.getType())){
            // Only PROJECT and TASK consult the flow engine; when no check is needed the response
            // is granted with no app code or name set.
            Boolean needVerify = checkIsNeedVerify(req.getType(), req.getBusinessId());
            if(!needVerify) {
                resp.setHasAppPermission(true);
                return resp;
            }
        }

        // Id-based types fill the single tmAppDTO through the cached lookup, while code-based
        // types fill tmAppDTOList without caching; a type matching no branch leaves both empty,
        // which checkUserAppPermission answers with false.
        TmAppDTO tmAppDTO = null;
        List<TmAppDTO> tmAppDTOList = new ArrayList<>();
        if(VerifyAppPermissionEnum.PROJECT.getValue().equals(req.getType())){
            // 如果是项目，根据id获取到code,进而获取appCode
            tmAppDTO = getAppInfoByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), projectHandleParentService.getProjectCodeById(req.getBusinessId()));
        }else if(VerifyAppPermissionEnum.TASK.getValue().equals(req.getType())){
            // 如果是任务，根据id获取到taskDefCode，进而转换成appCode
            tmAppDTO = getAppInfoByCodeAndType(PtmCardTypeEnum.TASK.getType(),todoBacklogQueryParentService.getTaskDefCodeById(req.getBusinessId()));
        }else if(VerifyAppPermissionEnum.STATR_PROJECT.getValue().equals(req.getType())){
            // 如果是发起项目，根据projectCode查询
            tmAppDTOList = getAppInfoListByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), req.getBusinessCode());
        }else if(VerifyAppPermissionEnum.BASE_DATA.getValue().equals(req.getType())){
            // 如果是基础资料，根据taskDefCode查询
            tmAppDTOList = getAppInfoListByCodeAndType(PtmCardTypeEnum.TASK.getType(), req.getBusinessCode());
        }else if(VerifyAppPermissionEnum.REPORT_FORM.getValue().equals(req.getType())){
            // 如果是报表，根据taskDefCode查询
            tmAppDTOList = getAppInfoListByCodeAndType(PtmCardTypeEnum.TASK.getType(), req.getBusinessCode());
        }

        return checkUserAppPermission(req.getUserId(), tmAppDTO, tmAppDTOList);
    }

    /**
     * 只有任务和项目是任务二的才不校验
     * @param type
     * @param businessId
     * @return
     */
    public Boolean checkIsNeedVerify(Integer type,Long businessId){
        // For projects the result is exactly whether the id is a PTM one in the task table, so
        // non-PTM projects skip verification.
        if(VerifyAppPermissionEnum.PROJECT.getValue().equals(type)){
            return AnalysisEngineTypeUtils.isPtm(businessId, FlowEngineTableEnum.task);
        }
        if(VerifyAppPermissionEnum.TASK.getValue().equals(type)){
            // Non-PTM workitems skip verification; PTM ones skip it only when their backlog is a
            // cross-tenant reply, and every other type falls through to true.
            Boolean isPtm = AnalysisEngineTypeUtils.isPtm(businessId, FlowEngineTableEnum.bpmActivityWorkitem);
            if(!isPtm){
                return false;
            }
            // The backlog is read only after the PTM check, so the lookup happens for PTM ids
            // alone.
            PtmBacklog ptmBacklog = todoBacklogQueryParentService.selectPtmBacklogById(businessId);
            if(PtmBacklogTypeEnum.REPLY_CROSS_TENANT.getValue().equals(ptmBacklog.getType())){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取appCode
     * @param type
     * @param businessCode
     * @return
     */
    public String getAppCodeByCodeAndType(String type,String businessCode){
        // Uses the cached single-code path, so the returned app code may be up to 48 hours old.
        TmAppDTO tmAppDTO = getAppInfoByCodeAndType(type, businessCode);
        if(null == tmAppDTO) return null;
        return tmAppDTO.getAppCode();
    }

    /**
     * 校验用户是否有应用权限
     * @param userId
     * @param tmAppDTO
     * @param tmAppDTOList
     * @return
     */
    private VerifyAppPermissionResp checkUserAppPermission(String userId,TmAppDTO tmAppDTO,List<TmAppDTO> tmAppDTOList) {
        VerifyAppPermissionResp resp = new VerifyAppPermissionResp();
        // With no app info at all the answer is false and appCode and appName stay unset.
        if(null == tmAppDTO && CollectionUtil.isEmpty(tmAppDTOList)){
            resp.setHasAppPermission(false);
            return resp;
        }
        // appCode and appName are filled before either permission check, so they come back even
        // when access is denied.
        generateAppInfo(tmAppDTO, tmAppDTOList, resp);

        // The per-app CAC query runs only for the id-based path with a non-blank user; code-based
        // lists, or a blank userId, fall through to comparing against the user's whole app list.
        if(StringUtils.isNotBlank(userId) && null != tmAppDTO){
            return checkAppPermissionByUserId(userId, tmAppDTO.getAppCode(), resp);
        }

        //调cac接口，判断是否有权限
        List<UserAppDTO> userAppDTOS = cacService.qryUserAppByUserId(userId);
        if(CollectionUtil.isEmpty(userAppDTOS)){
            //如果没有，直接返回false
            resp.setHasAppPermission(false);
            return resp;
        }
        // 拿出所有的appCode
        List<String> appCodes = userAppDTOS.stream().map(x -> x.getId()).distinct().collect(Collectors.toList());
        //将tmAppList转换成code列表
        List<String> appCodeList = generateAppCodeList(tmAppDTO, tmAppDTOList);
        //判断用户应用是否包含中台的code
        resp.setHasAppPermission(CollectionUtil.containsAny(appCodes, appCodeList));
        return resp;
    }

    /**
     * 判断用户是否有应用权限
     * @param userId
     * @param appCode
     * @param resp
     * @return
     */
    private VerifyAppPermissionResp checkAppPermissionByUserId(String userId,String appCode,VerifyAppPermissionResp resp){
        //调cac接口，判断是否有应用权限
        AppAuthDTO appAuthDTO = cacService.queryAppAuth(userId, appCode);
        // A missing CAC answer counts as denied; otherwise the success flag from CAC is copied as
        // it is.
        if(null  == appAuthDTO){
            resp.setHasAppPermission(false);
            return resp;
        }
        //赋值
        resp.setHasAppPermission(appAuthDTO.getIsSuccess());
        return resp;
    }

    /**
     * 生成appCode列表
     * @param tmAppDTO
     * @param tmAppDTOList
     * @return
     */
    private List<String> generateAppCodeList(TmAppDTO tmAppDTO, List<TmAppDTO> tmAppDTOList) {
        List<String> appCodeList = new ArrayList<>();
        //第一步，把tmAppDTO加入集合
        if(null != tmAppDTO){
            appCodeList.add(tmAppDTO.getAppCode());
        }
        //第二部，把tmAppDTOList的code加入集合
        if(CollectionUtil.isNotEmpty(tmAppDTOList)){
            // Codes from the list pass through a set, so repeats collapse; the single app's code
            // may still repeat one of them, which does not change the containsAny result.
            appCodeList.addAll(tmAppDTOList.stream().map(TmAppDTO::getAppCode).collect(Collectors.toSet()));
        }
        return appCodeList;
    }

    /**
     * 生成应用数据
     * @param tmAppDTO
     * @param tmAppDTOList
     * @param resp
     */
    private void generateAppInfo(TmAppDTO tmAppDTO, List<TmAppDTO> tmAppDTOList, VerifyAppPermissionResp resp){
        //第一步，取第一个值,因为有可能是一对多，暂取第一个值
        if(null == tmAppDTO){
            // Relies on tmAppDTO being non-null or the list being non-empty, as
            // checkUserAppPermission ensures; when several apps match, only the first is reported.
            tmAppDTO = tmAppDTOList.get(0);
        }
        resp.setAppName(tmAppDTO.getAppName());
        resp.setAppCode(tmAppDTO.getAppCode());
    }

    /**
     * 根据模块类型和code校验权限以及解析应用获取应用
     * @param type
     * @param codeList
     * @return
     */
    public List<AppPermissionDTO> checkCodeAppPermission(String type, List<String> codeList) {
        // 如果code列表不存在，直接返回null
        if(CollectionUtil.isEmpty(codeList)) return null;

        // 调cac接口查询应用权限列表
        List<UserAppDTO> userAppDTOS = cacService.qryUserAppByUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
        // Only the logged-in user is checked; with no user apps the list stays empty and every
        // entry below gets false.
        List<String> appCodeList = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(userAppDTOS)){
            // 拿出所有的appCode
            appCodeList = userAppDTOS.stream().map(x -> x.getId()).distinct().collect(Collectors.toList());
        }

        // 解析应用
        List<AppPermissionDTO> appPermissionList = new ArrayList<>();
        // Both early returns give null rather than an empty list, so callers must handle null.
        List<TmAppDTO> tmAppDTOList = getAppInfoByCodeAndType(type, codeList);
        //判断tmAppList是否存在
        if(CollectionUtil.isEmpty(tmAppDTOList)) return null;

        // Copied into an effectively final local so the lambda below can read it.
        List<String> finalAppCodeList = appCodeList;
        tmAppDTOList.forEach(tmAppDTO -> {
            // One result per returned app, so a code mapped to several apps yields several
            // entries, each with the app's properties plus its permission flag.
            AppPermissionDTO appPermission = BeanUtil.copyProperties(tmAppDTO, AppPermissionDTO.class);
            appPermission.setHasAppPermission(finalAppCodeList.contains(tmAppDTO.getAppCode()));
            appPermissionList.add(appPermission);
        });
        return appPermissionList;
    }

    /**
     * 校验应用权限
     * @param verifyAppPermissionReq
     * @return
     */
    public List<VerifyAppPermissionResp> extVerifyAppPermission(ExtVerifyAppPermissionReq verifyAppPermissionReq) {
        // resps is shared: handleFlowEngine, handleSpecialTask and batchCheckAppPermission each
        // append to it in turn, so the granted shortcut entries come first.
        List<VerifyAppPermissionResp> resps = new ArrayList<>();
        if(CollectionUtil.isEmpty(verifyAppPermissionReq.getBusinessIdList())) return resps;
        //id列表
        List<Long> businessIdList = verifyAppPermissionReq.getBusinessIdList();
        //判断是否是任务二
        List<Long> filterBusinessIdList = handleFlowEngine(businessIdList, verifyAppPermissionReq.getType(),resps);
        // Empty when the engine check granted every id, or when the type is neither PROJECT nor
        // TASK, since handleFlowEngine then returns an empty list.
        if(CollectionUtil.isEmpty(filterBusinessIdList)) return resps;

        // 获取code先
        List<TmAppDTO> tmAppDTOS = new ArrayList<>();
        Map<Long, String> idCodeRel = new HashMap<>();
        if(VerifyAppPermissionEnum.PROJECT.getValue().equals(verifyAppPermissionReq.getType())){
            List<PtmProjectCard> projectCardList = projectHandleService.getProjectCardByIds(filterBusinessIdList);
            // Ids with no project card are absent from idCodeRel and therefore get no response
            // entry.
            idCodeRel = projectCardList.stream().collect(Collectors.toMap(x -> x.getId(), x -> x.getProjectCode()));
            List<String> projectCodeList = projectCardList.stream().map(PtmProjectCard::getProjectCode).distinct().collect(Collectors.toList());
            // 再通过code列表去查询code，getAppInfoByCodeAndType
            tmAppDTOS = getAppInfoByCodeAndType(PtmCardTypeEnum.PROJECT.getType(),projectCodeList);
        }else if(VerifyAppPermissionEnum.TASK.getValue().equals(verifyAppPermissionReq.getType())){
            List<PtmBacklog> backlogList = todoBacklogQueryParentService.selectPtmBacklogByIds(filterBusinessIdList);
            //处理跨租户回复任务
            backlogList = handleSpecialTask(backlogList,resps);

            // Backlogs that the query did not return have no key here and so get no response
            // entry.
            idCodeRel = backlogList.stream().collect(Collectors.toMap(x -> x.getBacklogId(), x -> x.getTaskDefCode()));
            List<String> taskDefCodeList = backlogList.stream().map(PtmBacklog::getTaskDefCode).distinct().collect(Collectors.toList());
            tmAppDTOS = getAppInfoByCodeAndType(PtmCardTypeEnum.TASK.getType(),taskDefCodeList);
        }

        // Appends one entry per key of idCodeRel to the same resps list and returns that list.
        return batchCheckAppPermission(verifyAppPermissionReq.getUserId(),tmAppDTOS,idCodeRel,resps);
    }

    /**
     * 批量校验应用权限
     * @param userId
     * @param tmAppList  {type:TASK,code:1234,appCode:3333}
     * @param idCodeRel 1234-5678
     * @return
     */
    private List<VerifyAppPermissionResp> batchCheckAppPermission(String userId, List<TmAppDTO> tmAppList, Map<Long, String> idCodeRel, List<VerifyAppPermissionResp> resps) {
        // 调cac接口查询应用权限列表
        List<UserAppDTO> userAppList = cacService.qryUserAppByUserId(StringUtils.isNotBlank(userId) ? userId : AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
        //code-appCode
        Map<String, String> busiCodeAppCodeRel = tmAppList.stream().collect(Collectors.toMap(TmAppDTO::getCode, TmAppDTO::getAppCode, (oldValue, newValue) -> oldValue));
        //appCode-name
        Map<String, String> busiCodeNameRel = tmAppList.stream().collect(Collectors.toMap(TmAppDTO::getAppCode, TmAppDTO::getAppName, (oldValue, newValue) -> oldValue));
        //appCode列表
        List<String> appCodeList = userAppList.stream().map(UserAppDTO::getId).distinct().collect(Collectors.toList());
        // Iteration follows HashMap order, so the result order need not match the request.
        // Example: idCodeRel {5678 → 1234}, tmAppList [{code 1234, appCode 3333, name N}] and user
        // apps [3333] yield businessId 5678, appCode 3333, name N, permission true.
        for(Long businessId: idCodeRel.keySet()){
            VerifyAppPermissionResp resp = new VerifyAppPermissionResp();
            resp.setBusinessId(businessId);
            String appCode = busiCodeAppCodeRel.get(idCodeRel.get(businessId));
            resp.setHasAppPermission(appCodeList.contains(appCode));
            resp.setAppCode(appCode);
            resp.setAppName(busiCodeNameRel.get(appCode));
            resps.add(resp);
        }
        return resps;
    }

    /**
     * 处理跨租户回复任务，直接视为有权限
     * @param backlogList
     * @return
     */
    private List<PtmBacklog> handleSpecialTask(List<PtmBacklog> backlogList,List<VerifyAppPermissionResp> resps){
        // Cross-tenant reply backlogs are granted with only businessId set, leaving app code and
        // name empty.
        List<PtmBacklog> spBacklogList = backlogList.stream().filter(x -> PtmBacklogTypeEnum.REPLY_CROSS_TENANT.getValue().equals(x.getType()))
                .collect(Collectors.toList());
        if(CollectionUtil.isNotEmpty(spBacklogList)){
            spBacklogList.forEach(x -> {
                VerifyAppPermissionResp resp = new VerifyAppPermissionResp();
                resp.setHasAppPermission(true);
                resp.setBusinessId(x.getBacklogId());
                resps.add(resp);
            });
        }
        // Returns the remaining backlogs as a new list; the input list is not modified.
        return backlogList.stream().filter(x -> !PtmBacklogTypeEnum.REPLY_CROSS_TENANT.getValue().equals(x.getType())).collect(Collectors.toList());
    }

    /**
     * 处理任务二
     * @param businessIdList
     * @param type
     * @param resps
     * @return
     */
    private List<Long> handleFlowEngine(List<Long> businessIdList,Integer type,List<VerifyAppPermissionResp> resps) {
        if(VerifyAppPermissionEnum.PROJECT.getValue().equals(type)){
            // Every id the BPM service returns as a Task is granted without an app check.
            List<Task> taskList = bpmProjectHandleService.getByIdList(businessIdList);
            // Nothing found means all ids go on to the app check unchanged.
            if(CollectionUtil.isEmpty(taskList)){
                return businessIdList;
            }
            // Ids are deduplicated before granting; CollectionUtils.subtract removes one
            // occurrence per found id, and its Collection result is wrapped in a new ArrayList.
            List<Long> taskIds = taskList.stream().map(Task::getId).distinct().collect(Collectors.toList());
            taskIds.forEach(taskId -> {
                VerifyAppPermissionResp resp = new VerifyAppPermissionResp();
                resp.setHasAppPermission(true);
                resp.setBusinessId(taskId);
                resps.add(resp);
            });
            //用list类型装箱
            return new ArrayList<>(CollectionUtils.subtract(businessIdList, taskIds));
        }else if(VerifyAppPermissionEnum.TASK.getValue().equals(type)){
            // Same shortcut for tasks: the ids of the returned BacklogBO entries are granted and
            // then subtracted from the request ids.
            List<BacklogBO> backlogList = bpmTodoBacklogQueryService.selectBacklogListByWorkitemList(businessIdList);
            if(CollectionUtil.isEmpty(backlogList)){
                return businessIdList;
            }
            List<Long> backlogIds = backlogList.stream().map(BacklogBO::getId).distinct().collect(Collectors.toList());
            backlogIds.forEach(backlogId -> {
                VerifyAppPermissionResp resp = new VerifyAppPermissionResp();
                resp.setHasAppPermission(true);
                resp.setBusinessId(backlogId);
                resps.add(resp);
            });
            return new ArrayList<>(CollectionUtils.subtract(businessIdList, backlogIds));
        }
        // Any other type yields an empty list, which makes extVerifyAppPermission return at once
        // with no entries.
        return new ArrayList<>();
    }
}
