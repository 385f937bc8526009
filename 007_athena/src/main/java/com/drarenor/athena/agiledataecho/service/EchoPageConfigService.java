package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.dto.EchoExperienceRoleConfigDataQueryDTO;
import com.drarenor.athena.agiledataecho.dto.EchoOpeningRemarksConfigResultDTO;
import com.drarenor.athena.agiledataecho.dto.EchoPageConfigProductBulletinQueryDTO;
import com.drarenor.athena.agiledataecho.dto.EchoPageConfigProductBulletinResultDTO;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoExperienceRoleConfigData;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoFuzzyMatchingConfigData;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoLiteUploadLimitationsConfigData;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoOpeningRemarksConfigData;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoProductBulletinConfigData;
import com.drarenor.athena.agiledataecho.proxy.knowledgemaps.model.KMCommandIntentionsDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

/**
 * 知灵页面配置Service
 */
public interface EchoPageConfigService {

    /**
     * 查询全部产品通告资料列表
     * @param userFromThreadLocal
     * @return
     */
    List<EchoPageConfigProductBulletinResultDTO> queryProductBulletinList(AuthoredUser userFromThreadLocal, EchoPageConfigProductBulletinQueryDTO echoPageConfigProductBulletinQueryDTO);

    /**
     * 知灵页面产品配置资料存档
     * @param authoredUser
     * @param echoProductBulletinConfigData
     * @return
     */
    EchoProductBulletinConfigData saveProductBulletinConfig(AuthoredUser authoredUser, EchoProductBulletinConfigData echoProductBulletinConfigData);

    /**
     * 知灵页面开场白配置资料存档
     * @param authoredUser
     * @param echoOpeningRemarksConfigData
     * @return
     */
    EchoOpeningRemarksConfigData saveOpeningRemarksConfig(AuthoredUser authoredUser, EchoOpeningRemarksConfigData echoOpeningRemarksConfigData);

    /**
     * 查询开场白配置资料
     * @param userFromThreadLocal
     * @param echoOpeningRemarksConfigQueryDTO
     * @return
     */
    EchoOpeningRemarksConfigResultDTO queryOpeningRemarksConfig(AuthoredUser userFromThreadLocal, EchoPageConfigProductBulletinQueryDTO echoOpeningRemarksConfigQueryDTO);

    /**
     * 查询产品试用角色配置信息
     * @param echoExperienceRoleConfigDataQueryDTO
     * @return
     */
    List<EchoExperienceRoleConfigData> queryExperienceRoleConfigList(EchoExperienceRoleConfigDataQueryDTO echoExperienceRoleConfigDataQueryDTO);

    /**
     * 查询知灵页面配置上传限制条件
     * @param authoredUser
     * @return
     */
    EchoLiteUploadLimitationsConfigData queryLiteUploadLimitationsConfig(AuthoredUser authoredUser);

    /**
     * 根据租户查询命令意图表资料
     * @param user
     * @return
     */
    List<KMCommandIntentionsDTO> queryCommandIntentions(AuthoredUser user);

    /**
     * 查询模糊匹配配置
     * @param authoredUser
     * @return
     */
    EchoFuzzyMatchingConfigData queryFuzzyMatchingConfig(AuthoredUser authoredUser);

}
