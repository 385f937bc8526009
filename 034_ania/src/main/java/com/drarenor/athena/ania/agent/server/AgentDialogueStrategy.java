package com.drarenor.athena.ania.agent.server;

import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.service.SSEEventService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialogue Mode Strategy
 */
public abstract class AgentDialogueStrategy extends SSEEventService {
    /**
     * Base for dialogue modes; AgentStrategy picks an implementation by the value returned from
     * getAgentDialogueMode.
     */
    private static final Logger log = LoggerFactory.getLogger(AgentDialogueStrategy.class);

    @Resource
    private IamHelper iamHelper;

    /**
     * Dialogue mode handled by this strategy
     * @return String
     */
    public abstract String getAgentDialogueMode();

    /**
     * Handle the intent request
     * @param sseEventParam
     */
    protected abstract void intentRequestAction(SseEventParams sseEventParam);

    /**
     * Loading processing functions, keyed by function name
     * @return Map<String, Function> (Function)
     */
    public Map<String, Function> getExecuteFunctions(){
        // A new map is built on every call; entries take a user token and resolve a value through
        // IamHelper.
        Map<String, Function> functionMap = new HashMap<>();

        Function<String, String> getTenantIdFunction = (userToken) ->  {
            return iamHelper.getTenantIdFromToken(userToken);
        };
        // The routerKey entry maps a user token to its tenant id.
        functionMap.put("routerKey", getTenantIdFunction);
        return functionMap;
    }
}
