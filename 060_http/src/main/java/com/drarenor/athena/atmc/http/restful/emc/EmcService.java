package com.drarenor.athena.atmc.http.restful.emc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;

import java.util.List;
import java.util.Map;

/**
 * EMC 服务接口
 * 提供消息推送和通知设置等功能
 */
public interface EmcService {

    /**
     * 推送应用消息
     * 将消息推送给指定的接收者
     *
     * @param tenantId 租户ID
     * @param message  消息内容，包含推送方式、接收者、消息内容等信息
     */
    void pushMessage(String tenantId, AppMessageDTO message);

    /**
     * 获取用户消息推送设定
     *
     * @param loginUser 当前登录用户信息
     * @param appCode 应用代码
     * @return 用户的消息推送设定列表，每个设定包含具体的推送配置信息
     */
    List<Map<String, Object>> getNoticesSettings(AuthoredUser loginUser, String appCode);

}
