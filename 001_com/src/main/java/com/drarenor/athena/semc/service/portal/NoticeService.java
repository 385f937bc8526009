/*
 * Extends MyBatis-Plus IService for Notice with two methods: one turns a result map into Notice
 * entities, and the other pages notices from a LabelSystemPreReq.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;
import com.drarenor.athena.semc.dto.portal.NoticePageQueryReq;
import com.drarenor.athena.semc.dto.portal.NoticePageQueryResp;
import com.drarenor.athena.semc.entity.portal.Notice;

import java.util.List;
import java.util.Map;

public interface NoticeService extends IService<Notice> {

    /**
     * Follows the shape of NewsService.handleEspResult but takes a tenantId where the news version
     * takes an appId.
     */
    List<Notice> handleEspResult(Map<String, Object> result, NoticePageQueryReq.EaiSysInfo sysInfo, String tenantId, NoticePageQueryResp queryResp);

    ResultPageBean pageQueryNotice(LabelSystemPreReq labelSystemPreReq) ;
}
