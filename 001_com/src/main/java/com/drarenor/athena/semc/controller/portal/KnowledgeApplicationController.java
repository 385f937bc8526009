/*
 * Serves the REST endpoints that manage tenant-scoped links between a knowledge assistant
 * (knowledgeId) and an application (applicationType plus applicationId). Every handler reads
 * tenant and user from AppAuthContextHolder, so a caller only reads or changes rows of its own
 * tenant. Uniqueness is checked here in memory: new or changed keys are compared with all
 * non-deleted rows of the tenant, and clashes come back inside a success response instead of being
 * written. Enabling, disabling, re-pointing and deleting are followed by authorizeUserApp with an
 * INSERT or DELETE action, and two dropdown endpoints offer only applications and assistants not
 * yet linked.
 */
package com.drarenor.athena.semc.controller.portal;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ResultBean;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationEnableReq;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationListReq;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationNewDataReq;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationNewDataResp;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;
import com.drarenor.athena.semc.proxy.ania.service.AniaService;
import com.drarenor.athena.semc.proxy.ania.service.model.KnowledgeAssistantDTO;
import com.drarenor.athena.semc.service.applink.AppLinkService;
import com.drarenor.athena.semc.service.portal.IknowledgeApplicationService;
import com.drarenor.athena.semc.util.DateUtils;

import io.swagger.v3.oas.annotations.Operation;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * (KnowledgeApplicationRef)表控制层
 *
 */
@RestController
@RequestMapping("/semc/api/knowledge/application")
public class KnowledgeApplicationController {
    /**
     * Used for the authorization trace lines written before each authorizeUserApp call; error
     * logging goes through logger below, and both are bound to this class.
     */
    private static final Logger log=LoggerFactory.getLogger(KnowledgeApplicationController.class);

    private static final Logger logger = LoggerFactory.getLogger(KnowledgeApplicationController.class);
    /**
     * Owns persistence of the link rows (base mapper, updateById, updateBatchById,
     * batchInsertRecord) and the user-app authorization calls.
     */
    @Autowired
    private IknowledgeApplicationService knowledgeApplicationService;
    /**
     * Source of the tenant's manageable applications for the application dropdown.
     */
    @Autowired
    private AppLinkService appLinkService;

    /**
     * Source of the tenant's knowledge assistants for the knowledge dropdown.
     */
    @Autowired
    private AniaService aniaService;
    @Operation(summary = "查询知识库应用关系列表")
    @PostMapping("/list")
    public ResultPageBean list(@RequestBody @Valid KnowledgeApplicationListReq knowledgeApplicationListReq) throws Exception {
        try {
            String tenantId= AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
            // Any tenantId the client put into the request body is overwritten, so the query is
            // always scoped to the caller's tenant; paging and filtering are left to the service.
            knowledgeApplicationListReq.setTenantId(tenantId);
            return ResultPageBean.success(knowledgeApplicationService.getKnowledgeApplicationList(knowledgeApplicationListReq));
        }catch (Exception e){
            logger.error("query list error. knowledgeApplicationListReq:{}", knowledgeApplicationListReq, e);
            // The original exception is only logged; the caller receives a new Exception carrying
            // just this fixed message.
            throw new Exception("查询知识库应用关系列表");
        }
    }

    @Operation(summary = "新增知识库应用关系")
    @PostMapping("/batchInsert")
    public ResultBean batchInsert(@RequestBody List<KnowledgeApplicationNewDataReq> reqList) throws Exception {
        try {
            String tenantId= AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
            // A null or empty list skips the size limit; 21 or more entries throw, which the catch
            // below turns into the generic exception.
            if(CollectionUtils.isNotEmpty(reqList) &&reqList.size()>20){
                throw  new Exception("批量数据大于20");
            }
            KnowledgeApplicationNewDataResp resp = new KnowledgeApplicationNewDataResp();
            List<String> repeatApplicationIdList = new ArrayList<>();
            List<String> repeatKnowledgeIdList = new ArrayList<>();
            resp.setRepeatKnowledgeIdList(repeatKnowledgeIdList);
            resp.setRepeatApplicationIdList(repeatApplicationIdList);
            // All non-deleted links of the tenant are loaded once and every duplicate check below
            // runs in memory against that list.
            QueryWrapper<KnowledgeApplicationRef> param = new QueryWrapper<>();
            param.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            param.eq("del_flag", 0);
            List<KnowledgeApplicationRef> knowledgeApplicationRefs = knowledgeApplicationService.getBaseMapper().selectList(param);
            if(CollectionUtils.isNotEmpty(knowledgeApplicationRefs)){
                // The application key joins type and id with "@@@", e.g. type 1 and id "abc" give
                // "1@@@abc"; string concatenation turns a null part into the text "null".
                List<String> applicationList = knowledgeApplicationRefs.stream().map(d->""+d.getApplicationType()+"@@@"+d.getApplicationId()).collect(Collectors.toList());
                List<String> knowledgeList = knowledgeApplicationRefs.stream().map(KnowledgeApplicationRef::getKnowledgeId).collect(Collectors.toList());
                // Each request entry is checked for both kinds of clash independently, so one
                // entry can land in both lists.
                for (KnowledgeApplicationNewDataReq knowledgeApplicationNewDataReq : reqList) {
                    String appIdType=""+knowledgeApplicationNewDataReq.getApplicationType()+"@@@"+knowledgeApplicationNewDataReq.getApplicationId();
                    if(applicationList.contains(appIdType)){
                        repeatApplicationIdList.add(appIdType);
                    }
                    if(knowledgeList.contains(knowledgeApplicationNewDataReq.getKnowledgeId())) {
                        repeatKnowledgeIdList.add(knowledgeApplicationNewDataReq.getKnowledgeId());
                    }
                }
            }
            // A single clash rejects the whole batch; the response is still a success, so callers
            // must inspect the two repeat lists to know whether anything was saved.
            if(CollectionUtils.isNotEmpty(repeatApplicationIdList)||CollectionUtils.isNotEmpty(repeatKnowledgeIdList)){
                return ResultBean.success(resp);
            }
            // Tenant and audit names are taken from the login context and replace whatever the
            // client sent; creator and modifier are the same user on insert.
            if(CollectionUtils.isNotEmpty(reqList)){
                for (KnowledgeApplicationNewDataReq knowledgeApplicationNewDataReq : reqList) {
                    knowledgeApplicationNewDataReq.setTenantId(tenantId);
                    knowledgeApplicationNewDataReq.setModifyUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName());
                    knowledgeApplicationNewDataReq.setCreateUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName());
                }
            }
            // Unlike update, batchEnable and delete, no authorizeUserApp call follows the insert
            // here.
            knowledgeApplicationService.batchInsertRecord(reqList);
            return ResultBean.success(resp);
        }catch (Exception e){
            logger.error("batchInsert error. reqList:{}", reqList, e);
            throw new Exception("查询知识库应用关系列表");
        }
    }
    @Operation(summary = "更新知识库应用关系")
    @PostMapping("/updateRecord")
    public ResultBean updateRecord(@RequestBody KnowledgeApplicationNewDataReq req) throws Exception {
        try {
            KnowledgeApplicationNewDataResp resp = new KnowledgeApplicationNewDataResp();
            List<String> repeatApplicationIdList = new ArrayList<>();
            List<String> repeatKnowledgeIdList = new ArrayList<>();
            resp.setRepeatKnowledgeIdList(repeatKnowledgeIdList);
            resp.setRepeatApplicationIdList(repeatApplicationIdList);
            QueryWrapper<KnowledgeApplicationRef> param = new QueryWrapper<>();
            param.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            param.eq("del_flag", 0);
            // Loaded before the current row, this list contains the row being edited as well,
            // which is why the checks below first compare with its own current values.
            List<KnowledgeApplicationRef> knowledgeApplicationRefs = knowledgeApplicationService.getBaseMapper().selectList(param);
            QueryWrapper<KnowledgeApplicationRef> nowParam = new QueryWrapper<>();
            nowParam.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            nowParam.eq("id", req.getId());
            // The current row is fetched by id within the tenant without a del_flag condition; its
            // values are needed later to revoke the old authorization.
            KnowledgeApplicationRef nowData= knowledgeApplicationService.getBaseMapper().selectOne(nowParam);
            if (nowData == null) {
                // Thrown inside the try, so the caller sees the generic update message instead.
                throw new Exception("记录不存在");
            }
            if(CollectionUtils.isNotEmpty(knowledgeApplicationRefs)){
                List<String> applicationList = knowledgeApplicationRefs.stream().map(d->""+d.getApplicationType()+"@@@"+d.getApplicationId()).collect(Collectors.toList());
                List<String> knowledgeList = knowledgeApplicationRefs.stream().map(KnowledgeApplicationRef::getKnowledgeId).collect(Collectors.toList());
                String appIdType=""+req.getApplicationType()+"@@@"+req.getApplicationId();
                String nowAppIdType=""+nowData.getApplicationType()+"@@@"+nowData.getApplicationId();
                // Only a changed application key is checked, so saving a row with its own
                // unchanged key, e.g. "1@@@abc" to "1@@@abc", does not report itself as a
                // duplicate.
                if(!Objects.equals(nowAppIdType,appIdType)){
                    if(applicationList.contains(appIdType)){
                        repeatApplicationIdList.add(appIdType);
                    }
                }

                // Same self-exclusion for the knowledge id: only a changed knowledge id is
                // compared with the stored ones.
                if(!Objects.equals(nowData.getKnowledgeId(),req.getKnowledgeId())){
                    if(knowledgeList.contains(req.getKnowledgeId())) {
                        repeatKnowledgeIdList.add(req.getKnowledgeId());
                    }
                }
            }
            // A clash returns success with the repeat lists and leaves the row and authorizations
            // untouched.
            if(CollectionUtils.isNotEmpty(repeatApplicationIdList)||CollectionUtils.isNotEmpty(repeatKnowledgeIdList)){
                return ResultBean.success(resp);
            }

            // A fresh entity carries only the editable fields plus modifier info; tenant and
            // creation fields are not set on it.
            KnowledgeApplicationRef ref = new KnowledgeApplicationRef();
            ref.setApplicationId(req.getApplicationId());
            ref.setAppPrimaryId(req.getAppPrimaryId());
            ref.setKnowledgeId(req.getKnowledgeId());
            ref.setApplicationSource(req.getApplicationSource());
            ref.setApplicationType(req.getApplicationType());
            ref.setIsEnable(req.getIsEnable());
            ref.setId(req.getId());
            ref.setModifyUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName());
            ref.setModifyUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
            ref.setModifyTime(DateUtils.getNowTime(""));
            knowledgeApplicationService.updateById(ref);

            // 如果状态以前的不一样，重新授权
            if (!nowData.getIsEnable().equals(req.getIsEnable())) {
                // Runs only when the enable status changed: becoming enabled grants with the new
                // values in ref, becoming unusable revokes with the old values in nowData, because
                // the old values are what was granted.
                if (Constants.VALID_STATUS_ENABLE.equals(req.getIsEnable())){
                    // 新增授权用户应用
                    log.info("updateRecord | update record authorize user app, param:{}, actionType:{}", JSONObject.toJSONString(Collections.singletonList(ref)), Constants.IamAuthorizeTypeEnum.INSERT.getVal());
                    knowledgeApplicationService.authorizeUserApp(Collections.singletonList(ref), Constants.IamAuthorizeTypeEnum.INSERT.getVal());
                }
                if (Constants.VALID_STATUS_UNUSABLE.equals(req.getIsEnable())){
                    // 删除授权用户应用
                    log.info("updateRecord | update record authorize user app, param:{}, actionType:{}", JSONObject.toJSONString(Collections.singletonList(nowData)), Constants.IamAuthorizeTypeEnum.DELETE.getVal());
                    knowledgeApplicationService.authorizeUserApp(Collections.singletonList(nowData), Constants.IamAuthorizeTypeEnum.DELETE.getVal());
                }
            }
            // 如果状态不变且是启用，且应用或知识库发生变化了，需要重新授权
            if (nowData.getIsEnable().equals(req.getIsEnable()) && Constants.VALID_STATUS_ENABLE.equals(req.getIsEnable())) {
                // Status unchanged and enabled: if the application (type plus appPrimaryId, e.g.
                // "2-p1") or the knowledge id changed, the old grant is revoked before the new one
                // is added; this check uses appPrimaryId while the duplicate check above uses
                // applicationId.
                if (!(nowData.getApplicationType() + "-" + nowData.getAppPrimaryId()).equals(ref.getApplicationType() + "-" + ref.getAppPrimaryId()) || !nowData.getKnowledgeId().equals(ref.getKnowledgeId())) {
                    // 1.删除授权用户应用
                    log.info("updateRecord | update record authorize user app, param:{}, actionType:{}", JSONObject.toJSONString(Collections.singletonList(nowData)), Constants.IamAuthorizeTypeEnum.DELETE.getVal());
                    knowledgeApplicationService.authorizeUserApp(Collections.singletonList(nowData), Constants.IamAuthorizeTypeEnum.DELETE.getVal());
                    // 2.新增授权用户应用
                    log.info("updateRecord | update record authorize user app, param:{}, actionType:{}", JSONObject.toJSONString(Collections.singletonList(ref)), Constants.IamAuthorizeTypeEnum.INSERT.getVal());
                    knowledgeApplicationService.authorizeUserApp(Collections.singletonList(ref), Constants.IamAuthorizeTypeEnum.INSERT.getVal());
                }
            }

            return ResultBean.success(resp);
        }catch (Exception e){
            logger.error("updateRecord error. req:{}", req, e);
            throw new Exception("更新知识库应用关系");
        }
    }
    @Operation(summary = "修改状态")
    @PostMapping("/batchEnable")
    public ResultBean batchEnable(@RequestBody KnowledgeApplicationEnableReq req) throws Exception {
        try {
            // A missing id list or status is a no-op success rather than an error.
            if(CollectionUtils.isEmpty(req.getIdList())||Objects.isNull(req.getStatus())){
                return ResultBean.success(null);
            }
            // Ids that do not belong to the caller's tenant are dropped, so foreign ids are
            // silently ignored.
            List<Long> tenantIdList = filterTenantIds(req.getIdList());
            if (CollectionUtils.isEmpty(tenantIdList)) {
                return ResultBean.success(null);
            }
            List<KnowledgeApplicationRef> result = new ArrayList<>();
            // Each update entity carries only id, status and modifier info.
            for (Long aLong : tenantIdList) {
                KnowledgeApplicationRef ref = new KnowledgeApplicationRef();
                ref.setIsEnable(req.getStatus());
                ref.setId(aLong);
                ref.setModifyUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName());
                ref.setModifyUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
                ref.setModifyTime(DateUtils.getNowTime(""));
                result.add(ref);
            }
            knowledgeApplicationService.updateBatchById(result);
            // Rows are reloaded after the update so authorizeUserApp gets full application and
            // knowledge data, not just the ids and status just set.
            QueryWrapper<KnowledgeApplicationRef> param = new QueryWrapper<>();
            param.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            param.in("id", tenantIdList);
            List<KnowledgeApplicationRef> knowledgeApplicationRefs = knowledgeApplicationService.getBaseMapper().selectList(param);
            // 判断是启用，还是停用授权
            Integer actionType = Constants.VALID_STATUS_ENABLE.equals(req.getStatus()) ? Constants.IamAuthorizeTypeEnum.INSERT.getVal() : Constants.IamAuthorizeTypeEnum.DELETE.getVal();
            log.info("batchEnable | batch enable authorize user app, param:{}, actionType:{}", JSONObject.toJSONString(knowledgeApplicationRefs), actionType);
            knowledgeApplicationService.authorizeUserApp(knowledgeApplicationRefs, actionType);
            return ResultBean.success(null);
        }catch (Exception e){
            // No logging in this handler; only the fixed message reaches the caller.
            throw new Exception("更新知识库应用关系");
        }
    }


    @Operation(summary = "删除知识库应用关系")
    @PostMapping("/delete")
    public ResultBean delete(@RequestBody KnowledgeApplicationEnableReq req) throws Exception {
        try {
            if(CollectionUtils.isEmpty(req.getIdList())){
                return ResultBean.success(null);
            }
            // Restricts the ids to the caller's tenant, as in batchEnable.
            List<Long> tenantIdList = filterTenantIds(req.getIdList());
            if (CollectionUtils.isEmpty(tenantIdList)) {
                return ResultBean.success(null);
            }
            List<KnowledgeApplicationRef> list = new ArrayList<>();
            for (Long aLong : tenantIdList) {
                KnowledgeApplicationRef ref = new KnowledgeApplicationRef();
                ref.setId(aLong);
                // Soft delete: del_flag 1 marks the row deleted, while the other lookups in this
                // controller filter on del_flag 0.
                ref.setDelFlag(1);
                ref.setDelTime(LocalDateTime.now());
                ref.setDelUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
                list.add(ref);
            }
            knowledgeApplicationService.updateBatchById(list);
            // 删除授权用户应用
            QueryWrapper<KnowledgeApplicationRef> param = new QueryWrapper<>();
            param.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            param.in("id", tenantIdList);
            // The reload has no del_flag condition, so it returns the rows just soft-deleted with
            // their last status and link data.
            List<KnowledgeApplicationRef> knowledgeApplicationRefs = knowledgeApplicationService.getBaseMapper().selectList(param);
            // Only rows that were enabled hold a grant, so disabled rows are not sent for
            // revocation.
            List<KnowledgeApplicationRef> enableList = knowledgeApplicationRefs.stream().filter(x -> Constants.VALID_STATUS_ENABLE.equals(x.getIsEnable())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(enableList)){
                log.info("delete | delete record authorize user app, param:{}, actionType:{}", JSONObject.toJSONString(enableList), Constants.IamAuthorizeTypeEnum.DELETE.getVal());
                knowledgeApplicationService.authorizeUserApp(enableList, Constants.IamAuthorizeTypeEnum.DELETE.getVal());
            }
             
            return ResultBean.success(null);
        }catch (Exception e){
            logger.error("updateRecord error. req:{}", req, e);
            throw new Exception("更新知识库应用关系");
        }
    }
    @Operation(summary = "应用下拉列表")
    @PostMapping("/applicationList")
    public ResultBean applicationList() throws Exception {
        try {
            List<JSONObject> result=new ArrayList<>();
            AuthoredUser user=AppAuthContextHolder.getContext().getAuthoredUser();
            List<AppLinkDTO>  appLinkListDTO=appLinkService.queryManageListSync(user);
            if(CollectionUtils.isEmpty(appLinkListDTO)){
                // The empty case sets the response on a bare ResultBean instead of using
                // ResultBean.success.
                ResultBean resultBean=new ResultBean();
                resultBean.setResponse(result);
                return resultBean;
            }
            QueryWrapper<KnowledgeApplicationRef> param = new QueryWrapper<>();
            param.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            param.eq("del_flag", 0);
            List<KnowledgeApplicationRef> knowledgeApplicationRefs = knowledgeApplicationService.getBaseMapper().selectList(param);
            // Keys use the same "type@@@applicationId" form as the duplicate checks, matching
            // "type@@@code" built in filterRepeatApp because code becomes applicationId below.
            List<String> kList = knowledgeApplicationRefs.stream().map(d->""+d.getApplicationType()+"@@@"+d.getApplicationId()).collect(Collectors.toList());
            appLinkListDTO = filterRepeatApp(appLinkListDTO,kList);
            if(CollectionUtils.isNotEmpty(appLinkListDTO)){
                for (AppLinkDTO appLinkDTO : appLinkListDTO) {
                    JSONObject jsonObject=new JSONObject();
                    // The dropdown fields use the same names as the request fields, so a chosen
                    // entry can be sent back as applicationId, appPrimaryId, applicationSource and
                    // applicationType; applicationDesc is code and name joined by a space.
                    jsonObject.put("applicationId",appLinkDTO.getCode());
                    jsonObject.put("appPrimaryId",appLinkDTO.getPrimaryId());
                    jsonObject.put("applicationName",appLinkDTO.getName());
                    jsonObject.put("applicationSource",appLinkDTO.getDataSource());
                    jsonObject.put("applicationType",appLinkDTO.getType());
                    jsonObject.put("applicationDesc",""+appLinkDTO.getCode()+" "+appLinkDTO.getName());
                    result.add(jsonObject);
                }
            }
            ResultBean resultBean=new ResultBean();
            resultBean.setResponse(result);
            return resultBean;
        }catch (Exception e){
            throw new Exception("应用下拉列表");
        }
    }
    @Operation(summary = "知识库下拉列表")
    @PostMapping("/knowledgeList")
    public ResultBean knowledgeList() throws Exception {
        try {
            List<JSONObject> result=new ArrayList<>();
            List<KnowledgeAssistantDTO>  ks=aniaService.getKnowledgeAssistants(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            if(CollectionUtils.isEmpty(ks)){
                ResultBean resultBean=new ResultBean();
                resultBean.setResponse(result);
                return resultBean;
            }
            QueryWrapper<KnowledgeApplicationRef> param = new QueryWrapper<>();
            param.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            param.eq("del_flag", 0);
            List<KnowledgeApplicationRef> knowledgeApplicationRefs = knowledgeApplicationService.getBaseMapper().selectList(param);
            // Holds the knowledge ids already linked in the tenant's non-deleted rows.
            List<String> kList = knowledgeApplicationRefs.stream().map(KnowledgeApplicationRef::getKnowledgeId).collect(Collectors.toList());

            if(CollectionUtils.isNotEmpty(ks)){
                for (KnowledgeAssistantDTO knowledgeAssistantDTO : ks) {
                    // Assistants without a code are skipped; the assistant code becomes the
                    // knowledgeId the link rows store.
                    if(StringUtils.isNoneBlank(knowledgeAssistantDTO.getAssistantCode())&&!kList.contains(knowledgeAssistantDTO.getAssistantCode())) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("knowledgeId", knowledgeAssistantDTO.getAssistantCode());
                        jsonObject.put("knowledgeName", knowledgeAssistantDTO.getName());
                        jsonObject.put("knowledgeDesc", "" + knowledgeAssistantDTO.getAssistantCode() + " " + knowledgeAssistantDTO.getName());
                        result.add(jsonObject);
                    }
                }
            }
            ResultBean resultBean=new ResultBean();
            resultBean.setResponse(result);
            return resultBean;
        }catch (Exception e){
            throw new Exception("知识库下拉列表");
        }
    }
    /**
     * Returns those of the given ids that exist in the caller's tenant, in the order the query
     * returns them; there is no del_flag condition, so soft-deleted rows still pass.
     */
    private List<Long> filterTenantIds(List<Long> idList){
        QueryWrapper<KnowledgeApplicationRef> tenantParam = new QueryWrapper<>();
        tenantParam.eq("tenant_id", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
        tenantParam.in("id", idList);
        return knowledgeApplicationService.getBaseMapper().selectList(tenantParam).stream().map(KnowledgeApplicationRef::getId).collect(Collectors.toList());
    }
    /**
     * Merges preset and IAM entries that describe the same application and drops entries already
     * linked or without a code.
     */
    private List<AppLinkDTO> filterRepeatApp(List<AppLinkDTO> appLinkListDT,List<String>kList){
        List<AppLinkDTO> appLinkDTOList=new ArrayList<>();
        List<AppLinkDTO> matchedLinkList=appLinkListDT.stream().filter(x->x.getDataSource().equals(ApplicationTypeEnum.PRESET_APPLICATION.getType())).collect(Collectors.toList());
        // Preset entries are keyed by appId; with duplicate keys the first entry wins.
        Map<String, AppLinkDTO> preListMap = matchedLinkList.stream().collect(Collectors.toMap(AppLinkDTO::getAppId, Function.identity(), (a, b) -> a));
        List<AppLinkDTO> iamLinkList=appLinkListDT.stream().filter(x->x.getDataSource().equals(ApplicationTypeEnum.IAM_APPLICATION.getType())).collect(Collectors.toList());
        // IAM entries are keyed by primaryId, the key that preset appIds are matched against
        // below.
        Map<String, AppLinkDTO> iamListMap = iamLinkList.stream().collect(Collectors.toMap(AppLinkDTO::getPrimaryId, Function.identity(), (a, b) -> a));
        for (AppLinkDTO appLink : appLinkListDT) {
            AppLinkDTO iamData = iamListMap.get(appLink.getAppId());
            // A preset entry whose appId equals an IAM entry's primaryId is dropped so only the
            // IAM entry remains, e.g. preset appId "A" and IAM primaryId "A" leave just the IAM
            // one.
            if (appLink.getDataSource().equals(ApplicationTypeEnum.PRESET_APPLICATION.getType())&&null!=iamData) {
                continue;
            }
            AppLinkDTO preData = preListMap.get(appLink.getPrimaryId());
            // Any non-preset entry whose primaryId matches a preset appId takes the preset's name;
            // this changes the DTO inside the list passed in.
            if(!appLink.getDataSource().equals(ApplicationTypeEnum.PRESET_APPLICATION.getType())&&null!=preData){
                appLink.setName(preData.getName());
            }
            // Kept entries need a non-blank code and a "type@@@code" key not yet present among the
            // linked applications.
            if (StringUtils.isNoneBlank(appLink.getCode())&&!kList.contains(""+appLink.getType()+"@@@"+appLink.getCode())) {
                appLinkDTOList.add(appLink);
            }
        }
        return  appLinkDTOList;
    }
}
