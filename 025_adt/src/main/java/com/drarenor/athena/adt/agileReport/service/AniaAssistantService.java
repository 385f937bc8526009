package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.dto.ania.AniaAssistantReqDTO;
import com.drarenor.athena.adt.domain.dto.ania.AniaAssistantResDTO;
import com.drarenor.athena.adt.domain.dto.ania.AniaVersionReqDTO;
import com.drarenor.athena.adt.domain.dto.ania.AniaVersionResDTO;
import com.drarenor.athena.adt.domain.dto.mongo.AgileDataCustomConfig;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

/**
 * Serves the assistant's published info views, inspiration phrases and version parameters, and
 * keeps per-user custom configs in Mongo.
 */
public interface AniaAssistantService {


    /**
     *  查詢資訊卡片已發佈的視圖
     * @param aniaAssistantReqDTO
     * @param authoredUser
     * @return
     */
    AniaAssistantResDTO getPublishedInfo(AniaAssistantReqDTO aniaAssistantReqDTO, AuthoredUser authoredUser);

    /**
     * 將編輯資訊保存到Mongo 內
     * @param mongoDTO
     * @param authoredUser
     */
    void  saveCustomConfig(AgileDataCustomConfig mongoDTO, AuthoredUser authoredUser);

    /**
     * 查詢Mongo內的自訂配置
     * @param mongoDTO
     * @param authoredUser
     * @return
     */
    List<AgileDataCustomConfig> getMongoCustomConfig(AgileDataCustomConfig mongoDTO, AuthoredUser authoredUser);

    /**
     *  查询版本参数
     * @param aniaVersionReqDTO
     * @param authoredUser
     * @return
     */
    AniaVersionResDTO getVersion(AniaVersionReqDTO aniaVersionReqDTO, AuthoredUser authoredUser);

    /**
     * 获取灵感短语
     * @param authoredUser
     * @return
     */
    AniaAssistantResDTO getInspirationPhrases(AniaAssistantReqDTO aniaReqDTO, AuthoredUser authoredUser);


    /**
     * 刪除Mongo內的自訂配置
     * @param mongoDTO
     * @param authoredUser
     */
    void deleteMongoCustomConfig(AgileDataCustomConfig mongoDTO, AuthoredUser authoredUser);


}
