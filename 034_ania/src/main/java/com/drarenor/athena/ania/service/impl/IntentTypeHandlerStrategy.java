/*
 * Sends a user message context to the handler registered for its intent type. When no handler is
 * registered and the type is non-blank, it uses the bnaAssistantHandler bean; a null or blank type
 * with no handler does nothing. Any exception from lookup or handling is logged and swallowed, so
 * callers never see handler failures.
 */
package com.drarenor.athena.ania.service.impl;

import com.drarenor.athena.ania.helper.UserMessageActionContext;
import com.drarenor.athena.ania.service.IntentTypeHandler;

import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class IntentTypeHandlerStrategy {
    @Autowired
    private IntentTypeHandlerFactory intentTypeHandlerFactory;

    @Resource(name = "bnaAssistantHandler")
    private IntentTypeHandler bnaAssistantHandler;

    /**
     * 处理消息指令
     * @param intentType
     * @param userMessageActionContext
     */
    public void handler(String intentType, UserMessageActionContext userMessageActionContext){
            // Delegates straight to the single-intent path; all error handling lives there.
            singleandler(intentType,userMessageActionContext);
    }

    /**
     * 单指令处理
     */
    private void singleandler(String intentType, UserMessageActionContext userMessageActionContext)
    {
        try{
            IntentTypeHandler typeHandler = intentTypeHandlerFactory.getTypeHandler(intentType);
            //不为空，按意图编码走不同的处理方向
            if(Objects.nonNull(typeHandler)){
                 // A registered handler takes priority even over the fallback bean.
                 typeHandler.handler(userMessageActionContext);
                //只有意图编码编码不为空，且没有对应的处理类，按bna助理走
            }else if(StringUtils.isNotBlank(intentType)) {
                // Example: intentType "abc" with no registered handler goes here; intentType ""
                // with no handler falls through and the message is silently dropped.
                bnaAssistantHandler.handler(userMessageActionContext);
            }
        }catch (Exception e){
            log.error("娜娜消息处理失败", e);
        }
    }
}
