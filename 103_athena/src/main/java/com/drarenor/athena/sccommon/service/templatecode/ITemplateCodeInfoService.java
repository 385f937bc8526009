/*
 * Interface with one boolean query keyed by a template code string.
 */
package com.drarenor.athena.sccommon.service.templatecode;

public interface ITemplateCodeInfoService {

    /**
     * 校验是否有fork任务
     */
    boolean haveForkTask(String templateCode);
}
