/*
 * Sends every skill-center and command-set request through post(). post() adds the user token, the
 * app token and the request language as locale, posts to the knowledge URL plus the given path and
 * logs the reply. Calls that return data pass the reply to response(), which copies its response
 * member into a fastjson2 object; skillPublish checks the status, and the void methods ignore the
 * reply. No method catches exceptions, so a failing status or an unreachable service reaches the
 * caller.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.NnaConstants;
import com.drarenor.athena.ania.common.SkcConstants;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.dto.skc.SkcSessionAddDto;
import com.drarenor.athena.ania.helper.dto.skc.SkcSessionUpdateDto;
import com.drarenor.athena.ania.helper.dto.skc.SkcSkillPublishDto;
import com.drarenor.athena.ania.helper.dto.skc.command.CreateCommandSetsBrushDto;
import com.drarenor.athena.ania.helper.dto.skc.command.CreateCommandSetsDto;
import com.drarenor.athena.ania.helper.dto.skc.command.DeleteCommandSetsDto;
import com.drarenor.athena.ania.helper.dto.skc.command.ListCommandSetDto;
import com.drarenor.athena.ania.helper.dto.skc.command.UseCommandSetsDto;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.appcore.auth.AppAuthContext;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Calls of the skill center (SKC) and its command sets (NNA) on the open platform
 * (rest-url.knowledgeUrl): skill publication, the agents' sessions, the users' frequent phrases.
 */
@Component
public class SkcHelper {

    private static final Logger log = LoggerFactory.getLogger(SkcHelper.class);

    private static final String URL_SKILL_PUBLISH = "/restful/standard/skc/app/v1/skill/publish";

    private static final String URL_SESSION_ADD = "/restful/standard/skc/skill/session/add";

    private static final String URL_SESSION_UPDATE = "/restful/standard/skc/skill/session/update";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The language of the request, as SKC takes it (zh_CN / zh_TW).
     */
    public String getLanguage() {
        // post() sends this value as the locale header of every request.
        return LanguageUtils.processLanguage();
    }

    public Boolean skillPublish(SkcSkillPublishDto dto, String token) {
        JSONObject result = post(URL_SKILL_PUBLISH, dto, token);
        // True only when a reply came back and its status member equals 200; a missing status
        // gives false.
        return Objects.nonNull(result) && Objects.equals(200, result.getInteger("status"));
    }

    /**
     * A page of the user's agent sessions: {total, hasNextPage, rows}.
     */
    public com.alibaba.fastjson2.JSONObject queryAgentSessionList(Integer queryType, Integer page, Integer pageSize, String token) {
        JSONObject body = new JSONObject().fluentPut("queryType", queryType).fluentPut("page", page).fluentPut("pageSize", pageSize);
        // Null when the reply or its response is missing.
        return response(post(SkcConstants.URL_AGENT_SESSION_LIST, body, token));
    }

    public void sessionAdd(SkcSessionAddDto dto, AppAuthContext appAuthContext) {
        // The token comes from the auth context's signed-in user; the reply is only logged.
        post(URL_SESSION_ADD, dto, appAuthContext.getAuthoredUser().getToken());
    }

    public void sessionUpdate(SkcSessionUpdateDto dto, AppAuthContext appAuthContext) {
        // Same token source as sessionAdd; the reply is only logged.
        post(URL_SESSION_UPDATE, dto, appAuthContext.getAuthoredUser().getToken());
    }

    public void createCommandSet(CreateCommandSetsDto dto, String token) {
        post(NnaConstants.COMMAND_CREATE, dto, token);
    }

    public void createCommandSetBrush(CreateCommandSetsBrushDto dto, String token) {
        // Posts to the same create path as createCommandSet; only the body differs, adding
        // userInfos.
        post(NnaConstants.COMMAND_CREATE, dto, token);
    }

    public void deleteCommandSet(DeleteCommandSetsDto dto, String token) {
        // The reply is ignored, so a delete that the service refuses without an error status goes
        // unnoticed here.
        post(NnaConstants.COMMAND_DELETE, dto, token);
    }

    /**
     * A page of command sets: {records, total}.
     */
    public com.alibaba.fastjson2.JSONObject listCommandSet(ListCommandSetDto dto, String token) {
        // Null when the reply or its response is missing.
        return response(post(NnaConstants.COMMAND_LIST, dto, token));
    }

    public void useCommandSet(UseCommandSetsDto dto, String token) {
        // Posts only the set's id; the reply is only logged.
        post(NnaConstants.COMMAND_USE, dto, token);
    }

    private JSONObject post(String path, Object body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", token);
        headers.add("digi-middleware-auth-app", envProperties.getAppToken());
        // getLanguage is read on each call rather than once.
        headers.add("locale", getLanguage());
        JSONObject result = restTemplate.postForObject(envProperties.getKnowledgeUrl() + path, new HttpEntity<>(body, headers), JSONObject.class);
        // The whole reply is logged at info level for every call.
        log.info("SkcHelper {} result:{}", path, result);
        return result;
    }

    private static com.alibaba.fastjson2.JSONObject response(JSONObject result) {
        // The response member is serialized and parsed again to turn the fastjson object into a
        // fastjson2 one; a null reply or response gives null.
        return result == null || result.getJSONObject("response") == null ? null
                : com.alibaba.fastjson2.JSONObject.parseObject(result.getJSONObject("response").toJSONString());
    }
}
