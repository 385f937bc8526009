/*
 * Collects every ImTypeHandler bean Spring injects and, once properties are set, indexes them by
 * the type each one reports, so a handler can be looked up by its message type string.
 */
package com.drarenor.athena.ania.helper.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * 消息类型处理器工厂
 *
 */
@Configuration
public class ImTypeHandlerFactory implements InitializingBean {

    @Autowired
    private List<ImTypeHandler> imTypeHandlerList = new ArrayList<>();

    private Map<String, ImTypeHandler> imTypeHandlerMap = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        // Keys come from getImType; if two handlers report the same type, the one later in the
        // injected list replaces the earlier one.
        for (ImTypeHandler imTypeHandler : imTypeHandlerList) {
            imTypeHandlerMap.put(imTypeHandler.getImType(), imTypeHandler);
        }
    }

    /**
     * 获取策略
     *
     * @param imType
     * @return
     */
    public ImTypeHandler getTypeHandler(String imType) {
        return imTypeHandlerMap.get(imType);
    }
}
