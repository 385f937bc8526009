package com.drarenor.athena.ania.common;

/**
 *<pre style="word-wrap: break-word; white-space: pre-wrap;">
 * description: wis服务接口地址
 *</pre>
 */
public interface WisConstants {
    //获取超级助理会话信息
    String URL_SUPER_SESSION_INFO = "/restful/standard/wis/openapi/v1/super/agent/session/list/%s";

    //根据超级图灵助理或商品化图灵助理,获取最后一定数量的会话历史（商品化查询场景）
    String URL_SESSION_MESSAGE_INFO = "/restful/standard/wis/session/message/list";
}
