package com.drarenor.athena.uibot.designering.service;

import javax.servlet.http.HttpServletRequest;

/**
 * Page preview, where getDataFrom selects where the preview data comes from.
 */
public interface DesignerViewService {

    /**
     * 预览
     * @param request
     * @param getDataFrom
     * @return
     */
    Object pagePreview(HttpServletRequest request, String getDataFrom);

}
