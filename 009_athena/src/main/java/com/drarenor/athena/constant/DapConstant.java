/*
 * Holds the DAP application and event service paths. Every path starts with the same config
 * prefix.
 */
package com.drarenor.athena.constant;

public interface DapConstant {

    /**
     * 删除应用
     */
    String APPLICATION_DELETE = "/api/emc/v2/config/adp/type/del";

    /**
     * 查询应用列表
     */
    String SCENE_LIST_QUERY = "/api/emc/v2/config/adp/type/list";

    /**
     * 根据应用Id查询当前应用
     */
    String SCENE_DETAIL_QUERY = "/api/emc/v2/config/adp/type/find";

    /**
     * 获取Dap所有事件列表
     */
    String EVENT_LIST_QUERY = "/api/emc/v2/config/adp/timing/platform/list";



    /**
     * 获取Dap所有事件使用场景
     */
    String EVENT_SCENE_QUERY = "/api/emc/v2/config/adp/timing/platform/event/list";
}
