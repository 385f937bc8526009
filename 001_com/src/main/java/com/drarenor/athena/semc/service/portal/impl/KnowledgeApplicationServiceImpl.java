/*
 * Serves knowledge-to-application relation records: it lists them with display names and in-memory
 * filtering and paging, inserts them in batches, and grants application access to users. The list
 * path loads every record for one enable flag. It joins knowledge assistants for the tenant by
 * code, and the current user's application links by type and code. It filters the rows by
 * case-insensitive substring, then slices one page. Batch insert saves the rows first, then passes
 * the enabled ones to authorizeUserApp. That method expands org, role, department and individual
 * grants into user sids and sends them to IAM in chunks of 100.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ResponseBody;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.common.enums.BizAuthTypeEnum;
import com.drarenor.athena.semc.dto.PageInfo;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationListReq;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationListResp;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationNewDataReq;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;
import com.drarenor.athena.semc.mapper.common.BizObjAuthRelMapper;
import com.drarenor.athena.semc.mapper.portal.KnowledgeApplicationMapper;
import com.drarenor.athena.semc.proxy.ania.service.AniaService;
import com.drarenor.athena.semc.proxy.ania.service.model.KnowledgeAssistantDTO;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.eoc.service.model.UserDeptInfoDTO;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.proxy.iam.service.model.OrgRoleUserDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.UserDTO;
import com.drarenor.athena.semc.service.applink.AppLinkService;
import com.drarenor.athena.semc.service.portal.IknowledgeApplicationService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KnowledgeApplicationServiceImpl extends ServiceImpl<KnowledgeApplicationMapper, KnowledgeApplicationRef> implements IknowledgeApplicationService {

    private static final Logger log = LoggerFactory.getLogger(KnowledgeApplicationServiceImpl.class);

    /**
     * Used for the list query; inserts go through the inherited saveBatch instead.
     */
    @Autowired
    private KnowledgeApplicationMapper knowledgeApplicationMapper;
    @Resource
    private BizObjAuthRelMapper bizObjAuthRelMapper;

    @Autowired
    private AniaService aniaService;

    @Autowired
    private IamService iamService;

    @Autowired
    private EocService eocService;

    @Autowired
    private AppLinkService appLinkService;


    /**
     * 获取知识和应用关系列表
     * @param req
     * @return
     */
    @Override
    public ResponseBody getKnowledgeApplicationList(KnowledgeApplicationListReq req) {
        List<KnowledgeApplicationListResp> result = new ArrayList<>();
        // Only the enable flag reaches the query; name filtering and paging are done in memory on
        // the whole returned list.
        List<KnowledgeApplicationRef> list = knowledgeApplicationMapper.selectByPage(req.getIsEnable());
        // Stays 0 on the early return, so an empty table reports a total of 0.
        Integer total = 0;
        if(CollectionUtils.isEmpty(list)){
            return ResponseBody.getInstance(result,PageInfo.getPageInfo(req.getPageNum(),req.getPageSize(),total));
        }
        //获取原子知识
        List<KnowledgeAssistantDTO> kList = aniaService.getKnowledgeAssistants(req.getTenantId());
        // Keyed by assistant code, which rows store as knowledgeId; if two assistants share a
        // code, the later one wins.
        Map<String,KnowledgeAssistantDTO> assistantMap = new HashMap<>();
        if(CollectionUtils.isNotEmpty(kList)){
            for (KnowledgeAssistantDTO knowledgeAssistantDTO : kList){
                assistantMap.put(knowledgeAssistantDTO.getAssistantCode(),knowledgeAssistantDTO);
            }
        }
        // 获取应用信息
        Map<String,AppLinkDTO> appMap = getAppMap();
        // With a blank application term every row passes; otherwise a row passes if the linked app
        // name or the application id contains the term, ignoring case. Example: term "crm" keeps a
        // row named "CRM Portal" and also a row with id "app_crm01".
        list = list.stream().filter(d -> {
            if(StringUtils.isBlank(req.getApplication())){
                return true;
            }
            boolean nameType;
            // Same key format as getAppMap, type + "@@@" + code, so a row whose app is missing
            // from the user's list matches by id only.
            AppLinkDTO appLinkDTO1 = appMap.get("" + d.getApplicationType() + "@@@" + d.getApplicationId());
            if (!Objects.isNull(appLinkDTO1) && !StringUtils.isBlank(appLinkDTO1.getName())) {
                String nameUp = appLinkDTO1.getName().toUpperCase();
                String requestUp = req.getApplication().toUpperCase();
                nameType = nameUp.contains(requestUp);
            } else {
                nameType = false;
            }
            String idUp = d.getApplicationId().toUpperCase();
            String requestUp = req.getApplication().toUpperCase();
            boolean idType = idUp.contains(requestUp);
            return nameType || idType;
        }).filter(d -> {
              // Same rule as the application filter, applied to the assistant name and the
              // knowledgeId.
              if(StringUtils.isBlank(req.getKnowledge())){
                  return true;
              }
              boolean nameType;
              KnowledgeAssistantDTO assistantDTO1 = assistantMap.get(d.getKnowledgeId());
              if (!Objects.isNull(assistantDTO1) && !StringUtils.isBlank(assistantDTO1.getName())) {
                  String nameUp = assistantDTO1.getName().toUpperCase();
                  String requestUp = req.getKnowledge().toUpperCase();
                  nameType = nameUp.contains(requestUp);
              } else {
                  nameType = false;
              }
              String idUp = d.getKnowledgeId().toUpperCase();
              String requestUp = req.getKnowledge().toUpperCase();
              boolean idType = idUp.contains(requestUp);
              return nameType || idType;
        }).collect(Collectors.toList());
        // Total counts the rows after filtering but before paging.
        total = list.size();
        // Pages are 1-based. Example: pageNum 3 and pageSize 10 give fromIndex 20; with 25 rows,
        // toIndex 30 is clipped to 25 and rows 20 to 24 are returned. A start past the end, or a
        // negative start from pageNum 0, returns an empty page with the real total.
        int fromIndex = (req.getPageNum()-1)*req.getPageSize();
        if(fromIndex>=list.size() || fromIndex < 0){
            return ResponseBody.getInstance(result,PageInfo.getPageInfo(req.getPageNum(),req.getPageSize(),total));
        }
        int toIndex = fromIndex+req.getPageSize();
        if(toIndex > list.size()) {
            toIndex = list.size();
        }
        // subList is a view over the filtered list, read only by the loop below.
        list = list.subList(fromIndex,toIndex);

        for (KnowledgeApplicationRef knowledgeApplicationRef : list) {
            KnowledgeApplicationListResp resp = new KnowledgeApplicationListResp();
            resp.setApplicationId(knowledgeApplicationRef.getApplicationId());
            resp.setAppPrimaryId(knowledgeApplicationRef.getAppPrimaryId());
            resp.setKnowledgeId(knowledgeApplicationRef.getKnowledgeId());
            resp.setApplicationSource(knowledgeApplicationRef.getApplicationSource());
            resp.setApplicationType(knowledgeApplicationRef.getApplicationType());
            // 获取应用名称
            String applicationName = "";
            AppLinkDTO appLinkDTO = appMap.get("" + knowledgeApplicationRef.getApplicationType() + "@@@" + knowledgeApplicationRef.getApplicationId());
            if (Objects.nonNull(appLinkDTO)) {
                applicationName = appLinkDTO.getName();
            }
            resp.setApplicationName(applicationName);
            // 获取原子知识名称
            String knowledgeName = "";
            KnowledgeAssistantDTO assistantDTO = assistantMap.get(knowledgeApplicationRef.getKnowledgeId());
            if (Objects.nonNull(assistantDTO)) {
                knowledgeName = assistantDTO.getName();
            }
            resp.setKnowledgeName(knowledgeName);
            resp.setId(knowledgeApplicationRef.getId());
            resp.setIsEnable(knowledgeApplicationRef.getIsEnable());
            // The description fields show "name（id）" with full-width parentheses.
            resp.setKnowledgeDesc(knowledgeName+"（"+knowledgeApplicationRef.getKnowledgeId()+"）");
            resp.setApplicationDes(applicationName+"（"+knowledgeApplicationRef.getApplicationId()+"）");
            resp.setModifyUserDesc(knowledgeApplicationRef.getModifyUserName()+"（"+knowledgeApplicationRef.getModifyUserId()+"）");
            resp.setCreateUserId(knowledgeApplicationRef.getCreateUserId());
            resp.setCreateTime(knowledgeApplicationRef.getCreateTime());
            resp.setModifyTime(knowledgeApplicationRef.getModifyTime());
            resp.setModifyUserId(knowledgeApplicationRef.getModifyUserId());
            resp.setModifyUserName(knowledgeApplicationRef.getModifyUserName());
            resp.setCreateUserName(knowledgeApplicationRef.getCreateUserName());
            result.add(resp);
        }

        return ResponseBody.getInstance(result,PageInfo.getPageInfo(req.getPageNum(),req.getPageSize(),total));
    }


    /**
     * 批量插入关联关系记录
     *
     * @param reqList
     */
    @Override
    public void batchInsertRecord(List<KnowledgeApplicationNewDataReq> reqList) {
        // Copies the request fields only; ids, creator and modifier ids and timestamps are not set
        // here.
        List<KnowledgeApplicationRef> result = new ArrayList<>();
        for (KnowledgeApplicationNewDataReq knowledgeApplicationNewDataReq : reqList) {
            KnowledgeApplicationRef ref = new KnowledgeApplicationRef();
            ref.setApplicationSource(knowledgeApplicationNewDataReq.getApplicationSource());
            ref.setApplicationType(knowledgeApplicationNewDataReq.getApplicationType());
            ref.setApplicationId(knowledgeApplicationNewDataReq.getApplicationId());
            ref.setAppPrimaryId(knowledgeApplicationNewDataReq.getAppPrimaryId());
            ref.setKnowledgeId(knowledgeApplicationNewDataReq.getKnowledgeId());
            ref.setIsEnable(knowledgeApplicationNewDataReq.getIsEnable());
            ref.setTenantId(knowledgeApplicationNewDataReq.getTenantId());
            ref.setModifyUserName(knowledgeApplicationNewDataReq.getModifyUserName());
            ref.setCreateUserName(knowledgeApplicationNewDataReq.getCreateUserName());
            result.add(ref);
        }
        // Every row is saved, disabled ones included, before any authorization is attempted.
        saveBatch(result);

        // Only rows whose isEnable equals VALID_STATUS_ENABLE get user grants; disabled rows are
        // stored without them.
        List<KnowledgeApplicationRef> enableList = result.stream().filter(x -> Constants.VALID_STATUS_ENABLE.equals(x.getIsEnable())).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(enableList)) {
            log.info("batchInsertRecord | batch insert record authorize user app, param:{}, actionType:{}", JSONObject.toJSONString(enableList), Constants.IamAuthorizeTypeEnum.INSERT.getVal());
            authorizeUserApp(enableList, Constants.IamAuthorizeTypeEnum.INSERT.getVal());
        }
    }

    /**
     * 数据变动后，关联授权应用
     *
     * @param result
     */
    @Override
    public void authorizeUserApp(List<KnowledgeApplicationRef> result, Integer actionType) {
        // 查询应用的授权对象
        List<BizObjAuthRel> authRelList = bizObjAuthRelMapper.queryAuthListByAppId(result);
        log.info("KnowledgeApplicationServiceImpl | query auth list by appId, param:{}, result:{}", JSONObject.toJSONString(result), JSONObject.toJSONString(authRelList));
        // No grant records for these apps means there are no users to authorize.
        if (CollectionUtils.isEmpty(authRelList)) {
            return;
        }
        // 获取所有授权对象
        List<OrgRoleUserDTO> orgUserList = Lists.newArrayList();
        // The lists default to empty, so for a grant type that has no query the per-app loops
        // below match nothing.
        List<OrgRoleUserDTO> roleUserList = Lists.newArrayList();
        List<UserDeptInfoDTO> deptUserList = Lists.newArrayList();
        // Org sids are collected across all apps and de-duplicated, so IAM is queried once for
        // every app in the batch.
        List<Long> orgSidList = authRelList.stream().filter(x -> BizAuthTypeEnum.ORG.getValue().equals(x.getAuthType())).map(BizObjAuthRel::getAuthId).distinct().collect(Collectors.toList());
        // 返回包含用户信息的组织列表
        if (CollectionUtils.isNotEmpty(orgSidList)) {
            orgUserList = iamService.queryUserByAllOrgSidList(orgSidList);
            log.info("KnowledgeApplicationServiceImpl | query org user by orgSidList, param:{}, result:{}", JSONObject.toJSONString(orgSidList), JSONObject.toJSONString(orgUserList));
        }
        List<Long> roleSidList = authRelList.stream().filter(x -> BizAuthTypeEnum.ROLE.getValue().equals(x.getAuthType())).map(BizObjAuthRel::getAuthId).distinct().collect(Collectors.toList());
        // 返回包含用户信息的角色列表
        if (CollectionUtils.isNotEmpty(roleSidList)) {
            roleUserList = iamService.queryUserByAllRoleSidList(roleSidList);
        }
        // 获取部门列表
        List<Long> deptSidList = authRelList.stream().filter(x -> BizAuthTypeEnum.DEPARTMENT.getValue().equals(x.getAuthType())).map(BizObjAuthRel::getAuthId).distinct().collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(deptSidList)) {
            deptUserList = eocService.queryUserByDeptSidList(deptSidList);
            log.info("KnowledgeApplicationServiceImpl | query user by deptSidList, param:{}, result:{}", JSONObject.toJSONString(deptSidList), JSONObject.toJSONString(deptUserList));
        }
        // Grants are grouped by subType-objId, which is matched against each row's
        // applicationType-appPrimaryId. This uses a "-" separator, not the "@@@" used for display
        // keys.
        Map<String, List<BizObjAuthRel>> appIdMap = authRelList.stream().collect(Collectors.groupingBy(x -> x.getBizObjSubType() + "-" + x.getBizObjId()));
        // 获取每个应用的授权用户
        for (KnowledgeApplicationRef applicationRef : result) {
            // An app with no grant records is skipped, so no IAM call is made for it.
            List<BizObjAuthRel> appAuthRelList = appIdMap.get(applicationRef.getApplicationType() + "-" + applicationRef.getAppPrimaryId());
            if (CollectionUtils.isEmpty(appAuthRelList)) {
                continue;
            }
            //每个人授权
            List<Long> allUserSidList = Lists.newArrayList();
            // 处理组织授权
            List<Long> currentOrgSidList = appAuthRelList.stream().filter(x -> BizAuthTypeEnum.ORG.getValue().equals(x.getAuthType())).map(BizObjAuthRel::getAuthId).distinct().collect(Collectors.toList());
            // Collects the users of each org this app is granted to. Sids are not de-duplicated
            // across org, role, department and individual grants, so one user can appear more than
            // once.
            orgUserList.forEach(x -> {
                if (currentOrgSidList.contains(x.getOrgSid())) {
                    List<Long> userSidList1 = x.getUsers().stream().map(UserDTO::getSid).collect(Collectors.toList());
                    allUserSidList.addAll(userSidList1);
                }
            });
            // 处理角色授权
            List<Long> currentRoleSidList = appAuthRelList.stream().filter(x -> BizAuthTypeEnum.ROLE.getValue().equals(x.getAuthType())).map(BizObjAuthRel::getAuthId).distinct().collect(Collectors.toList());
            roleUserList.forEach(x -> {
                if (currentRoleSidList.contains(x.getRoleSid())) {
                    List<Long> userSidList1 = x.getUsers().stream().map(UserDTO::getSid).collect(Collectors.toList());
                    allUserSidList.addAll(userSidList1);
                }
            });
            // 处理部门授权
            List<Long> currentDeptSidList = appAuthRelList.stream().filter(x -> BizAuthTypeEnum.DEPARTMENT.getValue().equals(x.getAuthType())).map(BizObjAuthRel::getAuthId).distinct().collect(Collectors.toList());
            // Department employees without an empUserSid are left out.
            deptUserList.forEach(x -> {
                if (currentDeptSidList.contains(x.getDeptSid())) {
                    List<Long> userSidList1 = Lists.newArrayList();
                    x.getEmps().forEach(empInfo -> {
                        if (ObjectUtils.isNotEmpty(empInfo.getEmpUserSid())) {
                            userSidList1.add(empInfo.getEmpUserSid());
                        }
                    });
                    allUserSidList.addAll(userSidList1);
                }
            });
            // 处理个人授权
            List<Long> userSidList = appAuthRelList.stream().filter(x -> BizAuthTypeEnum.USER.getValue().equals(x.getAuthType())).map(BizObjAuthRel::getAuthId).collect(Collectors.toList());
            allUserSidList.addAll(userSidList);
            // Guava partition splits the sids into chunks of 100. Example: 250 sids give chunks of
            // 100, 100 and 50; an empty list gives no chunks and no call.
            List<List<Long>> partList = Lists.partition(allUserSidList, 100);
            for (List<Long> tempList : partList) {
                log.info("KnowledgeApplicationServiceImpl | start batch user authorize app, appId:{}, userSid:{}, actionType:{}", applicationRef.getApplicationId(), JSONObject.toJSONString(tempList), actionType);
                // The row's knowledgeId is passed as the app to authorize, together with the chunk
                // and the action type.
                iamService.batchUserAuthorizeApp(applicationRef.getKnowledgeId(), tempList, actionType);
            }
        }
    }

    /**
     * 获取应用信息用于页面展示
     *
     * @return
     */
    private Map<String, AppLinkDTO> getAppMap() {
        // The app list depends on the logged-in user taken from the thread's auth context, so
        // names resolve only for apps that user can manage.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // 获取应用信息
        List<AppLinkDTO> appLinkListDTO = appLinkService.queryManageListSync(user);
        // 过滤重复应用
        appLinkListDTO = filterRepeatApp(appLinkListDTO);
        // 转换为map,key为应用类型+应用编码
        Map<String, AppLinkDTO> result = new HashMap<>();
        if (CollectionUtils.isNotEmpty(appLinkListDTO)) {
            for (AppLinkDTO appLinkDTO : appLinkListDTO) {
                // If two links share type and code, the later one replaces the earlier.
                result.put("" + appLinkDTO.getType() + "@@@" + appLinkDTO.getCode(), appLinkDTO);
            }
        }
        return result;

    }

    /**
     * 过滤重复应用
     *
     * @param appLinkListDT
     * @return
     */
    private List<AppLinkDTO> filterRepeatApp(List<AppLinkDTO> appLinkListDT) {
        // 定义应用list变量
        List<AppLinkDTO> appLinkDTOList = new ArrayList<>();

        //获取预设应用list
        List<AppLinkDTO> matchedLinkList = appLinkListDT.stream().filter(x -> x.getDataSource().equals(ApplicationTypeEnum.PRESET_APPLICATION.getType())).collect(Collectors.toList());
        // Preset apps are keyed by appId; on duplicate appIds the first is kept.
        Map<String, AppLinkDTO> preListMap = matchedLinkList.stream().collect(Collectors.toMap(AppLinkDTO::getAppId, Function.identity(), (a, b) -> a));

        // 获取应用广场应用list
        List<AppLinkDTO> iamLinkList = appLinkListDT.stream().filter(x -> x.getDataSource().equals(ApplicationTypeEnum.IAM_APPLICATION.getType())).collect(Collectors.toList());
        // IAM apps are keyed by primaryId, which is compared with a preset's appId.
        Map<String, AppLinkDTO> iamListMap = iamLinkList.stream().collect(Collectors.toMap(AppLinkDTO::getPrimaryId, Function.identity(), (a, b) -> a));
        // Each link keeps its input order. A preset link whose appId matches an IAM primaryId is
        // dropped in favour of the IAM one. Example: preset appId "X" and IAM primaryId "X" leave
        // only the IAM link.
        for (AppLinkDTO appLink : appLinkListDT) {
            AppLinkDTO iamData = iamListMap.get(appLink.getAppId());
            //预设应用存在对应的iam应用时，取iam应用
            if (appLink.getDataSource().equals(ApplicationTypeEnum.PRESET_APPLICATION.getType()) && null != iamData) {
                continue;
            } else {
                AppLinkDTO preData = preListMap.get(appLink.getPrimaryId());
                //iam应用名称刷新为preset同应用的名称配置
                if (!appLink.getDataSource().equals(ApplicationTypeEnum.PRESET_APPLICATION.getType()) && null != preData) {
                    // The link object from the input list is changed in place to carry the preset
                    // name.
                    appLink.setName(preData.getName());
                }
                // Links with a blank code are dropped even after the name refresh.
                if (StringUtils.isNoneBlank(appLink.getCode())) {
                    appLinkDTOList.add(appLink);
                }
            }
        }
        return appLinkDTOList;
    }
}
