/*
 * Extends MyBatis-Plus IService for News with two methods: one turns a result map into News
 * entities, and the other pages news from a LabelSystemPreReq.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;
import com.drarenor.athena.semc.dto.portal.NewsPageQueryResp;
import com.drarenor.athena.semc.dto.portal.NoticePageQueryReq;
import com.drarenor.athena.semc.entity.portal.News;

import java.util.List;
import java.util.Map;

public interface NewsService extends IService<News> {

    /**
     * Takes the raw result map, the system info and the response object together, and returns News
     * entities, with appId passed last.
     */
    List<News> handleEspResult(Map<String, Object> result, NoticePageQueryReq.EaiSysInfo sysInfo, NewsPageQueryResp queryResp, String appId);

    ResultPageBean pageQueryNews(LabelSystemPreReq labelSystemPreReq) ;
}
