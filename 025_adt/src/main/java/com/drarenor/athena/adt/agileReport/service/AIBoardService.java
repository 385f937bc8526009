package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AIBoardGenerateRes;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
   AI看板接口
 */
public interface AIBoardService {
    /**
     * 生成对应报告的AI版本
     * @param user
     * @param reportId
     * @param token
     * @return AIBoardGenerateRes
     */
    AIBoardGenerateRes generateAIBoard(AuthoredUser user, Long reportId, String token);

}
