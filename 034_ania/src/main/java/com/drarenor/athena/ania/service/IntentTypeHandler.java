package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.helper.UserMessageActionContext;

/**
 * 意图场景处理器
 */
public interface IntentTypeHandler {

    /**
     * 意图处理器场景
     * @return intent code
     */
    String getIntentType();

    /**
     * 对不同意图场景进行分类处理，根据意图编码进行区分
     * @param context  消息事件相关参数
     */
    void  handler(UserMessageActionContext context) throws Exception;
}
