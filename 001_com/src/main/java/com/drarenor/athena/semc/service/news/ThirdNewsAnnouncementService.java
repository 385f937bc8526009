/*
 * Contract for news supplied by third-party applications: validating incoming requests, resolving
 * an application code, saving lists and querying stored third-party news.
 */
package com.drarenor.athena.semc.service.news;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.dto.news.ThirdNewsAnnouncementReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementVO;

import io.vavr.Tuple3;

import java.util.List;

/**
 * 第三方新闻管理
 */
public interface ThirdNewsAnnouncementService {

    /**
     * The date check and checkNewsIsValid below both take the incoming request list and report
     * their result as a String.
     */
    String checkNewsDateIsValid(List<ThirdNewsAnnouncementReq> thirdNewsReqList);

    /**
     * The application code, tenant, user and ApplicationTypeEnum are passed in by the caller
     * rather than resolved here.
     */
    void saveNewsList(List<ThirdNewsAnnouncementReq> saveAnnouncementReqList, String appCode, String tenantId, String userId, ApplicationTypeEnum applicationType);

    String checkNewsIsValid(List<ThirdNewsAnnouncementReq> thirdNewsReqList);

    /**
     * The caller builds the MyBatis-Plus QueryWrapper, so all filtering is decided outside this
     * method. Paging is by page number and size.
     */
    PageInfoResp<NewsAnnouncementVO> queryThirdNewsListByPage(QueryWrapper<NewsAnnouncement> wrapper, Integer pageNo, Integer pageSize);

    /**
     * Returns two Strings and an ApplicationTypeEnum for an application code and tenant id.
     */
    Tuple3<String,String,ApplicationTypeEnum> checkAppCode(String appCode, String tenantId);

    List<NewsAnnouncement> getThirdNewsList(NewsAnnouncement queryNews);

    /**
     * Takes already queried news entities and returns a list of the same type.
     */
    List<NewsAnnouncement> buildThirdNewSWithSSO(List<NewsAnnouncement> queryNewsList);
}
