package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataAbnormalDTO;
import com.drarenor.athena.adt.domain.dto.AgileDataAnswerData;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
     消费事件 敏捷数据报表点赞吐槽
 */
public interface AgileReportAbnormalService {

    /**
     * 保存敏捷数据点赞吐槽
     * @param user 用户实体
     * @param paramsDTO 参数实体
     * @param token 用户token
     */
    Boolean saveAbnormal(AuthoredUser user, AgileDataAbnormalDTO paramsDTO, String token);

    /**
     * 回调更新点赞吐槽
     * @param user 用户实体
     * @param agileDataAnswerData 参数实体
     * @return
     */
    Boolean saveAnswerResult(AuthoredUser user, AgileDataAnswerData agileDataAnswerData);
}
