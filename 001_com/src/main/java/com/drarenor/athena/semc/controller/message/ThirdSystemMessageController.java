/*
 * Exposes POST endpoints under /semc/third/message for registering external applications as
 * message sources, receiving messages they push, and letting the current user page through, count
 * and mark those messages read. Most endpoints hand the request straight to
 * ThirdSystemMessageService. Any exception becomes a SYSTEM_ERROR response whose text is a
 * localized template filled with the current time and an endpoint path. Configuration writes are
 * kept in step with ThirdMessagePullTaskJob: a save drops any job keyed by the config id and
 * re-adds one only for enabled configs with data get type 2, and batch deletion removes jobs
 * before the rows.
 */
package com.drarenor.athena.semc.controller.message;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.controller.BasicController;
import com.drarenor.athena.semc.dto.message.DeleteMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageListReq;
import com.drarenor.athena.semc.dto.message.ReadThirdMessageReq;
import com.drarenor.athena.semc.dto.message.ReceiveThirdMessageReq;
import com.drarenor.athena.semc.dto.message.SaveThirdMessageConfigReq;
import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;
import com.drarenor.athena.semc.quartz.ThirdMessagePullTaskJob;
import com.drarenor.athena.semc.service.message.ThirdSystemMessageService;
import com.drarenor.athena.semc.service.portal.LabelSystemDataService;
import com.drarenor.athena.semc.util.AesUtil;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The type arguments bind the inherited base controller to the message service and the
 * ThirdMessageConfig entity; the endpoints below still call the injected service field directly.
 */
@RestController
@RequestMapping("/semc/third/message")
public class ThirdSystemMessageController extends BasicController<ThirdSystemMessageService, ThirdMessageConfig> {
    private static final Logger log = LoggerFactory.getLogger(ThirdSystemMessageController.class);
    @Resource
    private ThirdSystemMessageService thirdSystemMessageService;
    @Resource
    private MessageUtils messageUtils;
    /**
     * Scheduler wrapper that holds one job per configuration, in group "ThirdMessagePullTaskJob"
     * and named "MessageJob_" plus the config id; saveApplication and deleteBatch must build that
     * name the same way, or stale jobs stay scheduled.
     */
    @Resource
    private ThirdMessagePullTaskJob thirdMessagePullTaskJob;
    @Autowired
    private LabelSystemDataService labelSystemDataService;

    /**
     * Returns one page of configurations exactly as the service builds it; the controller adds no
     * filtering of its own.
     */
    @PostMapping({"/queryMessageConfigPage"})
    public ResponseEntity<BaseResultDTO<PageInfoResp<ThirdMessageConfig>>> queryMessageConfigPage(@RequestBody @Valid QueryThirdMessageConfigReq queryImportRecordReq) {
        try {
            PageInfoResp<ThirdMessageConfig> pageInfoResp = this.thirdSystemMessageService.queryMessageConfigPage(queryImportRecordReq);
            return ResponseEntityWrapperUtil.wrapperOk(pageInfoResp);
        } catch (Exception e) {
            log.error("query message config error, param:{}", queryImportRecordReq, e);
            // The message template takes the timestamp first and the path second, so the argument
            // order must match the placeholders in the "system.exception.api.fail" text.
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/queryMessageConfig");
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    /**
     * Creates or updates a configuration after checks that depend on how data is fetched, then
     * reschedules its pull job. Every failed check returns PARAM_MISSING_ERROR before anything is
     * written.
     */
    @PostMapping({"/saveApplication"})
    public ResponseEntity<BaseResultDTO<Boolean>> saveApplication(@RequestBody @Valid SaveThirdMessageConfigReq saveThirdMessageConfigReq) {
        try {
            ThirdMessageConfig thirdMessageConfig;
            // The pull-specific checks run only when the data get type equals the PULL flag; other
            // types skip straight to the duplicate check.
            if (Constants.DataGetTypeEnum.PULL.getFlag().equals(saveThirdMessageConfigReq.getDataGetType())) {
                if (saveThirdMessageConfigReq.getPullPeriod() == null) {
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, "the pullPeriod cannot be null");
                }

                if (saveThirdMessageConfigReq.getAppAccessModel() == null) {
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, "the appAccessModel cannot be null");
                }

                // Hybrid-cloud access needs both the middle-system name and uid. Any other access
                // model needs a non-blank domain instead, so for example a non-hybrid request with
                // a blank domain is rejected here.
                if (Constants.DataModelEnum.MODEL_HYBRID_CLOUD.getVal().equals(saveThirdMessageConfigReq.getAppAccessModel())) {
                    if (StringUtils.isBlank(saveThirdMessageConfigReq.getMiddleSystemName())) {
                        return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, "the middleSystemName cannot be null");
                    }

                    if (StringUtils.isBlank(saveThirdMessageConfigReq.getMiddleSystemUid())) {
                        return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, "the middleSystemUid cannot be null");
                    }
                } else if (StringUtils.isBlank(saveThirdMessageConfigReq.getDomain())) {
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, "the domain cannot be null");
                }
            }

            // A true result means the service judged this config a duplicate; the request is
            // rejected and no job is touched.
            boolean flag = this.thirdSystemMessageService.validMessageConfigExist(saveThirdMessageConfigReq);
            if (flag) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, "应用已存在！");
            } else {
                // A request carrying an id is an edit, so the old job is removed first. The job is
                // then re-added below only if the saved config still qualifies, which means an
                // edit that disables the config leaves no job running.
                if (saveThirdMessageConfigReq.getId() != null) {
                    this.thirdMessagePullTaskJob.deleteJob("ThirdMessagePullTaskJob", "MessageJob_" + saveThirdMessageConfigReq.getId());
                }

                thirdMessageConfig = this.thirdSystemMessageService.saveApplication(saveThirdMessageConfigReq);
                // Both getters are compared with == against int literals, so they are unboxed; a
                // null data get type or valid status throws and surfaces through the catch as a
                // system error.
                if (saveThirdMessageConfigReq.getDataGetType() == 2 && thirdMessageConfig.getValidStatus() == 1) {
                    // The job receives its settings as a flat map built from the saved entity
                    // rather than the request, so values filled in by the service, such as the id
                    // on a new row, reach the job.
                    Map<String, Object> params = new HashMap();
                    params.put("id", thirdMessageConfig.getId());
                    params.put("appCode", thirdMessageConfig.getAppCode());
                    params.put("appPrimaryId", thirdMessageConfig.getAppPrimaryId());
                    params.put("appSource", thirdMessageConfig.getAppSource());
                    params.put("pullPeriod", thirdMessageConfig.getPullPeriod());
                    params.put("appAccessModel", thirdMessageConfig.getAppAccessModel());
                    params.put("middleSystemName", thirdMessageConfig.getMiddleSystemName());
                    params.put("middleSystemUid", thirdMessageConfig.getMiddleSystemUid());
                    params.put("domain", thirdMessageConfig.getDomain());
                    // The tenant id comes from the user authenticated for this request, so the job
                    // records the tenant of whoever saved the config.
                    params.put("tenantsid", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
                    // appPrimaryId is parsed as a long; a non-numeric value throws
                    // NumberFormatException, which the catch reports as a system error after the
                    // config has already been saved.
                    Map<String, String> ssoInfoMap = this.labelSystemDataService.getSSoInfo(Long.parseLong(thirdMessageConfig.getAppPrimaryId()), thirdMessageConfig.getAppSource());
                    // appId is put in the job parameters only when the SSO lookup returns a map
                    // with a non-empty appId; otherwise the key is absent rather than null.
                    if (null != ssoInfoMap && StringUtils.isNotEmpty(ssoInfoMap.get("appId"))) {
                        params.put("appId", ssoInfoMap.get("appId").toString());
                    }

                    this.thirdMessagePullTaskJob.addJob(params);
                }

                return ResponseEntityWrapperUtil.wrapperOk(true);
            }
        } catch (Exception e) {
            log.error("add application error. addThirdMessageConfigReq:{}", saveThirdMessageConfigReq, e);
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/saveApplication");
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    /**
     * Entry point for external systems pushing messages. The request is authorised by its
     * encrypted app code plus appId, and the whole batch is checked before anything is stored.
     */
    @PostMapping({"/receive"})
    public ResponseEntity<BaseResultDTO<Boolean>> receiveMessage(@RequestBody @Valid ReceiveThirdMessageReq receiveThirdMessageReq) {
        try {
            log.info("receive message. param:{}", receiveThirdMessageReq);

            // 对appCode进行解密
            String appCode = AesUtil.decrypt(receiveThirdMessageReq.getAppCode());
            log.info("AesUtil decrypt appCode. result:{}", appCode);

            // Configs are looked up by the decrypted app code together with the caller's appId. An
            // empty result means the sender is not registered and gets a rejection message.
            List<ThirdMessageConfig> thirdMessageConfigList = thirdSystemMessageService.queryConfigByAppCode(appCode, receiveThirdMessageReq.getAppId());
            if (CollectionUtils.isEmpty(thirdMessageConfigList)) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "当前应用不在配置中，无权推送消息");
            }

            // Only configs whose valid status equals VALID_STATUS_ENABLE count; a sender that is
            // registered but has every config disabled gets a separate rejection.
            List<ThirdMessageConfig> filteredList = thirdMessageConfigList.stream().filter(x -> Constants.VALID_STATUS_ENABLE.equals(x.getValidStatus())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(filteredList)) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "当前应用未启用，无权推送消息");
            }

            // Any single invalid message rejects the whole request, so a batch is stored entirely
            // or not at all as far as this loop is concerned. A null message list throws here and
            // is reported through the catch.
            for (ThirdMessageInfo info : receiveThirdMessageReq.getMessageList()) {
                if (StringUtils.isEmpty(info.getMessageId())) {
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "消息id不能为空");
                }

                if (StringUtils.isEmpty(info.getMessagePublishTime())) {
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "消息发布时间不能为空");
                }

                // The publish time must parse with the pattern yyyy-MM-dd HH:mm:ss, for example
                // "2020-01-31 08:05:00"; a value without seconds fails.
                if (!DateUtils.validateDate(info.getMessagePublishTime(), "yyyy-MM-dd HH:mm:ss")) {
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "消息发布时间格式不正确");
                }

                // Title and content are checked together: an empty title with content "x" passes,
                // and only both being empty is rejected.
                if (StringUtils.isEmpty(info.getMessageTitle()) && StringUtils.isEmpty(info.getMessageContent())) {
                    return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "消息标题和消息内容不能同时为空");
                }
            }

            // The plaintext app code replaces the encrypted one on the request, so the service
            // stores and matches on the decrypted value.
            receiveThirdMessageReq.setAppCode(appCode);
            thirdSystemMessageService.receiveMessage(receiveThirdMessageReq);

            return ResponseEntityWrapperUtil.wrapperOk(true);
        } catch (Exception e) {
            log.error("receive message error. param:{}", receiveThirdMessageReq, e);
            // Unlike the other endpoints, the exception message is appended to the path, so the
            // caller sees the underlying cause.
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/receive, message:" + e.getMessage());
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }


    /**
     * Takes no body, so the count is scoped only by what the service reads from the current
     * context.
     */
    @PostMapping({"/queryUnreadCount"})
    public ResponseEntity<BaseResultDTO<Integer>> queryUnreadCount() {
        try {
            Integer count = this.thirdSystemMessageService.queryUnreadCount();
            return ResponseEntityWrapperUtil.wrapperOk(count);
        } catch (Exception e) {
            log.error("query unread count error", e);
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/queryUnreadCount");
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    @PostMapping({"/queryMessageListPage"})
    public ResponseEntity<BaseResultDTO<PageInfoResp<ThirdMessageInfo>>> queryMessageListPage(@RequestBody @Valid QueryThirdMessageListReq queryThirdMessageListReq) {
        try {
            PageInfoResp<ThirdMessageInfo> messageInfoListPage = this.thirdSystemMessageService.queryMessageListPage(queryThirdMessageListReq);
            return ResponseEntityWrapperUtil.wrapperOk(messageInfoListPage);
        } catch (Exception e) {
            log.error("query message list page error", e);
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/queryMsgListPage");
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    @PostMapping({"/readMessage"})
    public ResponseEntity<BaseResultDTO<Boolean>> readMessage(@RequestBody ReadThirdMessageReq readThirdMessageReq) {
        try {
            this.thirdSystemMessageService.readMessage(readThirdMessageReq);
            return ResponseEntityWrapperUtil.wrapperOk(true);
        } catch (Exception e) {
            log.error("read message list error. readThirdMessageReq:{}", readThirdMessageReq, e);
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/readMessage");
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    /**
     * Deletes configurations by id, refusing the whole batch if any of them is still enabled.
     */
    @PostMapping({"/deleteBatch"})
    public ResponseEntity<BaseResultDTO<Boolean>> deleteBatch(@RequestBody DeleteMessageConfigReq deleteMessageConfigReq) {
        try {
            // Selects configs whose ids are in the request and whose status is enabled; finding
            // even one aborts the batch, so nothing is deleted and no job is removed.
            QueryWrapper<ThirdMessageConfig> condition = new QueryWrapper();
            condition.in("id", deleteMessageConfigReq.getIdList());
            condition.eq("valid_status", Constants.VALID_STATUS_ENABLE);
            List<ThirdMessageConfig> messageConfigList = (List) this.thirdSystemMessageService.getBaseMapper().selectList(condition);
            if (CollectionUtils.isNotEmpty(messageConfigList)) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "已启用的应用不能被删除");
            } else if (CollectionUtils.isEmpty(deleteMessageConfigReq.getIdList())) {
                return ResponseEntityWrapperUtil.wrapperOk(true);
            } else {
                List<Long> idList = deleteMessageConfigReq.getIdList();
                // Jobs are removed for every requested id before the rows are deleted. An id that
                // never had a job is still passed to deleteJob.
                Iterator idIterator = idList.iterator();
                while (idIterator.hasNext()) {
                    Long id = (Long) idIterator.next();
                    this.thirdMessagePullTaskJob.deleteJob("ThirdMessagePullTaskJob", "MessageJob_" + id);
                }

                // Row deletion is left to the service, which receives the original request with
                // its id list.
                this.thirdSystemMessageService.deleteBatchApp(deleteMessageConfigReq);
                return ResponseEntityWrapperUtil.wrapperOk(true);
            }
        } catch (Exception e) {
            log.error("read message list error. param:{}", deleteMessageConfigReq, e);
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/deleteBatch");
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    /**
     * The service builds the whole response itself; only the failure path is built here, through
     * ResponseEntityWrapper instead of ResponseEntityWrapperUtil.
     */
    @PostMapping({"/syncMessageData"})
    public ResponseEntity<?> syncMessageData() {
        try {
            return this.thirdSystemMessageService.syncMessageData();
        } catch (Exception e) {
            log.error("read message list error. readThirdMessageReq:{}", e);
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/syncMessageData");
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    /**
     * Like syncMessageData, the service's response is returned unchanged, including whatever count
     * it reports.
     */
    @PostMapping({"/readAllMessage"})
    public ResponseEntity<BaseResultDTO<Integer>> readAllMessage() {
        try {
            return this.thirdSystemMessageService.readAllMessage();
        } catch (Exception e) {
            log.error("readAllMessage error. e:{}", e);
            String error = String.format(this.messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/message/readAllMessage");
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

}
