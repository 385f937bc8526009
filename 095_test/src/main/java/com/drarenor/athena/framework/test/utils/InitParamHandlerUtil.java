/*
 * Loads InitParamHandler implementations through JaSpiUtil, sorts them by ascending JaOrder order
 * and calls init on the matching ones.
 */
package com.drarenor.athena.framework.test.utils;

import com.drarenor.athena.framework.test.autoconfigure.AthenaBootTest;
import com.drarenor.athena.framework.test.handler.InitParamHandler;
import com.galritor.agile.framework.core.util.JaSpiUtil;
import com.galritor.agile.framework.meta.JaOrder;

import java.util.Comparator;
import java.util.List;

/**
 * 按顺序执行注册的初始化参数处理器（META-INF/services），只执行env()与注解的config或env相同的处理器
 */
public class InitParamHandlerUtil {

    private InitParamHandlerUtil() {
    }

    public static void loadInitParamHandler(Class<InitParamHandler> clazz, AthenaBootTest athenaBootTest) {
        // Without the annotation there is nothing to match against, so no handler is loaded.
        if (athenaBootTest == null) {
            return;
        }
        List<InitParamHandler> handlerList = JaSpiUtil.loadServices(clazz);
        handlerList.sort(Comparator.comparing(JaOrder::order));
        for (InitParamHandler handler : handlerList) {
            Object env = handler.env();
            // A handler whose env matches both config and env still runs once, because the two
            // checks are joined with ||.
            if (athenaBootTest.config().equals(env) || athenaBootTest.env().equals(env)) {
                handler.init(athenaBootTest);
            }
        }
    }
}
