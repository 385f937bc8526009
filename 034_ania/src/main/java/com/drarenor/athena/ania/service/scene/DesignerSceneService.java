/*
 * Streams an AI modelling-guide answer from the designer service for scene type 104. It reads
 * busiInfo from the question's ext JSON. A missing busiInfo or an empty id ends the request with a
 * localized error through errorStop. A busiType other than "801" returns without sending anything.
 * Otherwise it builds the chat URL from the default or tenant designer base, turns up to 10 stored
 * messages into question/answer history items, and posts question plus history to the stream. A
 * DesignerEventSourceListener handles the stream. Any exception is logged and answered with the
 * same localized error.
 */
package com.drarenor.athena.ania.service.scene;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.MessageTypeEnum;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.knowledge.client.sse.DesignerEventSourceListener;
import com.drarenor.athena.ania.knowledge.client.sse.EventStreamClient;
import com.drarenor.athena.ania.knowledge.server.dto.HistoryItem;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.util.LanguageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import okhttp3.Headers;
import okhttp3.sse.EventSourceListener;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DesignerSceneService extends AssistantSceneStrategy{

    private static final Logger log = LoggerFactory.getLogger(DesignerSceneService.class);

    @Resource
    protected EnvProperties envProperties;

    public DesignerSceneService() {
        super(104);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        try {

            sseEventParam.getAssistant();
            sseEventParam.getUser().getUserId();
            sseEventParam.getUser().getTenantId();
            String extStr = sseEventParam.getQuestion().getMessage().getExt();
            com.alibaba.fastjson.JSONObject extObj = JSON.parseObject(extStr);
            if(extObj.get("busiInfo")==null){
                String errorMsg;
                // The first message is used when the request language is Chinese per LocalsEnum,
                // and the second, traditional-script message otherwise. The same choice is
                // repeated in every error branch below.
                if(LocalsEnum.isCn(sseEventParam.getLanguage())){
                    errorMsg = "抱歉，您请求访问的AI建模助理请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。";
                }else{
                    errorMsg = "抱歉，您請求訪問的AI建模助理請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                }
                errorStop(sseEventParam,errorMsg);
                return;
            }
            com.alibaba.fastjson.JSONObject busiInfo = extObj.getJSONObject("busiInfo");
            String busiType = busiInfo.getString("busiType");
            // Any busiType other than "801", including null, returns silently: no error event and
            // no stream.
            if(!"801".equals(busiType)){
                return;
            }
            String modelDetailId = busiInfo.getString("id");
            // Only null or empty ids are rejected; an id of whitespace passes and is put into the
            // URL.
            if(!StringUtils.isEmpty(modelDetailId)){
                String designerDomain = envProperties.getDesignerUri();
                Headers.Builder builder = new Headers.Builder();
                String platformCategory = busiInfo.getString("platformCategory");
                // TENANT switches to the tenant designer base and adds level/branch headers. Any
                // other category uses the default designer base with no extra headers.
                if("TENANT".equals(platformCategory)){
                    designerDomain = envProperties.getTenantDesignerUri();
                    builder.add("level","tenant");
                    builder.add("branch","master");
                }
                // For id m1 the URL ends in /athena-designer/ai/guide/chat/m1.
                String url = designerDomain+"/athena-designer/ai/guide/chat/"+modelDetailId;
                String token = sseEventParam.getUser().getToken();
                // The stream language comes from LanguageUtils, while sseEventParam's language is
                // used only to pick error text.
                String language = LanguageUtils.processSseLanguage();
                // 大模型请求
                String newQuestion = sseEventParam.getQuestion().getMessage().getText();

                ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
                //获取新的10条数据，并去除前面的情景模板，和去除无回答标识的内容
                List<ConversationMessage> historyMessage = hisConversationMessageService.queryMessage(questionMessage.getUserId(), questionMessage.getTenantId(), questionMessage.getConversationId(), questionMessage.getSectionId(), questionMessage.getIndex(), 10);

                List<HistoryItem> historyList = new ArrayList<>();
                if(CollUtil.isNotEmpty(historyMessage)){
                    for (ConversationMessage imMessageLog : historyMessage) {
                        // Collection stops at the first new-conversation marker, so entries after
                        // it in the returned list never reach the history.
                        if (MessageTypeEnum.NEW_CONVERSATION.getType().equals(MapUtils.getInteger(imMessageLog.getExt(), "messageType"))) {
                            break;
                        }
                        // Messages whose msgBody has showType 1 are skipped entirely.
                        if (imMessageLog.getMsgBody().getInteger("showType") != null && imMessageLog.getMsgBody().getInteger("showType") == 1) {
                            continue;
                        }
                        String msgText = imMessageLog.getMsgBody().getString("text");

                        HistoryItem historyItem = new HistoryItem();
                        // With content present, question and answer are filled only when status is
                        // 1 and a content entry of type text exists. Otherwise an empty item is
                        // still added.
                        if(CollectionUtils.isNotEmpty(imMessageLog.getContent())){
                            String text = "";
                            if (Objects.equals(imMessageLog.getStatus(), 1) && CollectionUtils.isNotEmpty(imMessageLog.getContent())) {
                                List<Map> textMap = imMessageLog.getContent().stream().filter(item -> "text".equalsIgnoreCase(MapUtils.getString(item, "type"))).collect(Collectors.toList());
                                if (CollectionUtils.isNotEmpty(textMap)) {
                                    text = MapUtils.getString(textMap.get(0),"text");
                                    historyItem.setQuestion(msgText);
                                    historyItem.setAnswer(text);
                                }
                            }
                        }else{
                            // A message without content contributes its msgBody text as an answer
                            // with no question.
                            historyItem.setAnswer(msgText);
                        }
                        historyList.add(historyItem);
                    }
                }
                // 反转，保持顺序是正序的
                CollUtil.reverse(historyList);

                JSONObject requestBody = new JSONObject();
                requestBody.put("question",newQuestion);
                // historyFlag is always true here, even when historyList is empty.
                requestBody.put("historyFlag",true);
                requestBody.put("historyList",historyList);

                log.info("DesignerSceneService.intentRequestAction.param:{}",JSONUtil.toJsonStr(requestBody));
                EventSourceListener sseListener = new DesignerEventSourceListener(sseEventParam, sseEventDataService);

                // This overload takes the language and the built headers, unlike the data and GPT
                // scenes.
                EventStreamClient.executeSSE(url, null, token, language, builder.build(),requestBody, sseListener);
                return;
            }else{
                String errorMsg;
                if(LocalsEnum.isCn(sseEventParam.getLanguage())){
                    errorMsg="抱歉，您请求访问的AI建模助理请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。";
                }else{
                    errorMsg="抱歉，您請求訪問的AI建模助理請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                }
                errorStop(sseEventParam,errorMsg);
                return;
            }
        } catch (Exception ex) {
            // Errors are logged at info level; any exception, including a null ext or user, ends
            // in errorStop.
            log.info("DesignerSceneService.intentRequestAction error SseEventParams:{}", JSONUtil.toJsonStr(sseEventParam),ex);
            String errorMsg;
            if(LocalsEnum.isCn(sseEventParam.getLanguage())){
                errorMsg="抱歉，您请求访问的AI建模助理请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。";
            }else{
                errorMsg="抱歉，您請求訪問的AI建模助理請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
            }
            errorStop(sseEventParam,errorMsg);
        }
    }

}
