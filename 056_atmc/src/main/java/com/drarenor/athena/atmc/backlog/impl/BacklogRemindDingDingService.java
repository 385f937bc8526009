/*
 * Pushes a task backlog to its performer as a DingTalk to-do and later removes those to-dos.
 * Sending resolves the receiving user, sets the thread locale from that user's language and builds
 * a localized title. It then obtains a corporate access token from the app's stored suite
 * credentials, maps the user to a DingTalk user id, creates the to-do with PC and mobile deep
 * links, and records the returned to-do id against the backlog id in the relation table. Deleting
 * repeats the app, token and user lookups, reads those relation rows and deletes each to-do,
 * removing a row only once DingTalk answers with status 200. Most failed lookups end a path early
 * with only a log entry rather than an exception.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.aliyun.dingtalkoauth2_1_0.models.GetCorpAccessTokenRequest;
import com.aliyun.dingtalkoauth2_1_0.models.GetCorpAccessTokenResponse;
import com.aliyun.dingtalktodo_1_0.Client;
import com.aliyun.dingtalktodo_1_0.models.CreateTodoTaskHeaders;
import com.aliyun.dingtalktodo_1_0.models.CreateTodoTaskRequest;
import com.aliyun.dingtalktodo_1_0.models.CreateTodoTaskResponse;
import com.aliyun.dingtalktodo_1_0.models.DeleteTodoTaskHeaders;
import com.aliyun.dingtalktodo_1_0.models.DeleteTodoTaskRequest;
import com.aliyun.dingtalktodo_1_0.models.DeleteTodoTaskResponse;
import com.aliyun.tea.TeaException;
import com.aliyun.teautil.Common;
import com.aliyun.teautil.models.RuntimeOptions;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.PtmBacklogRelationThirdPartyMapper;
import com.drarenor.athena.atmc.domain.PtmBacklogRelationThirdParty;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.http.restful.cam.CamService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.util.dingding.Sample;
import com.google.common.collect.Lists;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Holds no mutable fields of its own; the locale it sets lives in LocaleContextHolder for the
 * calling thread, so it carries over to later work on that thread.
 */
@Service
public class BacklogRemindDingDingService {

    private static final Logger log = LoggerFactory.getLogger(BacklogRemindDingDingService.class);

    @Autowired
    private EocService eocService;
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private AppPermissionService appPermissionService;
    @Autowired
    private TenantService tenantService;
    @Autowired
    private ActivityDefineMapper activityDefineMapper;
    @Autowired
    private BacklogMapper backlogMapper;

    /**
     * Relation table that links the two paths: sendDingDingMessage inserts a row per created
     * to-do, and deleteDingDingTodo reads and deletes those rows by backlog id.
     */
    @Resource
    private PtmBacklogRelationThirdPartyMapper ptmBacklogRelationThirdPartyMapper;

    /**
     * Supplies the web and mobile base URIs that prefix the redirect targets inside the DingTalk
     * deep links.
     */
    @Autowired
    private EnvProperties envProperties;

    /**
     * Maps an app code to the DingTalk app id that fills the app_id parameter of both deep links.
     */
    @Autowired
    private CamService camService;

    @Autowired
    private ShareService shareService;

    /**
     * Entry point for a new backlog. If no target user is found it returns after a log line, and
     * any exception from sending is caught and logged at warn level, so a DingTalk failure never
     * reaches the caller.
     */
    public void sendPerformerNewBacklog(PtmBacklogMessageDTO.Backlog backlog, AuthoredUser authoredUser) {
        LogDto logDto = new LogDto("PTM任务实时工作提醒，发送消息给执行者，待办Id：" + backlog.getBacklogId(), authoredUser.getTenantId() + ";" + backlog.getBacklogId());
        log.info(logDto.toString());
        //1.查询userId
        UserDTO userDTO = getTargetUser(backlog.getPerformerId(), authoredUser);
        if (userDTO == null) {
            log.info("receiverUser is null");
            return;
        }
        // 2.查询语言
        String langName = userService.getUserLangMetadataAllTenant(userDTO.getId(), authoredUser.getToken());
        // An empty or null language falls back to zh_CN, so title building always has a language.
        if (StringUtils.isEmpty(langName)) {
            langName = "zh_CN";
        }
        // Locale.forLanguageTag only accepts hyphen-separated tags, so "zh_CN" is first turned
        // into "zh-CN", which gives the zh_CN locale; the locale stays set on this thread after
        // the method returns.
        LocaleContextHolder.setLocale(Locale.forLanguageTag(langName.replace('_', '-')));
        log.info("【sendTaskChargerNewBacklog-langName：{}】：", langName);
        // 3.构建消息主题
        String title = buildDingDingMsgTitle(backlog, langName);

        // 4.发送钉钉工作消息
        try {
            // The language lookup uses the user's id, while DingTalk user mapping needs the sid,
            // which is passed here.
            sendDingDingMessage(backlog, authoredUser, title, userDTO.getSid());
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
    }

    /**
     * 构建钉钉待办消息title
     *
     * @param backlog
     * @param langName
     * @return
     */
    private String buildDingDingMsgTitle(PtmBacklogMessageDTO.Backlog backlog, String langName) {
        // The create time keeps its year (yyyy/MM/dd) but the plan end time is shortened to month
        // and day (MM/dd).
        String createTime = TimeUtils.format(backlog.getCreateTime(), "yyyy/MM/dd");
        String planEndTime = TimeUtils.format(backlog.getPlanEndTime(), "MM/dd");
        // The task name is resolved for the receiver's language, not for the thread locale set
        // earlier.
        String backlogName = MessageUtils.getMessageByLanguage(backlog.getTaskName(), langName);

        // The three values are passed as positional arguments in the order create time, task name,
        // plan end time, so the message pattern for this key must use them in that order.
        return messageUtils.getMessageByLangNameWithFormat("dingding.message.title", langName, new Object[]{createTime, backlogName, planEndTime});
    }

    /**
     * Convenience overload that just takes the token from the authored user.
     */
    private UserDTO getTargetUser(String userId, AuthoredUser authoredUser) {
        return getTargetUser(userId, authoredUser.getToken());
    }

    /**
     * 取得接收任务消息的User，需判断是否被代理人
     * 1.如果被代理人存在，取得被代理人的信息
     * 2.如果被代理人不存在，取原有tokenUser信息
     *
     * @return 用户UserDTO对象
     */
    private UserDTO getTargetUser(String userId, String token) {
        return userService.getTargetUser(userId, token);
    }

    /**
     * 发送钉钉待办消息
     *
     * @param backlog
     * @param authoredUser
     * @param receiverSid
     * @throws Exception
     */
    private void sendDingDingMessage(PtmBacklogMessageDTO.Backlog backlog,
                                     AuthoredUser authoredUser,
                                     String title,
                                     Long receiverSid) throws Exception {
        //查询任务所属应用
        List<TmAppDTO> tmAppList = appPermissionService.getAppInfoListByCodeAndType(PtmCardTypeEnum.TASK.getType(), backlog.getTaskDefCode());
        // Only the first app of the list is used; an empty list, a null first entry or a blank app
        // code all end the send before any DingTalk call or relation row.
        if (CollectionUtils.isEmpty(tmAppList) || tmAppList.get(0) == null || org.apache.commons.lang.StringUtils.isBlank(tmAppList.get(0).getAppCode())) {
            log.warn("km return tmAppDTO is null");
            return;
        }
        TmAppDTO tmAppDTO = tmAppList.get(0);
        //获取钉钉token
        String accessToken = getDingDingToken(authoredUser, tmAppDTO.getAppCode());
        if (org.apache.commons.lang.StringUtils.isBlank(accessToken)) {
            log.warn("dingding token is null");
            return;
        }
        //获取钉钉用户信息（verifyUserId给钉钉的userId）
        JSONObject jsonObjectDingDingReceiverUser = tenantService.queryAppUser(receiverSid, authoredUser.getToken(), tmAppDTO.getAppCode());
        if (null == jsonObjectDingDingReceiverUser) {
            log.warn("get dingding receiver user fail");
            return;
        }
        String verifyReceiverUserUserId = jsonObjectDingDingReceiverUser.getString("verifyUserId");
        //定义发送消息对象
        Client clientDingtalktodo = Sample.createDingtalktodoClient();
        CreateTodoTaskHeaders createTodoTaskHeaders = new CreateTodoTaskHeaders();
        createTodoTaskHeaders.xAcsDingtalkAccessToken = accessToken;
        CreateTodoTaskRequest.CreateTodoTaskRequestNotifyConfigs notifyConfigs = new CreateTodoTaskRequest.CreateTodoTaskRequestNotifyConfigs()
                .setDingNotify("1");
        CreateTodoTaskRequest.CreateTodoTaskRequestContentFieldList contentFieldList = new CreateTodoTaskRequest.CreateTodoTaskRequestContentFieldList();
        // Building the detail URL also calls the CAM and share services, so those calls happen
        // even if the later create call fails.
        CreateTodoTaskRequest.CreateTodoTaskRequestDetailUrl detailUrl = createTodoTaskRequestDetailUrl(
                tmAppDTO.getAppCode(),
                tmAppDTO.getAppName(),
                backlog.getBacklogId(),
                backlog.getTenantId(),
                authoredUser);
        //发送消息
        Long dueTime = Timestamp.valueOf(backlog.getPlanEndTime()).getTime();
        // The receiver is both the only participant and the only executor of the to-do.
        CreateTodoTaskRequest createTodoTaskRequest = new CreateTodoTaskRequest()
                .setSubject(title)
                .setDueTime(dueTime)
                .setParticipantIds(Arrays.asList(verifyReceiverUserUserId))
                .setExecutorIds(Arrays.asList(verifyReceiverUserUserId)).setDetailUrl(detailUrl);
        CreateTodoTaskResponse createTodoTaskResponse = new CreateTodoTaskResponse();
        try {
            // Errors here are caught and logged only when both code and message are non-empty, so
            // a failed call leaves the response as the initial empty object instead of ending the
            // method.
            createTodoTaskResponse = clientDingtalktodo.createTodoTaskWithOptions(verifyReceiverUserUserId, createTodoTaskRequest, createTodoTaskHeaders, new RuntimeOptions());
        } catch (TeaException err) {
            if (!Common.empty(err.code) && !Common.empty(err.message)) {
                log.error(err.getMessage());
            }
        } catch (Exception _err) {
            TeaException err = new TeaException(_err.getMessage(), _err);
            if (!Common.empty(err.code) && !Common.empty(err.message)) {
                log.error(err.getMessage());
            }
        }
        // thirdPartyId stays null unless the create call answered with status 200 and a body id.
        String thirdPartyId = null;
        if (createTodoTaskResponse != null && createTodoTaskResponse.getStatusCode() == 200) {
            thirdPartyId = createTodoTaskResponse.getBody().getId();
        }

        // Each send adds a new row with a snowflake id, so sending for the same backlog twice
        // leaves two rows; type 0 is the same value deleteDingDingTodo filters on.
        PtmBacklogRelationThirdParty ptmBacklogRelationThirdParty = PtmBacklogRelationThirdParty.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .backlogId(backlog.getBacklogId())
                .deleted(0)
                .thirdPartyId(thirdPartyId)
                .thirdPartyType(0)
                .build();
        ptmBacklogRelationThirdPartyMapper.insert(ptmBacklogRelationThirdParty);
    }

    /**
     * 生成钉钉外链URL(Pc)
     *
     * @param appCode
     * @param authoredUser
     * @param taskId
     * @param ddAppId
     * @return
     */
    private String getDinTalkPcUrl(String appCode, AuthoredUser authoredUser, Long taskId, String ddAppId, String shardingCode) {
        // The two %s placeholders take the corp id and the DingTalk app id; redirect_url is left
        // open so the encoded target can be appended.
        String pcUrl = "dingtalk://dingtalkclient/action/openapp?corpid=%s&container_type=work_platform&app_id=%s&redirect_type=jump&redirect_url=";
        try {
            pcUrl = String.format(pcUrl,
                    authoredUser.getTenantId(),
                    ddAppId);
            //钉钉电脑端
            String redirectUrl = "%s/login/dingtalk-login?appId=%s&corpId=%s&dingLog=2&routerLink=task/detail/%s?shareCode=%s";
            // With web URI W, app code A, tenant T, task 5 and share code C this gives
            // "W/login/dingtalk-login?appId=A&corpId=T&dingLog=2&routerLink=task/detail/5?shareCode=C".
            redirectUrl = String.format(redirectUrl,
                    envProperties.getWebUri(),
                    appCode,
                    authoredUser.getTenantId(),
                    taskId,
                    shardingCode);
            // The whole target is percent-encoded so its own '?', '&' and '/' do not split the
            // outer deep-link query; for example '&' becomes %26.
            redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8");
            pcUrl = pcUrl + redirectUrl;
        } catch (Exception e) {
            // Errors are only logged; the method then returns whatever stage pcUrl had reached, so
            // the caller always receives a non-null string.
            log.error("getDinTalkPcUrl 报错，ex：{}", e);
        }
        return pcUrl;
    }


    /**
     * 生成钉钉外链URL(Mobile)
     *
     * @param appCode
     * @param authoredUser
     * @param taskId
     * @param ddAppId
     * @return
     */
    private String getDingTaskMobileUrl(String appCode, String appName, AuthoredUser authoredUser, Long taskId, String ddAppId, String shardingCode, String taskTenantId) {
        // Same deep-link template as the PC link; only the redirect target differs.
        String mobileUrl = "dingtalk://dingtalkclient/action/openapp?corpid=%s&container_type=work_platform&app_id=%s&redirect_type=jump&redirect_url=";
        try {
            mobileUrl = String.format(mobileUrl,
                    authoredUser.getTenantId(),
                    ddAppId);
            //钉钉移动端
            String redirectUrl = "%s/#/?appId=%s&appName=%s&corpId=%s&sourceType=ding_talk&dataId=%s&targetTenantId=%s";
            // The corpId comes from the authored user's tenant, while targetTenantId is the tenant
            // that owns the task, so the two can differ.
            redirectUrl = String.format(redirectUrl,
                    envProperties.getMobileWebUri(),
                    appCode,
                    appName,
                    authoredUser.getTenantId(),
                    taskId,
                    taskTenantId);//任务所属租户
            // The app name and other values are encoded as UTF-8 percent bytes, so non-ASCII names
            // survive inside redirect_url.
            redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8");
            mobileUrl = mobileUrl + redirectUrl;
        } catch (Exception e) {
            // As with the PC link, a failure leaves the partially built mobileUrl as the return
            // value.
            log.error("getDingTaskMobileUrl 报错，ex：{}", e);
        }
        return mobileUrl;
    }

    /**
     * 生成最终CreateTodoTaskRequest DetailUrl对象
     *
     * @param appCode
     * @return
     */
    private CreateTodoTaskRequest.CreateTodoTaskRequestDetailUrl createTodoTaskRequestDetailUrl(String appCode, String appName, Long taskId, String taskTenantId, AuthoredUser user) {
        // One object carries both the desktop link (pcUrl) and the mobile link (appUrl) for the
        // to-do.
        CreateTodoTaskRequest.CreateTodoTaskRequestDetailUrl detailUrl = new CreateTodoTaskRequest.CreateTodoTaskRequestDetailUrl();
        Map<String, String> appMappingMap = camService.getAppMappings(user.getToken(), appCode);
        // The DingTalk app id is read from the "appId" key of the CAM mapping and shared by both
        // links.
        String ddAppId = appMappingMap.get("appId");
        // The share code is created for this user, the "task" type and the task id, and ends up in
        // the PC link's routerLink.
        String shardingCode = shareService.createSharingCode(user, "task", taskId);
        detailUrl.setPcUrl(getDinTalkPcUrl(appCode, user, taskId, ddAppId, shardingCode));
        detailUrl.setAppUrl(getDingTaskMobileUrl(appCode, appName, user, taskId, ddAppId, shardingCode, taskTenantId));
        log.info("createTodoTaskRequestDetailUrl: {}", JsonUtils.objectToString(detailUrl));
        return detailUrl;
    }

    /**
     * 删除钉钉待办
     *
     * @param backlog
     * @param authoredUser
     * @throws Exception
     */
    public void deleteDingDingTodo(PtmBacklogMessageDTO.Backlog backlog, AuthoredUser authoredUser) throws Exception {
        log.info("[deleteDingDingTodo start] backlog = {}", JsonUtils.objectToString(backlog));
        //查询任务所属应用
        TmAppDTO tmAppDTO = appPermissionService.getAppInfoByCodeAndType(PtmCardTypeEnum.TASK.getType(), backlog.getTaskDefCode());
        if (tmAppDTO == null || org.apache.commons.lang.StringUtils.isBlank(tmAppDTO.getAppCode())) {
            log.warn("deleteDingDingTodo km return tmAppDTO is null");
            return;
        }
        String appCode = tmAppDTO.getAppCode();
        //获取钉钉token
        String accessToken = getDingDingToken(authoredUser, appCode);
        if (org.apache.commons.lang.StringUtils.isBlank(accessToken)) {
            log.warn("deleteDingDingTodo dingding token is null");
            return;
        }
        //查询执行者
        UserDTO userDTO = getTargetUser(backlog.getPerformerId(), authoredUser);
        if (null == userDTO) {
            log.warn("deleteDingDingTodo userDTO  is null");
            return;
        }
        //获取钉钉用户信息（verifyUserId给钉钉的userId）
        JSONObject jsonObjectDingDingUser = tenantService.queryAppUser(userDTO.getSid(), authoredUser.getToken(), appCode);
        if (null == jsonObjectDingDingUser) {
            log.info("deleteDingDingTodo iam userInfo is null");
            return;
        }
        String verifyUserId = jsonObjectDingDingUser.getString("verifyUserId");
        //查询已关联的钉钉待办
        List<PtmBacklogRelationThirdParty> ptmBacklogRelationThirdPartyList = ptmBacklogRelationThirdPartyMapper.selectList(new LambdaQueryWrapper<PtmBacklogRelationThirdParty>()
                .eq(PtmBacklogRelationThirdParty::getBacklogId, backlog.getBacklogId())
                .eq(PtmBacklogRelationThirdParty::getThirdPartyType, 0));
        Client client = Sample.createDingtalktodoClient();

        log.info("[deleteDingDingTodo] ptmBacklogRelationThirdPartyList result = {}", JsonUtils.objectToString(ptmBacklogRelationThirdPartyList));
        DeleteTodoTaskHeaders deleteTodoTaskHeaders = new DeleteTodoTaskHeaders();
        deleteTodoTaskHeaders.xAcsDingtalkAccessToken = accessToken;
        // One request and one header object are reused for every row, since operator and token are
        // the same for all of them.
        DeleteTodoTaskRequest deleteTodoTaskRequest = new DeleteTodoTaskRequest()
                .setOperatorId(verifyUserId);
        //逐条删除钉钉待办，成功后删除关联记录
        for (PtmBacklogRelationThirdParty ptmBacklogRelationThirdParty : ptmBacklogRelationThirdPartyList) {
            try {
                DeleteTodoTaskResponse deleteTodoTaskResponse = client.deleteTodoTaskWithOptions(verifyUserId, ptmBacklogRelationThirdParty.getThirdPartyId(), deleteTodoTaskRequest, deleteTodoTaskHeaders, new RuntimeOptions());
                log.info("deleteDingDingTodo resp:{}", JsonUtils.objectToString(deleteTodoTaskResponse));
                if (deleteTodoTaskResponse != null && deleteTodoTaskResponse.getStatusCode() == 200) {
                    ptmBacklogRelationThirdPartyMapper.deleteById(ptmBacklogRelationThirdParty.getId());
                }
            } catch (TeaException err) {
                if (!Common.empty(err.code) && !Common.empty(err.message)) {
                    log.info("deleteDingDingTodo error:{}", err.getMessage());
                }

            } catch (Exception _err) {
                TeaException err = new TeaException(_err.getMessage(), _err);
                if (!Common.empty(err.code) && !Common.empty(err.message)) {
                    log.info("deleteDingDingTodo error:{}", err.getMessage());
                }
            }
        }
    }

    /**
     * 获取钉钉token
     *
     * @param authoredUser
     * @return
     * @throws Exception
     */
    private String getDingDingToken(AuthoredUser authoredUser, String appCode) throws Exception {
        // The auth info is expected to hold a "data" array of platform entries, each with its own
        // "datas" list of key/value pairs.
        JSONObject jsonObject = tenantService.queryAppAuthInfo(authoredUser, appCode);
        //第一步：取出钉钉平台（platform为3）的授权信息
        String suiteKey = null;
        String suiteSecret = null;
        String suiteTicket = null;
        JSONArray datas = jsonObject.getJSONArray("data");
        List<JSONObject> dataDingDing = Lists.newArrayList();
        // Stops at the first entry whose platform matches, so dataDingDing holds at most one
        // entry.
        for (int i = 0; i < datas.size(); i++) {
            JSONObject jsonObjectPlatForm = datas.getJSONObject(i);
            if ("3".equals(jsonObjectPlatForm.getString("platform"))) {
                dataDingDing.add(jsonObjectPlatForm);
                break;
            }
        }
        //第二步：从授权信息中取出suiteKey、suiteSecret和suiteTicket
        for (Object object : dataDingDing) {
            JSONObject jsonObjectAuth = JSONObject.fromObject(object);
            JSONArray datasAuth = jsonObjectAuth.getJSONArray("datas");
            for (int j = 0; j < datasAuth.size(); j++) {
                JSONObject jsonObjectAuthSingle = datasAuth.getJSONObject(j);
                if (jsonObjectAuthSingle.getString("key").equals("clientKey")) {
                    suiteKey = jsonObjectAuthSingle.getString("value");//应用的ID
                }
                if (jsonObjectAuthSingle.getString("key").equals("clientSecret")) {//应用的Secret
                    suiteSecret = jsonObjectAuthSingle.getString("value");
                }
                if (jsonObjectAuthSingle.getString("key").equals("suiteTicket")) {
                    suiteTicket = jsonObjectAuthSingle.getString("value");
                }
            }
        }
        // Only the ticket is checked here; a missing key or secret is still sent in the token
        // request.
        if (StringUtils.isEmpty(suiteTicket)) {
            log.info("suiteTicket is null");
            return null;
        }
        com.aliyun.dingtalkoauth2_1_0.Client client = Sample.createClient();
        //企业ID，不含ding前缀时补上
        String authCorpId = authoredUser.getTenantId();
        // Any tenant id that contains "ding" anywhere is used unchanged: "abc" becomes "dingabc",
        // while "dingabc" and "xdingy" stay as they are.
        if (authoredUser != null && !StringUtils.isEmpty(authoredUser.getTenantId())) {
            if (authoredUser.getTenantId().indexOf("ding") < 0) {
                authCorpId = "ding" + authoredUser.getTenantId();
            }
        }
        GetCorpAccessTokenRequest getCorpAccessTokenRequest = new GetCorpAccessTokenRequest()
                .setSuiteKey(suiteKey)
                .setSuiteSecret(suiteSecret)//应用的Secret
                .setAuthCorpId(authCorpId)//当前企业的ID
                .setSuiteTicket(suiteTicket);
        GetCorpAccessTokenResponse getCorpAccessTokenResponse = new GetCorpAccessTokenResponse();
        try {
            // Failures are logged at warn level and leave the response as the initial empty
            // object, which the status check below then turns into a null return.
            getCorpAccessTokenResponse = client.getCorpAccessToken(getCorpAccessTokenRequest);
        } catch (TeaException err) {
            if (!Common.empty(err.code) && !Common.empty(err.message)) {
                // err 中含有 code 和 message 属性，可帮助开发定位问题
                log.warn(err.getMessage());
            }

        } catch (Exception _err) {
            TeaException err = new TeaException(_err.getMessage(), _err);
            if (!Common.empty(err.code) && !Common.empty(err.message)) {
                // err 中含有 code 和 message 属性，可帮助开发定位问题
                log.warn(err.getMessage());
            }

        }
        //这样拿到钉钉应用的access_token
        String accessToken = null;
        // The status code is checked for null before comparing, so an empty response gives null
        // instead of an unboxing error.
        if (null != getCorpAccessTokenResponse && getCorpAccessTokenResponse.getStatusCode() != null && getCorpAccessTokenResponse.getStatusCode() == 200) {
            accessToken = getCorpAccessTokenResponse.getBody().getAccessToken();
            return accessToken;
        } else {
            log.warn("getCorpAccessTokenResponse fail");
            return null;
        }
    }
}
