package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.HashMap;

/***
 * LCDP Service Interface Class
 */
public interface LcdpService {
    /***
     * LCDP query
     * @param context
     * @param action
     * @return
     */
    HashMap<String, Object> query(ExecuteContext context, Action action);

    /***
     * LCDP to perform theme map manual task
     * @param context
     * @param action
     * @return
     */
    HashMap<String, Object> execute(SubmitExecuteContext context, Action action);
}
