package com.drarenor.athena.ania.common;

/**
 *<pre style="word-wrap: break-word; white-space: pre-wrap;">
 * description: SKC服务接口地址
 *</pre>
 */
public interface SkcConstants {

    /**
     * 获取超级图灵默认能力列表
     */
    String URL_AGENT_SESSION_LIST = "/restful/standard/skc/skill/session/list";

    /**
     * 获取商品化专用图灵助理列表
     */
    String URL_AGENT_LIST = "/restful/standard/skc/api/v1/skills/wis/list";

    /**
     * 获取指定技能详情
     */
    String URL_AGENT_DETAIL = "/restful/standard/skc/app/v1/skill/get/%s";

}
