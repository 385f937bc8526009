/*
 * Holds the header values that the service implementations hand to HttpService on each outgoing
 * call: client agent, locale, user and tenant identity, routing key, roles and message id. Lombok
 * generates the accessors, and with chain = true every setter returns this, which lets callers
 * build a head in one expression.
 */
package com.drarenor.athena.smartdata.sdk.model;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * @apiNote 基础请求头
 */
@Data
@ToString
@Accessors(chain = true)
public class AthenaBasicHttpRequestHead {


    private static final long serialVersionUID = 5146518154657372801L;

    /**
     * 客户端标识
     */
    private String clientAgent = "webplatform";

    /**
     * 语系
     */
    private String locale;

    /**
     * 用户标识
     */
    private String userToken;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 代理身份标识
     */
    private String proxyToken;

    /**
     * 用户标识（与userToken相同）
     */
    private String token;

    /**
     * 路由标识
     */
    private String routerKey;

    /**
     * 应用标识
     */
    private String appToken;

    /**
     * 角色(权限)
     */
    private String roles;

    /**
     * Set only through the chained setter; both service implementations fill it from their
     * messageId argument.
     */
    private String messageId;

    /**
     * Locale and userToken start as empty strings rather than null, while token, tenantId and the
     * other ids stay null.
     */
    public AthenaBasicHttpRequestHead() {
        this.locale = "";
        this.userToken = "";
    }

    /**
     * Only userToken is taken from the argument; token is left null here, unlike the two longer
     * constructors.
     */
    public AthenaBasicHttpRequestHead(String userToken) {
        this.locale = "";
        this.userToken = "";
        this.userToken = userToken;
    }

    /**
     * Used by both service implementations; token copies userToken, and clientAgent keeps its
     * default "webplatform".
     */
    public AthenaBasicHttpRequestHead(String tenantId,String locale, String userToken) {
        this.tenantId=tenantId;
        this.locale = locale;
        this.userToken = userToken;
        this.token = userToken;
    }

    /**
     * Same as the three-argument form, but clientAgent is also replaced by the caller's value.
     */
    public AthenaBasicHttpRequestHead(String clientAgent,String locale, String userToken, String tenantId) {
        this.clientAgent=clientAgent;
        this.locale = locale;
        this.userToken = userToken;
        this.token = userToken;
        this.tenantId = tenantId;
    }
}
