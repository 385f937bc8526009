/*
 * Handles actions under the TM key by posting the converted data to the service's relative URI
 * through the theme-map service, then returning ok.
 */
package com.drarenor.athena.atdm.action;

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
    public ExecuteResult execute(SubmitExecuteContext executeContext,ExecuteResult parentExecuteResult,SubmitAction action, Map<String, Object> convertedData) {
        // The service id must be non-null. Any error from the post reaches the caller, since
        // nothing is caught here.
        themeMapService.postByRelativeUri(action.getServiceId().getServiceUri(), convertedData);
        return ExecuteResult.ok();
    }
}
