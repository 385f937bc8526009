/*
 * Issues share codes for tasks and resolves them back into task and tenant details.
 * createSharingCode validates the task type, stores a JSON SharingTaskDTO holding the tenant's
 * virtual token through ShareCodeDao, and returns the generated code. resolveSharingCode lets a
 * task's own performer through directly and sends every other request to checkByShareCode.
 * checkByShareCode reloads the cached DTO, turns its stored proxy token back into a user with
 * TokenVerifyService, and reports that user's tenant. Unknown or unparsable codes and unusable
 * proxy tokens surface as business exceptions.
 */
package com.drarenor.athena.atmc.share.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.share.constant.SharingTaskConstant;
import com.drarenor.athena.atmc.share.constant.SharingTaskTypeEnum;
import com.drarenor.athena.atmc.share.dao.ShareCodeDao;
import com.drarenor.athena.atmc.share.domain.SharingTaskDTO;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ShareServiceImpl implements ShareService {
    private static final Logger log = LoggerFactory.getLogger(ShareServiceImpl.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private TokenVerifyService TokenVerifyService;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private TenantTokenService tenantTokenService;

    @Autowired
    private PtmService ptmService;

    /**
     * How long the share-code store keeps an entry, 120 when the property is absent; the unit
     * comes from SharingTaskConstant.SHARING_CODE_TTL_TIME_UNIT.
     */
    @Value("${athena.sharingCode.ttl:120}")
    private long sharingCodeTtl;

    @Autowired
    private ShareCodeDao shareCodeDao;


    /**
     * 生成会话链接
     * @param authoredUser 当前登入者
     * @param taskType 任务类型
     * @param taskId 任务ID
     * @return 分享码
     */
    @Override
    public String createSharingCode(AuthoredUser authoredUser, String taskType, Long taskId) {
        SharingTaskTypeEnum.checkTaskTypeWithException(taskType);//校验入参

        String sourceToken = authoredUser.getToken();
        // The stored token is the tenant's virtual token, not the caller's own, and resolution
        // later turns it back into a user. The type is uppercased with a fixed locale, so "task"
        // is stored as "TASK".
        SharingTaskDTO sharingTaskDTO = SharingTaskDTO.builder()
                .proxyToken(tenantTokenService.queryVirtualToken(authoredUser.getTenantId()))
                .taskType(taskType.toUpperCase(Locale.UK))
                .taskId(taskId)
                .build();

        // The DAO generates the code and keeps the JSON for sharingCodeTtl; getCachedSharingTask
        // reads it back with the same code.
        String sharingCode = shareCodeDao.addShareCodeCache(JsonUtils.objectToString(sharingTaskDTO),sharingCodeTtl,SharingTaskConstant.SHARING_CODE_TTL_TIME_UNIT );

        // 上下文中存在proxyToken时附加到分享码后
        String proxyToken = AppAuthContextHolder.getContext().getProxyToken();
        // Example: code abc with context proxy token xyz becomes abc&proxyToken=xyz; with a blank
        // token the code is returned unchanged.
        if(StringUtils.isNotBlank(proxyToken)) {
            sharingCode = sharingCode + "&proxyToken=" + proxyToken;
        }
        return sharingCode;
    }

    /**
     * Only a non-empty taskId together with a type equal to task, ignoring case, can skip the
     * share code; every other combination is resolved from the cached share entry.
     */
    @Override
    public SharingTaskDTO resolveSharingCode(AuthoredUser curUserInfo, String sharingCode,String taskId,String type) {

        if(StringUtils.isEmpty(taskId) || StringUtils.isEmpty(type)){ // taskId或者type为空时， 表示只有shareCode
            return checkByShareCode(curUserInfo,sharingCode);
        }else if(type.toLowerCase().equals("task")){ // type 为 task，表示有taskId，
            // Long.parseLong throws NumberFormatException for a non-numeric taskId, so such input
            // never falls back to the share code.
            PtmBacklogRecordDTO ptmBacklogRecordDTO = ptmService.getBacklogRecord(Long.parseLong(taskId));
            if(null == ptmBacklogRecordDTO){
                // task不存在
                return checkByShareCode(curUserInfo,sharingCode);
            }else{
                // task存在
                if(curUserInfo.getTenantId().equals(ptmBacklogRecordDTO.getTenantId()) && curUserInfo.getUserId().equals(ptmBacklogRecordDTO.getPerformerId())) {
                    // 当前用户即任务执行人，不属于分享
                    SharingTaskDTO result = SharingTaskDTO.builder().proxyTenantId(curUserInfo.getTenantId())
                            .proxyTenantSid(curUserInfo.getTenantSid())
                            .proxyTenantName(curUserInfo.getTenantName())
                            .taskId(Long.parseLong(taskId))
                            .taskType(type)
                            .isShared(false)
                            .build();
                    // Reached only when both tenant and performer match the caller: the tenant
                    // comes from the caller, isShared is false, and the type is returned as
                    // received rather than uppercased.
                    return result;
                }else{
                    // A task that exists but belongs to another tenant or performer is treated as
                    // shared and needs a valid share code.
                    return checkByShareCode(curUserInfo,sharingCode);
                }
            }
        }else{
            // 其他类型按分享码校验
            return checkByShareCode(curUserInfo,sharingCode);
        }
    }

    public SharingTaskDTO checkByShareCode(AuthoredUser curUserInfo, String sharingCode) {
        SharingTaskDTO sharingTaskDTO = getCachedSharingTask(sharingCode);

        //获取代理人信息
        AuthoredUser proxyUserInfo = getProxyUserInfo(sharingTaskDTO.getProxyToken());

        // Only user ids are compared, and the commons-lang equals is null-safe, so two null ids
        // count as not shared. Example: caller u1 with proxy user u2 gives isShared true.
        boolean isShared = !StringUtils.equals(curUserInfo.getUserId(), proxyUserInfo.getUserId());


        // The tenant fields describe the proxy token's user, not the caller; the proxy token
        // itself is not copied into the result.
        SharingTaskDTO result = SharingTaskDTO.builder().proxyTenantId(proxyUserInfo.getTenantId())
                .proxyTenantSid(proxyUserInfo.getTenantSid())
                .proxyTenantName(proxyUserInfo.getTenantName())
                .taskId(sharingTaskDTO.getTaskId())
                .taskType(sharingTaskDTO.getTaskType())
                .isShared(isShared)
                .build();
        return result;
    }

    /**
     * A null user and a BusinessException from verification both become INVALID_PROXY_TOKEN; other
     * exception types pass through unchanged.
     */
    private AuthoredUser getProxyUserInfo(String proxyToken) {
        try {
            AuthoredUser proxyUserInfo = TokenVerifyService.getUserInfo(proxyToken);
            if (null == proxyUserInfo) {
                throw ErrorCodeEnum.INVALID_PROXY_TOKEN.getBusinessException();
            }
            return proxyUserInfo;
        } catch (BusinessException ex) {
            throw ErrorCodeEnum.INVALID_PROXY_TOKEN.getBusinessException();
        }
    }


    private SharingTaskDTO getCachedSharingTask(String sharingCode) {
        String cachedStr = shareCodeDao.getShareCodeCache(sharingCode);
        if (StringUtils.isBlank(cachedStr)) {
            throw ErrorCodeEnum.INVALID_SHARING_CODE.getBusinessException();
        }

        SharingTaskDTO sharingTaskDTO = convert(cachedStr);
        if (null == sharingTaskDTO) {
            throw ErrorCodeEnum.INVALID_SHARING_CODE.getBusinessException();
        }
        return sharingTaskDTO;
    }

    /**
     * A BusinessException from JSON parsing becomes null here, which getCachedSharingTask reports
     * as INVALID_SHARING_CODE.
     */
    private SharingTaskDTO convert(String cachedStr) {
        try {
            return JsonUtils.jsonToObject(cachedStr, SharingTaskDTO.class);
        } catch (BusinessException ex) {
            return null;
        }
    }

    /**
     * Reads the redisToMongoFlag property through JaProperty and yields true when it is not set.
     */
    private boolean redisToMongoFlag() {
        return JaProperty.getBoolean("redisToMongoFlag", true);  // 默认true
    }

}
