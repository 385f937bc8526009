/*
 * Sends the converted submit data to the action's service through ThemeMapService, using the
 * serviceUri as a relative path.
 */
package com.drarenor.athena.atdm.action.domain;

import com.drarenor.athena.atdm.datasource.datasource.proxy.ThemeMapService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Order(30)
@Service("TmActionExecutor")
class TmActionExecutor implements ActionExecutor {

    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public String supportKey() {
        return "TM:";
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> convertedData) {
        // The context is not read here, and the response is ignored; the result is ok whenever the
        // post returns without throwing.
        themeMapService.postByRelativeUri(action.getServiceId().getServiceUri(), convertedData);
        return ExecuteResult.ok();
    }
}
