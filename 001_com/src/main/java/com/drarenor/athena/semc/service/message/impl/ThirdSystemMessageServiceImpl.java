/*
 * Links third-party apps to a tenant through message configs, and keeps the messages those apps
 * push, or that pull jobs fetch, along with a read mark per user. Incoming messages are upserted
 * by tenant, app code and message id. A message is visible to a user when it has no owner or names
 * that user, and it is unread while that user has no read row with the same app code and message
 * id. Unread counts and read-all compare two full lists in memory. App names and links come from
 * one of two SSO tables, chosen by the config's app source.
 */
package com.drarenor.athena.semc.service.message.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.dto.message.DeleteMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageListReq;
import com.drarenor.athena.semc.dto.message.ReadThirdMessageReq;
import com.drarenor.athena.semc.dto.message.ReceiveThirdMessageReq;
import com.drarenor.athena.semc.dto.message.SaveThirdMessageConfigReq;
import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;
import com.drarenor.athena.semc.entity.message.ThirdMessageReadInfo;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import com.drarenor.athena.semc.mapper.message.ThirdMessageConfigMapper;
import com.drarenor.athena.semc.mapper.sso.ErpSsoInfoMapper;
import com.drarenor.athena.semc.mapper.sso.ThirdSsoInfoMapper;
import com.drarenor.athena.semc.service.message.ThirdMessageInfoService;
import com.drarenor.athena.semc.service.message.ThirdMessageReadInfoService;
import com.drarenor.athena.semc.service.message.ThirdSystemMessageService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.util.Utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 第三方系统应用配置表 服务实现类: app configs (t_third_message_config), the messages the apps push or that are pulled
 * (t_third_message_info) and the users' read marks (t_third_message_read_info).
 * </p>
 *
 */
@Slf4j
@Service
public class ThirdSystemMessageServiceImpl extends ServiceImpl<ThirdMessageConfigMapper, ThirdMessageConfig> implements ThirdSystemMessageService {

    /**
     * Create, modify and read times are kept as text in this pattern: 24-hour clock, to the
     * second.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The dataGetType value that syncMessageData selects as configs whose jobs it triggers.
     */
    private static final Integer DATA_GET_TYPE_PULL = 2;

    @Resource
    private ThirdMessageInfoService thirdMessageInfoService;

    @Resource
    private ThirdMessageReadInfoService thirdMessageReadInfoService;

    @Resource
    private ThirdSsoInfoMapper thirdSsoInfoMapper;

    @Resource
    private ErpSsoInfoMapper erpSsoInfoMapper;

    @Lazy
    @Autowired
    private SchedulerFactoryBean schedulerFactoryBean;

    @Override
    public List<ThirdMessageConfig> queryConfigByAppCode(String sid, String flagId) {
        // Filters by app code only, across all tenants; receiveMessage uses this to find a tenant
        // when it has none of its own.
        List<ThirdMessageConfig> configList = list(new LambdaQueryWrapper<ThirdMessageConfig>().eq(ThirdMessageConfig::getAppCode, sid));
        if (StringUtils.isBlank(flagId)) {
            return configList;
        }
        // Each config costs one SSO lookup. A config whose SSO row is missing yields null and
        // never matches flagId.
        return configList.stream().filter(x -> flagId.equals(registeredAppId(x))).collect(Collectors.toList());
    }

    @Override
    public PageInfoResp<ThirdMessageConfig> queryMessageConfigPage(QueryThirdMessageConfigReq req) {
        LambdaQueryWrapper<ThirdMessageConfig> wrapper = new LambdaQueryWrapper<ThirdMessageConfig>()
                .eq(ThirdMessageConfig::getTenantId, Utils.getTenantId())
                .eq(StringUtils.isNotBlank(req.getAppPrimaryId()), ThirdMessageConfig::getAppPrimaryId, req.getAppPrimaryId())
                .eq(req.getValidStatus() != null, ThirdMessageConfig::getValidStatus, req.getValidStatus())
                .eq(req.getDataGetType() != null, ThirdMessageConfig::getDataGetType, req.getDataGetType())
                .eq(req.getAppSource() != null, ThirdMessageConfig::getAppSource, req.getAppSource())
                .orderByDesc(ThirdMessageConfig::getId);
        // pageNum and pageSize are passed as given, with no defaults applied.
        Page<ThirdMessageConfig> page = page(new Page<>(req.getPageNum(), req.getPageSize()), wrapper);
        // appName is not a stored column here; it is looked up for each row, one query per row.
        page.getRecords().forEach(x -> x.setAppName(registeredAppName(x)));
        PageInfoResp<ThirdMessageConfig> resp = new PageInfoResp<>();
        resp.setPageNo(req.getPageNum());
        resp.setPageSize(req.getPageSize());
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        return resp;
    }

    @Override
    public boolean validMessageConfigExist(SaveThirdMessageConfigReq req) {
        // On edit the config's own id is excluded, so the config does not clash with itself; on
        // create every match counts.
        return count(new LambdaQueryWrapper<ThirdMessageConfig>()
                .eq(ThirdMessageConfig::getTenantId, Utils.getTenantId())
                .eq(ThirdMessageConfig::getAppPrimaryId, req.getAppPrimaryId())
                .eq(ThirdMessageConfig::getAppSource, req.getAppSource())
                .ne(req.getId() != null, ThirdMessageConfig::getId, req.getId())) > 0;
    }

    @Override
    public ThirdMessageConfig saveApplication(SaveThirdMessageConfigReq req) {
        ThirdMessageConfig config = new ThirdMessageConfig();
        BeanUtils.copyProperties(req, config);
        // The tenant is forced to the current one, whatever value the request held.
        config.setTenantId(Utils.getTenantId());
        saveOrUpdate(config);
        // saveOrUpdate inserts and fills in the id when the id is null, and updates otherwise. The
        // row is then read back so the caller sees the stored values.
        return getById(config.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void receiveMessage(ReceiveThirdMessageReq req) {
        String tenantId = Utils.getTenantId();
        if (StringUtils.isBlank(tenantId)) {
            // Without a tenant in context, the tenant of the first config for this app code and
            // app id that has one is used; if none has a tenant, tenantId stays null.
            tenantId = queryConfigByAppCode(req.getAppCode(), req.getAppId()).stream().map(ThirdMessageConfig::getTenantId)
                    .filter(StringUtils::isNotBlank).findFirst().orElse(null);
        }
        // Taken once, so every message in one call gets the same timestamp.
        String now = LocalDateTime.now().format(TIME_FORMAT);
        for (ThirdMessageInfo info : req.getMessageList()) {
            // The existing row decides insert or update: its id is copied in, so saveOrUpdate
            // updates it instead of adding a second row for a message id that was already
            // received. A resend keeps the first create time.
            ThirdMessageInfo exist = thirdMessageInfoService.getOne(new LambdaQueryWrapper<ThirdMessageInfo>()
                    .eq(ThirdMessageInfo::getTenantId, tenantId).eq(ThirdMessageInfo::getMessageAppCode, req.getAppCode())
                    .eq(ThirdMessageInfo::getMessageId, info.getMessageId()).last("limit 1"));
            info.setId(exist == null ? null : exist.getId());
            info.setMessageAppCode(req.getAppCode());
            info.setMessageAppId(req.getAppId());
            info.setTenantId(tenantId);
            // A message flagged 1 for all staff loses its owner, which makes it match the
            // null-owner branch of visibleWrapper for every user in the tenant.
            if (Integer.valueOf(1).equals(info.getMessageAllStaffRead())) {
                info.setMessageOwner(null);
            }
            info.setCreateTime(exist == null ? now : exist.getCreateTime());
            info.setModifyTime(now);
            thirdMessageInfoService.saveOrUpdate(info);
        }
    }

    @Override
    public Integer queryUnreadCount() {
        Set<String> readKeys = readKeys();
        // Example: 5 visible messages, read rows for 3 of them and one more for a message no
        // longer visible give 2, because read rows for invisible messages never lower the count.
        return (int) visibleMessages().stream().filter(x -> !readKeys.contains(readKey(x.getMessageAppCode(), x.getMessageId()))).count();
    }

    @Override
    public PageInfoResp<ThirdMessageInfo> queryMessageListPage(QueryThirdMessageListReq req) {
        // The request is read as JSON only for pageNum and pageSize, which default to 1 and 10; no
        // other field filters the list.
        JSONObject query = (JSONObject) JSON.toJSON(req);
        int pageNum = query.getInteger("pageNum") == null ? 1 : query.getInteger("pageNum");
        int pageSize = query.getInteger("pageSize") == null ? 10 : query.getInteger("pageSize");
        Page<ThirdMessageInfo> page = thirdMessageInfoService.page(new Page<>(pageNum, pageSize),
                visibleWrapper().orderByDesc(ThirdMessageInfo::getMessagePublishTime));
        Set<String> readKeys = readKeys();
        List<ThirdMessageConfig> configs = list(new LambdaQueryWrapper<ThirdMessageConfig>().eq(ThirdMessageConfig::getTenantId, Utils.getTenantId()));
        for (ThirdMessageInfo info : page.getRecords()) {
            // isRed is true for unread messages.
            info.setIsRed(!readKeys.contains(readKey(info.getMessageAppCode(), info.getMessageId())));
            // Configs are loaded once per page. Each message takes its app info from the first
            // config with the same app code and keeps none when no config matches.
            configs.stream().filter(c -> Objects.equals(c.getAppCode(), info.getMessageAppCode())).findFirst().ifPresent(c -> fillAppInfo(info, c));
        }
        PageInfoResp<ThirdMessageInfo> resp = new PageInfoResp<>();
        resp.setPageNo(pageNum);
        resp.setPageSize(pageSize);
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        return resp;
    }

    @Override
    public void readMessage(ReadThirdMessageReq req) {
        // An already-read message returns early, so repeated calls do not add a second read row
        // for the same user, app code and message id.
        if (readKeys().contains(readKey(req.getMessageAppCode(), req.getMessageId()))) {
            return;
        }
        thirdMessageReadInfoService.save(readInfo(req.getMessageId(), req.getMessageAppId(), req.getMessageAppCode()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBatchApp(DeleteMessageConfigReq req) {
        if (CollectionUtils.isNotEmpty(req.getIdList())) {
            // Rows are removed by config id as given, while the primary ids below are limited to
            // the current tenant and compared as strings.
            removeByIds(req.getIdList());
        }
        if (CollectionUtils.isNotEmpty(req.getPrimaryIdList())) {
            remove(new LambdaQueryWrapper<ThirdMessageConfig>().eq(ThirdMessageConfig::getTenantId, Utils.getTenantId())
                    .in(ThirdMessageConfig::getAppPrimaryId, req.getPrimaryIdList().stream().map(String::valueOf).collect(Collectors.toList())));
        }
    }

    @Override
    public ResponseEntity<?> syncMessageData() {
        // Only the enabled pull configs of the current tenant are considered.
        List<ThirdMessageConfig> pullConfigs = list(new LambdaQueryWrapper<ThirdMessageConfig>()
                .eq(ThirdMessageConfig::getTenantId, Utils.getTenantId())
                .eq(ThirdMessageConfig::getValidStatus, Constants.VALID_STATUS_ENABLE)
                .eq(ThirdMessageConfig::getDataGetType, DATA_GET_TYPE_PULL));
        int triggered = 0;
        try {
            Scheduler scheduler = schedulerFactoryBean.getScheduler();
            for (ThirdMessageConfig config : pullConfigs) {
                // The job name is fixed and the group carries the config id, so config 7 maps to
                // group MessageJob_7. Configs without a scheduled job are skipped, not created.
                // Example: configs 7 and 9, with only MessageJob_7 existing, return 1.
                JobKey jobKey = new JobKey("ThirdMessagePullTaskJob", "MessageJob_" + config.getId());
                if (scheduler.checkExists(jobKey)) {
                    scheduler.triggerJob(jobKey);
                    triggered++;
                }
            }
        } catch (Exception e) {
            // Any scheduler error stops the loop and returns a 500 failure with the error message;
            // jobs already triggered stay triggered.
            log.error("sync third message data error", e);
            return ResponseEntityWrapperUtil.wrapperFail(500, e.getMessage());
        }
        return ResponseEntityWrapperUtil.wrapperOk(triggered);
    }

    @Override
    public ResponseEntity<BaseResultDTO<Integer>> readAllMessage() {
        Set<String> readKeys = readKeys();
        // Set.add returns false for keys already present, so the filter skips read messages and
        // also keeps only the first of any duplicate app-code and message-id pairs. The result is
        // the number of rows written, 0 when everything was already read.
        List<ThirdMessageReadInfo> reads = visibleMessages().stream()
                .filter(x -> readKeys.add(readKey(x.getMessageAppCode(), x.getMessageId())))
                .map(x -> readInfo(x.getMessageId(), x.getMessageAppId(), x.getMessageAppCode()))
                .collect(Collectors.toList());
        thirdMessageReadInfoService.saveBatch(reads);
        return ResponseEntityWrapperUtil.wrapperOk(reads.size());
    }

    private LambdaQueryWrapper<ThirdMessageInfo> visibleWrapper() {
        String userId = Utils.getUserId();
        // and(...) keeps the four OR branches in parentheses so the tenant filter covers all of
        // them. An empty or null owner means everyone; otherwise the owner or the account id must
        // equal the user id.
        return new LambdaQueryWrapper<ThirdMessageInfo>().eq(ThirdMessageInfo::getTenantId, Utils.getTenantId())
                .and(w -> w.isNull(ThirdMessageInfo::getMessageOwner).or().eq(ThirdMessageInfo::getMessageOwner, "")
                        .or().eq(ThirdMessageInfo::getMessageOwner, userId).or().eq(ThirdMessageInfo::getAccountId, userId));
    }

    private List<ThirdMessageInfo> visibleMessages() {
        // Only the three columns needed for read keys and read rows are fetched.
        return thirdMessageInfoService.list(visibleWrapper().select(ThirdMessageInfo::getMessageId, ThirdMessageInfo::getMessageAppId,
                ThirdMessageInfo::getMessageAppCode));
    }

    private Set<String> readKeys() {
        // Loads every read row of the user in the tenant and turns each into the same key the
        // visible messages are compared by.
        return thirdMessageReadInfoService.list(new LambdaQueryWrapper<ThirdMessageReadInfo>()
                        .eq(ThirdMessageReadInfo::getTenantId, Utils.getTenantId()).eq(ThirdMessageReadInfo::getReadUser, Utils.getUserId()))
                .stream().map(x -> readKey(x.getMessageAppCode(), x.getMessageId())).collect(Collectors.toCollection(HashSet::new));
    }

    private static String readKey(String appCode, String messageId) {
        // App code and message id are joined because messages are identified by both: app "A" with
        // message "9" gives "A@@@9".
        return appCode + "@@@" + messageId;
    }

    private ThirdMessageReadInfo readInfo(String messageId, String appId, String appCode) {
        ThirdMessageReadInfo read = new ThirdMessageReadInfo();
        read.setMessageId(messageId);
        read.setMessageAppId(appId);
        read.setMessageAppCode(appCode);
        read.setReadUser(Utils.getUserId());
        read.setReadSourceUser(Utils.getUserId());
        read.setCreateTime(LocalDateTime.now().format(TIME_FORMAT));
        read.setTenantId(Utils.getTenantId());
        return read;
    }

    private void fillAppInfo(ThirdMessageInfo info, ThirdMessageConfig config) {
        info.setApplicationAppId(config.getApplicationAppId());
        // BS-source apps take their name and links from ThirdSsoInfo and all others from
        // ErpSsoInfo, looked up by the config's primary id. A missing row leaves these fields
        // unset, while applicationAppId is always copied.
        if (ApplicationTypeEnum.BS_APPLICATION.getType().equals(config.getAppSource())) {
            ThirdSsoInfo sso = thirdSsoInfoMapper.selectById(config.getAppPrimaryId());
            if (sso != null) {
                info.setMessageAppName(sso.getAppName());
                info.setCallBackUrl(sso.getCallBackUrl());
                info.setProtocolType(sso.getProtocolType());
                info.setAppToken(sso.getAppToken());
            }
        } else {
            ErpSsoInfo sso = erpSsoInfoMapper.selectById(config.getAppPrimaryId());
            if (sso != null) {
                info.setMessageAppName(sso.getName());
                info.setCallBackUrl(sso.getCallBackUrl());
                info.setProtocolType(sso.getProtocolType());
                info.setAppToken(sso.getAppToken());
            }
        }
    }

    /**
     * Uses the same source split as fillAppInfo and returns null when the SSO row is missing.
     */
    private String registeredAppId(ThirdMessageConfig config) {
        if (ApplicationTypeEnum.BS_APPLICATION.getType().equals(config.getAppSource())) {
            ThirdSsoInfo sso = thirdSsoInfoMapper.selectById(config.getAppPrimaryId());
            return sso == null ? null : sso.getAppId();
        }
        ErpSsoInfo sso = erpSsoInfoMapper.selectById(config.getAppPrimaryId());
        return sso == null ? null : sso.getAppId();
    }

    private String registeredAppName(ThirdMessageConfig config) {
        if (ApplicationTypeEnum.BS_APPLICATION.getType().equals(config.getAppSource())) {
            ThirdSsoInfo sso = thirdSsoInfoMapper.selectById(config.getAppPrimaryId());
            return sso == null ? null : sso.getAppName();
        }
        ErpSsoInfo sso = erpSsoInfoMapper.selectById(config.getAppPrimaryId());
        // ERP rows keep their name in getName, while the BS table uses getAppName.
        return sso == null ? null : sso.getName();
    }
}
