package com.drarenor.athena.ania.helper.im;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ResultBean;

/**
 * 消息类型处理器
 *
 */
public interface ImTypeHandler {
    /**
     * 处理器对应的消息类型
     *
     * @return
     */
    public String getImType();

    /**
     * 处理消息
     *
     * @param accId
     * @param message
     * @param skillType
     * @param msgExt
     * @param url
     * @return
     * @throws Exception
     */
    public ResultBean handler(String accId, Object message, String skillType, JSONObject msgExt, String url) throws Exception;

}
