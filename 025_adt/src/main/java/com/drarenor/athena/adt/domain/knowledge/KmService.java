/*
 * Declares calls that read knowledge data by scene, tenant, app code, dataset or command id, plus
 * writes for collect configuration and board additions. The first five methods identify the caller
 * with tenant id, user id or token strings. The rest take an AuthoredUser instead.
 */
package com.drarenor.athena.adt.domain.knowledge;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.KMScencDTO;
import com.drarenor.athena.adt.domain.dto.km.AgileDataQueryBoardAddDTO;
import com.drarenor.athena.adt.domain.dto.km.AgileDataQueryDataConfig;
import com.drarenor.athena.adt.domain.dto.km.KMApplicationApcResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCollectConfigReqDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCollectStepResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCommandIntentionsDTO;
import com.drarenor.athena.adt.domain.dto.km.KMDataSetResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMDatasetCommandIntentionsResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMPurchaseModelResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMUserAppCodesResDTO;
import com.drarenor.athena.adt.domain.dto.km.ThemeMapBoardDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

public interface KmService {

    /**
     * Resolves scene info from an incoming AthenaMessageEvent plus a step code and scene, scoped
     * by tenant and token. getKmSceneCode below takes a free-form parameter map and a user id
     * instead.
     */
    KMScencDTO getKmSceneInfo(AthenaMessageEvent message, String stepCode, String scene, String tenantId, String token);

    KMScencDTO getKmSceneCode(Map<String, Object> params, String tenantId, String userId);

    /**
     * Category is a boxed Integer, so the signature allows callers to pass null; it is supplied
     * together with the app id, user id and app code.
     */
    List<KMPurchaseModelResDTO> queryKmPurchaseList(Integer category, String appId, String userId, String appCode);

    KMUserAppCodesResDTO queryKmUserAppCodes(String tenantId, String userId, String token);

    List<String> querySceneByTenantId(String tenantId, String userId);

    List<KMApplicationApcResDTO> queryApplicationByCode(AuthoredUser loginUser, String appCode);

    /**
     * Like queryDataConfig, this call pairs an appCode with a commandId.
     */
    KMDatasetCommandIntentionsResDTO dataSetCommandIntentions(AuthoredUser loginUser, String appCode, String commandId);

    List<KMDataSetResDTO> queryDataSetsByAppCode(AuthoredUser loginUser, String appCode, String datasetId);

    ThemeMapBoardDTO getThemeMapBoardQuestion(AuthoredUser loginUser, String appCode);

    String getVersion(AuthoredUser loginUser);

    /**
     * Returns an untyped Map rather than a DTO, so callers must know the result keys; addBoardInfo
     * does the same.
     */
    Map<String, Object> updateCollectByConfig(AuthoredUser authoredUser, KMCollectConfigReqDTO configReq);

    KMCollectStepResDTO getCollectStep(AuthoredUser authoredUser, String functionCode);

    List<KMCommandIntentionsDTO> queryCommandIntentions(AuthoredUser loginUser);

    Map<String, Object> addBoardInfo(AuthoredUser loginUser, AgileDataQueryBoardAddDTO addDTO);

    AgileDataQueryDataConfig queryDataConfig(AuthoredUser loginUser, String appCode, String commandId);
}
