/*
 * Records that the logged-in user has read an announcement, and counts reads per announcement.
 * insertNews checks for an existing row with the same news id, user sid and tenant before it saves
 * one. queryReadCount turns the mapper's grouped rows into a map from news id to count. Both
 * queries run inside InterceptorIgnoreUtil.handler.
 */
package com.drarenor.athena.semc.service.news.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.news.AnnouncementIdReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementRead;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementReadMapper;
import com.drarenor.athena.semc.service.news.NewsAnnouncementReadService;
import com.drarenor.athena.semc.util.InterceptorIgnoreUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class NewsAnnouncementReadServiceImpl extends ServiceImpl<NewsAnnouncementReadMapper, NewsAnnouncementRead> implements NewsAnnouncementReadService {

    @Override
    public Boolean insertNews(AnnouncementIdReq announcementId) {
        // The user's sid is parsed with Long.valueOf, so a sid that is not numeric throws
        // NumberFormatException.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        LambdaQueryWrapper<NewsAnnouncementRead> queryWrapper = new LambdaQueryWrapper<NewsAnnouncementRead>()
                .eq(NewsAnnouncementRead::getNewsId, announcementId.getId())
                .eq(NewsAnnouncementRead::getCreateUserSid, Long.valueOf(user.getSid()))
                .eq(NewsAnnouncementRead::getTenantId, user.getTenantId());
        // If a read row already exists, FALSE is returned and nothing is saved.
        if (InterceptorIgnoreUtil.handler(() -> count(queryWrapper)) > 0) {
            return Boolean.FALSE;
        }
        NewsAnnouncementRead read = NewsAnnouncementRead.builder().newsId(announcementId.getId())
                .thirdNewsId(announcementId.getThirdNewsId()).thirdAppId(announcementId.getThirdAppId())
                .thirdAppCode(announcementId.getThirdAppCode()).createUserSid(Long.valueOf(user.getSid()))
                .createUserName(user.getUserName()).thirdUserId("").tenantId(user.getTenantId()).build();
        // The user id is recorded as both creator and modifier.
        read.setCreateUserId(user.getUserId());
        read.setModifyUserId(user.getUserId());
        // Returns the result of save, which is true when the row was inserted.
        return save(read);
    }

    @Override
    public Map<Long, Long> queryReadCount(List<Long> announcementIdList) {
        // A null or empty id list returns an empty map without running a query.
        Map<Long, Long> result = new HashMap<>();
        if (CollectionUtils.isEmpty(announcementIdList)) {
            return result;
        }
        for (Map<String, Object> row : InterceptorIgnoreUtil.handler(() -> baseMapper.countByNewsIds(announcementIdList))) {
            // newsId and readCount are read as Number and widened to long. Announcements with no
            // reads are missing from the map, which is why queryManagerNewsStatistics defaults
            // them to 0.
            result.put(((Number) row.get("newsId")).longValue(), ((Number) row.get("readCount")).longValue());
        }
        return result;
    }
}
