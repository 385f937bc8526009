/*
 * Builds a prompt that asks a chat model to sort a user's message into one of an assistant's
 * configured scenes, sends it, and returns the reply parsed as JSON. introducerLargeModel gathers
 * the user, assistant, current date and tenant version. It loads that assistant's scenes and turns
 * each one into text for the "#(...)" slots of the DESIGNER_START_CLASSIFY_COMMAND prompt: intro
 * lines, numbered descriptions, negated names and few-shot examples. Two private helpers build the
 * per-scene description and the example input/output pairs. No state is kept between calls beyond
 * the injected collaborators.
 */
package com.drarenor.athena.ania.knowledge.server;

import cn.hutool.core.text.CharSequenceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;
import com.drarenor.athena.ania.dto.chatgpt.ChatGptRequest;
import com.drarenor.athena.ania.helper.ChatGptHelper;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.ania.util.ChatGptUtils;
import com.drarenor.athena.ania.util.DateUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 意图路由组件
 */
@Component
public class IntroducerComponent {

    /**
     * Takes the scene name for all three placeholders.
     */
    private static final String SCENE_DESC = "%s: 当用户请求我执行%s任务时，属于%s。";

    private static final String SCENE_SCRIPT = "例如用户讯息%s，这些请求情况被归类为%s。";

    /**
     * Example input line for the few-shot block; the phrase is inserted after a fixed prefix, and
     * the line asks for a short JSON answer only.
     */
    private static final String SCENE_EXAMPLE_INPUT = "输入:用户传送的讯息「\"娜娜\"，%s」，请在思考选择命令的原因后简短回答JSON，不要增加说明额外信息";

    /**
     * Example output paired with each input: intentType is the scene name and scores is a JSON
     * object of per-scene weights.
     */
    private static final String SCENE_EXAMPLE_OUTPUT = "--> 输出:{\"command\":\"startTemplate\",\"intentType\":\"%s\", \"scores\": %s}";

    @Autowired
    private KmHelper kmHelper;

    @Autowired
    private ChatGptHelper chatGptHelper;

    @Autowired
    private AssistantSceneDao assistantSceneDao;

    /**
     * Requires non-null assistant, question message text and user in sseEventParams, plus an
     * authenticated user in the auth context. The token comes from the params user, but the tenant
     * comes from the context user.
     */
    public JSONObject introducerLargeModel(SseEventParams sseEventParams) {
        Assistant assistant = sseEventParams.getAssistant();
        HisAssistantChatDto question = sseEventParams.getQuestion();
        AuthoredUser user = sseEventParams.getUser();
        String token = user.getToken();
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String tenantId = authoredUser.getTenantId();
        String tenantVersion = this.kmHelper.getTenantVersion(tenantId);

        ChatGptRequest chatGptRequest = new ChatGptRequest();
        chatGptRequest.setPrompt(ChatGptPromptEnum.DESIGNER_START_CLASSIFY_COMMAND);
        //realParam
        Date toDay = new Date();
        List<BasicNameValuePair> systemParam = new ArrayList<>();
        systemParam.add(new BasicNameValuePair("#(userName)", user.getUserName()));
        // The pattern gives year, month and day without zero padding, followed by the weekday text
        // from ChatGptUtils.
        String toDayDesc = DateUtils.parseDateOfPattern(toDay, "yyyy年M月d日") + ChatGptUtils.getWeekOfDate(toDay);
        systemParam.add(new BasicNameValuePair("#(assistantName)", assistant.getName()));
        systemParam.add(new BasicNameValuePair("#(assistantDescription)", assistant.getDescription()));
        systemParam.add(new BasicNameValuePair("#(toDayDesc)", toDayDesc));

        // Scenes are selected by both assistant code and tenant version. With no scenes, every
        // scene placeholder becomes an empty string, but the request is still sent.
        List<AssistantScene> assistantScenes = assistantSceneDao.findAllByAssistantCodeAndVersion(assistant.getAssistantCode(), tenantVersion);

        // Collected before the loop because each scene's example scores must list every scene
        // name.
        List<String> sceneNames = assistantScenes.stream().map(AssistantScene::getName).collect(Collectors.toList());
        List<String> allSceneDesc = new ArrayList<>();
        List<String> sceneIntroduces = new ArrayList<>();
        List<String> noSceneNames = new ArrayList<>();
        List<String> allExamples = new ArrayList<>();
        List<String> allScripts = new ArrayList<>();

        Map<String, AssistantScene> assistantSceneMap = new HashMap<>();

        for (AssistantScene scene : assistantScenes) {
            if (CollectionUtils.isNotEmpty(scene.getInspirationPhrase())) {
                allScripts.addAll(scene.getInspirationPhrase());
            }
            noSceneNames.add("不要" + scene.getName());
            sceneIntroduces.add("- " + scene.getName() + ":" + scene.getDescription());
            allSceneDesc.add(this.buildSceneDesc(scene));
            List<String> buildSceneExamples = this.buildSceneExamples(scene, sceneNames);
            if (CollectionUtils.isNotEmpty(buildSceneExamples)) {
                allExamples.addAll(buildSceneExamples);
            }
            assistantSceneMap.put(scene.getName(), scene);
        }

        // 场景描述编号从4开始
        AtomicInteger index = new AtomicInteger(4);
        String allSceneDescStr = allSceneDesc.stream().map(e -> index.getAndIncrement() + "." + e).collect(Collectors.joining("\n"));
        systemParam.add(new BasicNameValuePair("#(sceneIntroduces)", String.join("、", sceneIntroduces)));
        systemParam.add(new BasicNameValuePair("#(sceneNames)", String.join("、", sceneNames)));
        systemParam.add(new BasicNameValuePair("#(allSceneDesc)", allSceneDescStr));

        // number is the last scene description's index, so number_1 to number_7 continue the
        // prompt's numbering. With three scenes, number is 6 and the placeholders become 7 through
        // 13.
        int number = allSceneDesc.size()+3;
        for (int i = 1; i <= 7; i++) {
            systemParam.add(new BasicNameValuePair("#(number_" +i + ")", Integer.toString(number+i)));
        }
        systemParam.add(new BasicNameValuePair("#(noSceneNames)", String.join("、", noSceneNames)));
        systemParam.add(new BasicNameValuePair("#(examples)", String.join("\n", allExamples)));
        chatGptRequest.setSystemParam(systemParam);
        // Newlines are flattened to spaces so the user's message stays on one line inside the
        // prompt.
        BasicNameValuePair content = new BasicNameValuePair("#(content)", question.getMessage().getText().replace("\n", " "));
        chatGptRequest.setUserParam(Collections.singletonList(content));
        String result = chatGptHelper.commonRequestGpt(chatGptRequest, token);
        // The model reply is expected to be a JSON object; a reply in another form will not parse
        // into one.
        return JSON.parseObject(result);
    }

    /**
     * Returns the SCENE_DESC sentence, plus a SCENE_SCRIPT sentence listing the scene's
     * inspiration phrases when it has any. Each phrase is wrapped in full-width quotes and joined
     * with "、".
     */
    private String buildSceneDesc(AssistantScene scene) {
        String name = scene.getName();
        String sceneDesc = String.format(SCENE_DESC, name, name, name);
        if (CollectionUtils.isNotEmpty(scene.getInspirationPhrase())) {
            String collect = scene.getInspirationPhrase().stream().map(item -> "＂" + item + "＂").collect(Collectors.joining("、"));
            return sceneDesc + String.format(SCENE_SCRIPT, collect, scene.getName());
        }
        return sceneDesc;
    }

    /**
     * Returns one input/output example pair per inspiration phrase, or an empty list when the
     * scene has none. Every scene name scores 1 except this scene, which scores 10; for scenes A,
     * B, C and scene B this gives A:1, B:10, C:1. Repeated names collapse to a single key.
     */
    private List<String> buildSceneExamples(AssistantScene scene,List<String> allSceneNames) {
        if (CollectionUtils.isNotEmpty(scene.getInspirationPhrase())) {
            JSONObject scores = new JSONObject();
            allSceneNames.forEach(name -> {
                int num = 1;
                if (name.equals(scene.getName())) {
                    //当前场景权重10
                    num = 10;
                }
                scores.put(name, num);
            });
            return scene.getInspirationPhrase().stream().map(script -> {
                // removeSuffix strips a trailing "娜娜，" only when the phrase ends with it; other
                // phrases pass through unchanged.
                String sceneExampleInput = String.format(SCENE_EXAMPLE_INPUT, CharSequenceUtil.removeSuffix(script, "娜娜，"));
                // The same scores object is reused for every phrase of this scene, so all its
                // examples carry identical weights.
                String sceneExampleOutput = String.format(SCENE_EXAMPLE_OUTPUT, scene.getName(), scores.toJSONString());
                return sceneExampleInput + "\n" + sceneExampleOutput;
            }).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
