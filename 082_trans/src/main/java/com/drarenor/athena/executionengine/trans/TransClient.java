/*
 * Entry point that builds a TransDataManger from a RuleProcessor's rule JSON, origin data, tenant
 * id, tokens, EOC map and mode. It then hands that manager to the TransEngine bean and returns the
 * end step's output.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.trans.pojo.rule.RuleProcessor;
import com.drarenor.athena.executionengine.trans.util.TransSpringContextUtils;

import org.springframework.stereotype.Component;

@Component
public class TransClient {
    public Object invoke( RuleProcessor ruleProcessor){
        // 传参组装
        TransDataManger transDataManger = new TransDataManger(ruleProcessor.getRuleJsonObj(),ruleProcessor.getOriginData(),ruleProcessor.getTenantId());
        transDataManger.setSecurityToken(ruleProcessor.getSecurityToken());
        transDataManger.setToken(ruleProcessor.getToken());
        transDataManger.setEocMap(ruleProcessor.getEocMap());
        transDataManger.setMode(ruleProcessor.getMode());
        // The engine is fetched from the Spring context on each call instead of being injected.
        TransEngine transEngine = TransSpringContextUtils.getBean(TransEngine.class);
        //engine执行
        return transEngine.runEngine(transDataManger);
    }
}
