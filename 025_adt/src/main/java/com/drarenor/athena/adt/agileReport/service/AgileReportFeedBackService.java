package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataFeedBackDTO;
import com.drarenor.athena.adt.domain.dto.AgileDataFeedBack;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

/*
     消费事件 敏捷数据报表点赞吐槽
 */
public interface AgileReportFeedBackService {

    /**
     * 保存敏捷数据查询点赞吐槽
     * @param user 用户实体
     * @param paramsDTO 参数实体
     * @param locale 用户语言
     */
    Boolean saveFeedback(AuthoredUser user, AgileDataFeedBackDTO paramsDTO, String locale);

    /**
     * 删除敏捷数据查询结果点赞吐槽
     * @param user 用户实体
     * @param paramsDTO 参数实体
     */
    void deleteFeedback(AuthoredUser user, AgileDataFeedBackDTO paramsDTO);

    /**
     * 回调更新点赞吐槽 同步平台AI识别结果
     * @param user 用户实体
     * @param reqDTO 参数实体
     */
    void answerBack(AuthoredUser user, AgileDataFeedBackDTO reqDTO);


    /**
     * Looks up feedback records in batch by their ids.
     */
    List<AgileDataFeedBack> getFeedback(AuthoredUser user, List<Long> feedBackIds);
}
