/*
 * News service over NewsAnnouncement entities, split into management-side operations (paging,
 * publish and top status, deletion, detail, save, statistics) and user-side operations (lists,
 * detail, validation, unread count). It also covers mobile paging, third-party lookups and notice
 * sending from a SendNoticeEvent.
 */
package com.drarenor.athena.semc.service.news;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.news.NewsStatisticsReqDTO;
import com.drarenor.athena.semc.dto.news.QueryMobileNewsListPageReq;
import com.drarenor.athena.semc.dto.news.QueryNewsListPageReq;
import com.drarenor.athena.semc.dto.news.SaveAnnouncementReq;
import com.drarenor.athena.semc.dto.news.UpdateNewsStatusReq;
import com.drarenor.athena.semc.dto.news.WebQueryNewsListPageReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.event.SendNoticeEvent;
import com.drarenor.athena.semc.vo.file.FileInfoVO;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementStatisticsVO;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementVO;
import com.drarenor.athena.semc.vo.news.ValidateNewsVO;

import java.util.List;
import java.util.Map;

public interface NewsAnnouncementService extends IService<NewsAnnouncement> {

    /*=====================管理端新闻管理======================*/

    /**
     * 分页查询新闻数据
     */
    PageInfoResp<NewsAnnouncementVO> queryNewsListByPage(QueryNewsListPageReq queryNewsListPageReq);

    /**
     * 更新公告发布状态
     */
    void updatePublishStatus(UpdateNewsStatusReq updateNewsStatusReq, List<NewsAnnouncement> toBePublishList);

    void updateToppedStatus(Long newsId, Integer toppedStatus);

    void delNews(List<Long> newsIdList);

    NewsAnnouncementVO queryManagerNewsDetail(Long newsId);

    /**
     * 保存普通新闻
     */
    void saveNews(SaveAnnouncementReq saveAnnouncementReq);

    /*=====================用户端新闻管理======================*/

    /**
     * 用户端分页查询新闻数据
     */
    PageInfoResp<NewsAnnouncementVO> queryUserNewsList(WebQueryNewsListPageReq queryNewsListPageReq);

    List<NewsAnnouncement> queryThirdNewsList(List<Long> thirdIds);

    /**
     * Builds the user-facing view from an entity the caller has already loaded, for example
     * through queryUserNewsById, together with a read flag.
     */
    NewsAnnouncementVO queryUserNewsDetail(NewsAnnouncement newsAnnouncement, Integer readFlag);

    NewsAnnouncement queryUserNewsById(Long newsId);

    ValidateNewsVO validateNews(Long newsId);

    /**
     * A batch form of validateNews that returns one ValidateNewsVO per news id in a map.
     */
    Map<Long, ValidateNewsVO> validateNews(List<Long> newsId);

    Integer queryNewsUnReadCount();

    List<JSONObject> queryNewsAppList();

    PageInfoResp<NewsAnnouncementVO> queryMobileNewsListPage(QueryMobileNewsListPageReq queryMobileNewsListPageReq);

    /**
     * Turns picture ids into FileInfoVO items using a caller-supplied map from file id to URL
     * data.
     */
    List<FileInfoVO> buildDetailFileInfo(String[] pictureIds, Map<String, Object> fileIdUrlMap);

    /**
     * Uses the same request type as queryNewsListByPage but returns entities rather than a page.
     */
    List<NewsAnnouncement> queryNewsListByCondition(QueryNewsListPageReq queryNewsListPageReq);

    NewsAnnouncementStatisticsVO queryManagerNewsStatistics(NewsStatisticsReqDTO newsStatisticsReq);

    void sendNewsNotice(SendNoticeEvent sendNoticeEvent);
}
