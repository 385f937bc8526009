/*
 * Routes an incoming message to the handler registered for its type, and turns any failure into an
 * error result instead of letting it propagate.
 */
package com.drarenor.athena.ania.helper.im;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImTypeHandlerStrategy {
    private static final Logger log = LoggerFactory.getLogger(ImTypeHandlerStrategy.class);
    @Autowired
    private ImTypeHandlerFactory imTypeHandlerFactory;


    /**
     * 按消息类型交给对应处理器处理
     *
     * @param imType
     * @param accId
     * @param message
     * @param skillType
     * @param msgExt
     * @param url
     * @return
     */
    public ResultBean handler(String imType, String accId, Object message, String skillType, JSONObject msgExt, String url) {

        return singleandler(imType, accId, message, skillType, msgExt, url);

    }

    private ResultBean singleandler(String imType, String accId, Object message, String skillType, JSONObject msgExt, String url) {
        try {
            // An unknown imType gives a null handler from the factory, so this call throws a
            // NullPointerException, which the catch below handles like any handler exception.
            return imTypeHandlerFactory.getTypeHandler(imType).handler(accId, message, skillType, msgExt, url);
        } catch (Exception e) {
            log.error("处理消息失败:{}", e);
            // A failure becomes a ResultBean that wraps a ServiceException with code 500 and the
            // exception's message.
            return new ResultBean(new ServiceException(500, e.getMessage()));
        }

    }


}
