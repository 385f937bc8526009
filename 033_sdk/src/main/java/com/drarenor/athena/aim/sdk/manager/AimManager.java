/*
 * Builds the AIM endpoint URLs from the aim.uri property and wraps each remote call as a static
 * method over DwSpringHttpUtil. The message-sending methods post a request body with the caller's
 * token in the digi-middleware-auth-user header and read the reply as AimResultDTO<Object>. The
 * two tenant-list queries send GET requests with query parameters and a fixed token header. The
 * message-center call posts with no extra headers and reads a BaseResultDTO. The class holds no
 * mutable state, so its calls need no particular order.
 */
package com.drarenor.athena.aim.sdk.manager;

import com.drarenor.athena.aim.sdk.meta.dto.AimResultDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.AppMessageReqDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.message.MessageBatchUserDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.message.MessageCenterSendDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.message.MessageDTO;
import com.drarenor.athena.aim.sdk.meta.dto.response.GrayTenantDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.common.sdk.manager.meta.dto.BaseResultDTO;
import com.drarenor.athena.common.sdk.manager.util.DwSpringHttpUtil;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.JaStringUtil;

import java.util.Collections;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class AimManager {

    /**
     * Anonymous subclasses keep the full generic type, such as AimResultDTO<List<String>>, at
     * runtime so the reply can be mapped to it; a plain Class object would lose the type argument.
     */
    private static final ParameterizedTypeReference<AimResultDTO<Object>> ObjectType =
            new ParameterizedTypeReference<AimResultDTO<Object>>() {
            };
    private static final ParameterizedTypeReference<AimResultDTO<List<String>>> WithPreTenantDTOType =
            new ParameterizedTypeReference<AimResultDTO<List<String>>>() {
            };
    private static final ParameterizedTypeReference<AimResultDTO<GrayTenantDTO>> WithResolveTenantDTOType =
            new ParameterizedTypeReference<AimResultDTO<GrayTenantDTO>>() {
            };

    /**
     * Read only while the URL constants below are initialized, so a change to aim.uri after the
     * class is loaded does not reach them.
     */
    private static String getAimUri() {
        return JaProperty.get("aim.uri");
    }

    /**
     * Each URL is fixed once, at class initialization, by joining the base URI and a path: a base
     * of X gives X/api/aim/v1/message.
     */
    public static final String Url_message = getAimUri() + "/api/aim/v1/message";
    public static final String Url_sendMsgRemindToClient = getAimUri() + "/api/aim/v2/send/message/remind/to/client";
    public static final String Url_sendMessageToClient = getAimUri() + "/api/aim/v2/send/message/to/client";
    // 获取预发测试租户清单
    public static final String PRE_ENV_TENANTLDLIST_URL = getAimUri() + "/api/aim/v1/tenant/route/queryPreEnvTenantIdList";
    // 获取可觉析租户清单
    public static final String PRE_ENV_RESOLVE_TENANTLDLIST_URL = getAimUri() + "/api/aim/v1/tenant/route/queryResolveEnvTenantIdList";
    // 通用消息中心
    public static final String URL_MESSAGE_CENTER_SEND = getAimUri() + "/api/aim/message/center/send";


    /**
     * authoredUser must not be null, because its token is read inside the header callback that
     * adds the auth-user header.
     */
    public static AimResultDTO<Object> message(AuthoredUser authoredUser, MessageDTO message) {
        return DwSpringHttpUtil.post(Url_message,
                message,
                ObjectType,
                headers -> headers.add("digi-middleware-auth-user", authoredUser.getToken())
        );
    }

    /**
     * Athena联动AIM实现web端消息推送
     * @param token 登录用户权杖
     * @param appMessageDTO 消息对象
     * @return AimResultDTO<Object>
     */
    public static AimResultDTO<Object> sendMsgRemindToClient(String token, AppMessageReqDTO appMessageDTO) {
        // Same request shape as message, but the token is passed in directly instead of being read
        // from a user object.
        return DwSpringHttpUtil.post(Url_sendMsgRemindToClient,
                appMessageDTO,
                ObjectType,
                headers -> headers.add("digi-middleware-auth-user", token)
        );
    }

    /**
     * Athena联动AIM实现web端消息推送
     * @param token 登录用户权杖
     * @param messageBatchUserDTO 消息对象
     * @return AimResultDTO<Object>
     */
    public static AimResultDTO<Object> sendMessageToClient(String token, MessageBatchUserDTO messageBatchUserDTO) {
        // Differs from sendMsgRemindToClient only in target path and body type; the reply is read
        // the same way.
        return DwSpringHttpUtil.post(Url_sendMessageToClient,
                messageBatchUserDTO,
                ObjectType,
                headers -> headers.add("digi-middleware-auth-user", token)
        );
    }

    /**
     * 获取预发目标租户
     * @param appCode app
     * @return List<String>
     */
    public static AimResultDTO<List<String>> queryPreEnvTenantldList(String appCode) {
        // Builds the query string and percent-encodes it, so an appCode with spaces or non-ASCII
        // characters still gives a valid URL.
        String url = UriComponentsBuilder.fromHttpUrl(PRE_ENV_TENANTLDLIST_URL)
                .queryParam("app", appCode)
                .build()
                .encode()
                .toUriString();

        return DwSpringHttpUtil.get(url, WithPreTenantDTOType,
                headers -> {
                    // Read inside the header callback, unlike the URLs, which are fixed at class
                    // load.
                    String tenantIds = JaProperty.get("athena.export.grayTenants");
                    // An empty property value falls back to the literal default tenant id.
                    tenantIds = JaStringUtil.isEmpty(tenantIds) ? "99990000" : tenantIds;
                    String[] tenantIdArray = StringUtils.delimitedListToStringArray(tenantIds, ",");
                    // Only the first comma-separated id becomes routerkey, taken as is without
                    // trimming: "t1,t2" sends t1, and " t1,t2" sends " t1".
                    String tenantId = tenantIdArray != null && tenantIdArray.length > 0 ? tenantIdArray[0] : "99990000";
                    headers.set("routerkey", tenantId);
                    // set replaces any existing value, so the request carries one token header and
                    // one routerkey header, not duplicates.
                    headers.set("token", "<PRE_ENV_TOKEN>");
                },
                Collections.emptyMap()
        );
    }

    /**
     * 获取可觉析租户清单
     * @param mode mode
     * @return AimResultDTO<GrayTenantDTO>
     */
    public static AimResultDTO<GrayTenantDTO> queryResolveEnvTenantIdList(String appCode,String mode) {
        // Same encoding as queryPreEnvTenantldList, with mode added as a second query parameter.
        String url = UriComponentsBuilder.fromHttpUrl(PRE_ENV_RESOLVE_TENANTLDLIST_URL)
                .queryParam("app", appCode)
                .queryParam("mode", mode)
                .build()
                .encode()
                .toUriString();

        // Unlike the pre-environment query, no routerkey header is set here; only the fixed token
        // is sent.
        return DwSpringHttpUtil.get(url, WithResolveTenantDTOType,
                headers -> headers.set("token", "<PRE_ENV_TOKEN>")
                ,Collections.emptyMap()
        );
    }


    /**
     * Message-center replies are read as BaseResultDTO, not AimResultDTO, so the AimResultDTO
     * fields and its success rule do not apply to them.
     */
    private final static ParameterizedTypeReference<BaseResultDTO<Object>> baseResultDTOType = new ParameterizedTypeReference<BaseResultDTO<Object>>() {
    };

    /**
     * 通用消息中心
     * @param message 消息 MessageCenterSendDTO
     * @return BaseResultDTO
     */
    public static BaseResultDTO<Object> messageCenterSend(MessageCenterSendDTO message) {
        // Uses the three-argument post with no header callback, so this method adds no auth-user
        // or token header.
        return DwSpringHttpUtil.post(URL_MESSAGE_CENTER_SEND,
                message,
                baseResultDTOType
        );
    }
}
