/*
 * Holds relative URL paths for remote calls; TASK_FOR_WORD_V2 is built from BASE_URL as a
 * compile-time constant.
 */
package com.drarenor.athena.uibot.thememap;

/**
 * @Desc 定义常量参数url路径
 */

public interface UrlPathConstants {
    //tag标签查询路径
    String TAG_URL = "tagsystem/Tag/Query";

    String PRESET_LIBRARY_RULE_QUERY = "presetLibrary/rule/query";

    //threemap地址
    String BASE_URL = "/restful/standard/datamap";
    String TASK_FOR_WORD_V2 = BASE_URL + "/view/tasksForWord2";
}
