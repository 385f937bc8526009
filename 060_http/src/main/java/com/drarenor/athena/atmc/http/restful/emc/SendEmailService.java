package com.drarenor.athena.atmc.http.restful.emc;

import com.drarenor.athena.atmc.http.domain.message.EmailWithTemplateMsgDO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 邮件发送服务接口
 * 提供发送普通邮件和带模板邮件的功能
 */
public interface SendEmailService {

    /**
     * 发送普通邮件
     *
     * @param data 邮件数据，包含收件人、主题、内容等信息
     */
    void sendEmail(JSONObject data);

    /**
     * 发送带模板的邮件
     *
     * @param templateCode 邮件模板代码
     * @param sender       发件人邮箱地址
     * @param dataMap      模板变量数据映射
     * @param emailContent 邮件消息内容
     */
    void sendEmailWithTemplate(String templateCode, String sender, Map dataMap, MessageDO emailContent);

    /**
     * 发送带模板的邮件
     *
     * @param emailWithTemplateMsgDO 带模板邮件消息对象，包含邮件的完整信息
     */
    void sendEmailWithTemplate(EmailWithTemplateMsgDO emailWithTemplateMsgDO);
}
