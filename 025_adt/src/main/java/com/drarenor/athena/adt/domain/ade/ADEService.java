package com.drarenor.athena.adt.domain.ade;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.SDScencDTO;
import com.drarenor.athena.adt.domain.dto.ade.ADEScencDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeAnalysisAttributionReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeAnalysisAttributionResDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeDataSetFieldReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeSpecialReqDTO;
import com.drarenor.athena.adt.domain.dto.ade.AdeTargetReqDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.apc.AgileAdeApcReqDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

/**
 * Snapshot, schema SQL, metric analysis and translation operations; most return loosely typed maps
 * whose keys are set by the implementation.
 */
public interface ADEService {

    /**
     * 快照数据获取，通过敏捷用套件中控台
     * @param dto
     * @return
     */
    SnapShotDTO getSnapShotData(SDScencDTO dto);

    /**
     * 获取实时概况数据
     * @param authoredUser
     * @param dto
     * @param msg
     * @return
     */
    Map<String,Object> getRealtimeSnapShotData(AuthoredUser authoredUser, ADEScencDTO dto, AthenaMessageEvent msg);

    /**
     * 获取ade的sql语句
     * @param authoredUser
     * @param uid rpt uid
     * @return
     */
    Map<String,Object> getSchemaSQL(AuthoredUser authoredUser, String uid, String agent);

    /**
     * eventbus方式执行
     *
     * @param agileDataLogEvent {@link AgileDataLogEvent}
     * @return
     */
    Map<String,Object> getSchemaSQLNoGPT(AgileDataLogEvent agileDataLogEvent);

    /**
     * 根据入参发现商品用量指标 获取数据。
     * @param adeTargetReqDTO
     * @param msg
     * @return
     */
    Map<String,Object> reqTargetSnapShotData(AdeTargetReqDTO adeTargetReqDTO, AthenaMessageEvent msg);

    /**
     * 发现商品指标 ai分析数据
     * @param param
     * @param msg
     * @return
     */
    Map<String,Object> reqMetricSnapShotData(Map<String,Object> param, AthenaMessageEvent msg);

    /**
     * 指定 商品用量 AI分析
     * @param adeSpecialReqDTO
     * @param msg
     * @return
     */
    Map<String,Object> reqSpecialSnapShotData(AdeSpecialReqDTO adeSpecialReqDTO, AthenaMessageEvent msg);


    /**
     * apc 创建配置  ai分析数据
     * @return
     */
    SnapShotDTO reqApcSnapShotDataBySync(AgileAdeApcReqDTO agileAdeApcReqDTO, AuthoredUser user,String uid);



    /**
     * 根据套件 的key 获取敏捷模式下维度信息
     * @param msg
     * @param param
     * @return
     */
    Map<String,Object> getEssentialFactor(AthenaMessageEvent msg, Map<String,Object> param);


    /**
     * 获取数据集并返回信息
     * @param authoredUser
     * @param adeDataSetFieldReqDTO
     * @param sessionId
     * @return
     */
    Map<String,Object> getDataSetFieldList(AuthoredUser authoredUser, AdeDataSetFieldReqDTO adeDataSetFieldReqDTO,String sessionId);


    /**
     * 展示类翻译
     * @param user
     * @param moduleName
     * @param language
     * @param snapShotDTO
     * @return
     */
    Map<String, Object> transPresentAgileData(AuthoredUser user, String moduleName, String language, SnapShotDTO snapShotDTO,String module);


    /**
     * Returns a list of strings derived from the snapshot for the given module; contents are
     * defined by the implementation.
     */
    List<String> getTransList(SnapShotDTO snapShotDTO, AuthoredUser user, String module);

    /**
     * Resolves attribution dimensions for an analysis request within the context of the given
     * message event.
     */
    AdeAnalysisAttributionResDTO getAttributionDimension(AthenaMessageEvent msg, AdeAnalysisAttributionReqDTO adeAnalysisAttributionReqDTO);
}
