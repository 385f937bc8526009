/*
 * Routes outgoing IM messages to one of two supplier helpers. The helper is chosen on each call by
 * comparing the configured supplier type with the AGORA value, ignoring case; any other or missing
 * value goes to the YunXin helper. Text and custom messages pass the same sender, receiver, skill
 * type and ext values, and only the content differs.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.enums.SupplierTypeEnum;
import com.drarenor.athena.ania.dto.CustomMsg;
import com.drarenor.athena.ania.dto.TextMsg;
import com.drarenor.athena.ania.env.EnvProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends text and custom messages between two IM accounts through the configured IM supplier
 * (supplier.type: agora or yunxin).
 */
@Component
public class MessageHelper {

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private AgoraImHelper agoraImHelper;

    @Autowired
    private YunXinImHelper yunXinImHelper;

    public ResultBean pushTextMessage(TextMsg textMsg) {
        if (isAgora()) {
            return agoraImHelper.handlerNew(textMsg.getFrom(), textMsg.getTo(), textMsg.getText(), textMsg.getSkillType(), textMsg.getExt());
        }
        return yunXinImHelper.pushMessageNew(textMsg.getFrom(), textMsg.getTo(), textMsg.getText(), textMsg.getSkillType(), textMsg.getExt());
    }

    public ResultBean pushCustomMessage(CustomMsg customMsg) {
        // The message is wrapped in a fastjson JSONObject before either branch, so both suppliers
        // receive the same object type.
        JSONObject message = new JSONObject(customMsg.getMessage());
        if (isAgora()) {
            return agoraImHelper.handlerNew(customMsg.getFrom(), customMsg.getTo(), message, customMsg.getSkillType(), customMsg.getExt());
        }
        return yunXinImHelper.pushCustomMessageNew(customMsg.getFrom(), customMsg.getTo(), message, customMsg.getSkillType(), customMsg.getExt());
    }

    private boolean isAgora() {
        // The comparison starts from the constant, so a null supplier type gives false and selects
        // YunXin instead of throwing.
        return SupplierTypeEnum.AGORA.getValue().equalsIgnoreCase(envProperties.getSupplierType());
    }
}
