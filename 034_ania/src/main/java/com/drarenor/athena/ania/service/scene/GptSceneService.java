/*
 * Sends a chat-completion request for scene type 103 to the airh service and streams the reply
 * through a ForecastEventSourceListener. The request nests model settings from the assistant's
 * methodConfig, using defaults for missing keys. Its prompt list is the configured system prompts
 * followed by the output of getPrompts. getPrompts turns up to 10 stored messages into
 * user/assistant turns and appends the current question. For a custom message, that question can
 * carry image URLs shared from DMC. Exceptions from building or sending, including those raised
 * inside getPrompts, are logged and answered with a localized forecast-assistant error via
 * errorStop.
 */
package com.drarenor.athena.ania.service.scene;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.MessageTypeEnum;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.knowledge.client.sse.EventStreamClient;
import com.drarenor.athena.ania.knowledge.client.sse.ForecastEventSourceListener;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.proxy.dmc.service.DmcService;
import com.drarenor.athena.ania.util.LanguageUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import okhttp3.sse.EventSourceListener;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GptSceneService extends AssistantSceneStrategy{

    private static final Logger log = LoggerFactory.getLogger(GptSceneService.class);

    @Resource
    private DmcService dmcService;

    @Resource
    protected EnvProperties envProperties;

    @Resource
    protected SseEventDataService sseEventDataService;

    public GptSceneService() {
        super(103);
    }

    @Override
    public void intentRequestAction(SseEventParams sseEventParam) {
        try {
            Assistant assistant = sseEventParam.getAssistant();
            JSONObject methodConfig = assistant.getMethodConfig();
            // A missing methodConfig throws here and is handled by the catch, which sends the
            // error message.
            JSONObject dataJsonObject = methodConfig.getJSONObject("data");
            String url = envProperties.getAirh()+"/api/ai/RH";
            String token = sseEventParam.getUser().getToken();
            String language = LanguageUtils.processSseLanguage();
            // 大模型请求
            JSONObject param = new JSONObject();
            param.put("key",0);

            JSONObject firstData = new JSONObject();
            // With no topic or method in methodConfig, the request uses topic "AI" and method
            // "GPT4o".
            firstData.put("topic", MapUtil.getStr(methodConfig,"topic","AI"));
            firstData.put("method",MapUtil.getStr(methodConfig,"method","GPT4o"));
            firstData.put("timeout","240");

            JSONObject secondData = new JSONObject();
            secondData.put("stream",true);
            // Defaults apply per missing key: temperature 0.7, top_p 1, max_tokens 800.
            secondData.put("temperature",MapUtil.getDouble(dataJsonObject,"temperature",0.7d));
            secondData.put("top_p",MapUtil.getInt(dataJsonObject,"top_p",1));
            secondData.put("max_tokens",MapUtil.getInt(dataJsonObject,"max_tokens",800));

            JSONArray prompts = new JSONArray();


            JSONArray userPrompts = getPrompts(sseEventParam);
            JSONArray systemPrompt = dataJsonObject.getJSONArray("prompt");
            // System prompts are added first so they precede history and the new question; either
            // part may be absent or empty.
            if(null!=systemPrompt && !systemPrompt.isEmpty()){
                prompts.addAll(systemPrompt);
            }
            if(null!=userPrompts && !userPrompts.isEmpty()){
                prompts.addAll(userPrompts);
            }
            secondData.put("prompt",prompts);

            firstData.put("data",secondData);

            param.put("data",firstData);

            log.info("GptSceneService.intentRequestAction.param:{}",JSONUtil.toJsonStr(param));
            EventSourceListener sseListener = new ForecastEventSourceListener(sseEventParam, sseEventDataService);
            // Execute functions are resolved for the requesting user's tenant.
            EventStreamClient.executeSSE(url, null, token, sseListener, param, language, getExecuteFunctions(sseEventParam.getUser().getTenantId()));
            return;

        } catch (Exception ex) {
            log.error("GptSceneService.intentRequestAction error SseEventParams:{}", JSONUtil.toJsonStr(sseEventParam),ex);
            String errorMsg;
            // The first message is used for Chinese per LocalsEnum, and the traditional-script one
            // otherwise.
            if(LocalsEnum.isCn(sseEventParam.getLanguage())){
                errorMsg="抱歉，您请求访问的预测助理请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。";
            }else{
                errorMsg="抱歉，您請求訪問的預測助理請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
            }
            errorStop(sseEventParam,errorMsg);
        }

    }

    /**
     * Builds the user-side prompt list: history turns oldest-last reversed into pairs, then one
     * final user message for the current question. Type and content come from the question's
     * message and choose between a multi-part and a plain-text final message.
     */
    private JSONArray getPrompts(SseEventParams sseEventParams){
        JSONArray prompts = new JSONArray();

        String type = sseEventParams.getQuestion().getMessage().getType();
        String contentStr = sseEventParams.getQuestion().getMessage().getContent();
        HisAssistantChatDto question = sseEventParams.getQuestion();
        ConversationMessage questionMessage = sseEventParams.getQuestionMessage();
        //获取新的10条数据，并去除前面的情景模板，和去除无回答标识的内容
        List<ConversationMessage> historyMessage = hisConversationMessageService.queryMessage(questionMessage.getUserId(), questionMessage.getTenantId(), questionMessage.getConversationId(), questionMessage.getSectionId(), questionMessage.getIndex(), 10);
        if(CollUtil.isNotEmpty(historyMessage)){
            for (int i = 0; i < historyMessage.size(); i++) {
                ConversationMessage imMessageLog = historyMessage.get(i);
                if (MessageTypeEnum.NEW_CONVERSATION.getType().equals(MapUtils.getInteger(imMessageLog.getExt(), "messageType"))) {
                    break;
                }
                // Messages with no msgBody or with blank text add nothing, but the loop continues
                // past them.
                if (null != imMessageLog.getMsgBody() && !imMessageLog.getMsgBody().isEmpty()) {
                    String quest = imMessageLog.getMsgBody().getString("text");
                    if(StrUtil.isNotBlank(quest)){
                        // If no content entry has type text, the assistant turn is sent with an
                        // empty string.
                        String text = "";
                        if(CollectionUtils.isNotEmpty(imMessageLog.getContent())){
                            List<Map> textMap = imMessageLog.getContent().stream().filter(item -> "text".equalsIgnoreCase(MapUtils.getString(item, "type"))).collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(textMap)) {
                                text = MapUtils.getString(textMap.get(0),"text");
                            }
                        }
                        // The assistant turn is added before the user turn because the whole list
                        // is reversed below.
                        prompts.add(new JSONObject().fluentPut("role","assistant").fluentPut("content",text));
                        prompts.add(new JSONObject().fluentPut("role","user").fluentPut("content",quest));
                    }
                }
            }
        }
        // Trace: history [H1, H2] gives [a1, u1, a2, u2], which reverses to [u2, a2, u1, a1], so
        // each pair reads user then assistant.
        CollUtil.reverse(prompts);

        JSONObject content = JSONUtil.toBean(contentStr, JSONObject.class);
        JSONArray contentJsonArray = new JSONArray();
        // Only a non-empty content of type custom yields a multi-part message. A missing data
        // array throws, ending in the caller's error path.
        if(Objects.nonNull(content) && !content.isEmpty() && "custom".equals(type)){
            JSONArray files = content.getJSONArray("data");
            for (int i = 0; i < files.size(); i++) {
                JSONObject file = files.getJSONObject(i);
                // isPic is compared as the string "true"; files that are not pictures are left out
                // of the message.
                if ("true".equals(file.getString("isPic"))) {
                    // 从dmc获取图片的分享地址
                    String fileId = file.getString("fileId");
                    Pair<String, Date> shareFile = dmcService.shareFile(fileId);
                    // Only the shared URL is used; the Date in the pair is ignored.
                    String fileUrl = shareFile.getKey();
                    contentJsonArray.add(new JSONObject().fluentPut("type","image_url").fluentPut("image_url",new JSONObject().fluentPut("url",fileUrl)));
                }
            }

            JSONObject textJsonObject = new JSONObject().fluentPut("type","text").fluentPut("text",sseEventParams.getQuestion().getMessage().getText());
            // The question text is added after all images, as the last part of the content array.
            contentJsonArray.add(textJsonObject);

            prompts.add(new JSONObject().fluentPut("role","user").fluentPut("content",contentJsonArray));
        }else if("text".equals(type) && (Objects.isNull(content) || content.isEmpty())){
            prompts.add(new JSONObject().fluentPut("role","user").fluentPut("content",question.getMessage().getText()));
        }else{
            prompts.add(new JSONObject().fluentPut("role","user").fluentPut("content",question.getMessage().getText()));
        }
        return prompts;
    }


}
