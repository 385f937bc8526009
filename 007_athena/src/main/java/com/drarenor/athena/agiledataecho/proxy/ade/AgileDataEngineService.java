/*
 * Declares two calls to an agile data engine for an authenticated user; both take the same form
 * data map and data URL, returning download or analysis models.
 */
package com.drarenor.athena.agiledataecho.proxy.ade;

import com.drarenor.athena.agiledataecho.proxy.ade.model.AgileDataEngineAnalysisModel;
import com.drarenor.athena.agiledataecho.proxy.ade.model.AgileDataEngineFileDownModel;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

/**
 * 名称：AgileDataEngineService
 */
public interface AgileDataEngineService {


    AgileDataEngineFileDownModel getFileDownUrl(AuthoredUser user, Map<String, Object> formData, String dataUrl);

    AgileDataEngineAnalysisModel getAnalysisData(AuthoredUser user, Map<String, Object> formData, String dataUrl);

}
