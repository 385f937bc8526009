/*
 * Sends email requests to the EMC service by posting JSON and checking the status in the reply.
 * Both template overloads end in sendEmail. The four-argument overload builds an
 * EmailWithTemplateMsgDO with the template id, the contacts and a message of the form {data:
 * dataMap}. The DO overload turns that object into JSON with json-lib's JSONObject.fromObject.
 */
package com.drarenor.athena.atmc.http.restful.emc.impl;

import com.drarenor.athena.atmc.http.constant.EmcApiConstant;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.message.EmailWithTemplateMsgDO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import java.util.Map;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SendEmailServiceImpl implements SendEmailService {

    @Value("${emc.uri:}")
    private String emcUri;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public void sendEmail(JSONObject data) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body is the JSON text, sent with Content-Type application/json, and the reply is
        // read back as a raw Map.
        Map response = restTemplate.postForObject(emcUri + EmcApiConstant.SEND_EMAIL_URL, new HttpEntity<>(data.toString(), headers), Map.class);
        // Success needs a status entry equal to Integer 200. A missing reply, any other code, or a
        // status parsed as another type throws the EMC email failure exception.
        if (response == null || !Integer.valueOf(200).equals(response.get("status"))) {
            throw ErrorCodeEnum.EMC_V1_MESSAGE_EMAIL_FAIL.getBusinessException();
        }
    }

    @Override
    public void sendEmailWithTemplate(String templateCode, String sender, Map dataMap, MessageDO emailContent) {
        EmailWithTemplateMsgDO emailWithTemplateMsgDO = new EmailWithTemplateMsgDO();
        emailWithTemplateMsgDO.setTemplateId(templateCode);
        emailWithTemplateMsgDO.setContacts(sender);
        JSONObject message = new JSONObject();
        // dataMap goes under the key data inside the message object.
        message.put("data", dataMap);
        emailWithTemplateMsgDO.setMessage(message);
        sendEmailWithTemplate(emailWithTemplateMsgDO);
    }

    @Override
    public void sendEmailWithTemplate(EmailWithTemplateMsgDO emailWithTemplateMsgDO) {
        sendEmail(JSONObject.fromObject(emailWithTemplateMsgDO));
    }

}
