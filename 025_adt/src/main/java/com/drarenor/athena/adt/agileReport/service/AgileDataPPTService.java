package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataPPTReq;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataPPTRes;
import com.drarenor.athena.adt.agileReport.controller.dto.file.AgileDataGenerateReq;
import com.drarenor.athena.adt.agileReport.controller.dto.file.AgileDataGenerateRes;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
    生成PPT接口
 */
public interface AgileDataPPTService {

    /**
     * PPT 文字段落分析总结
     * @param user
     * @param req
     * @param token
     * @return AgileDataPPTRes
     */
    AgileDataPPTRes getPPTAnalyze(AuthoredUser user, AgileDataPPTReq req, String token);


    /**
     * PPT生成
     * @param user
     * @param req
     * @param token
     * @return AgileDataGenerateRes
     */
    AgileDataGenerateRes generatePPT(AuthoredUser user, AgileDataGenerateReq req, String token);


}
