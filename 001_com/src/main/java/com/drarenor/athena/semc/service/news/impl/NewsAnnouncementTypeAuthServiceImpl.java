/*
 * Stores and reads which news types an authorization object may publish to, scoped to the current
 * tenant. saveNewsTypeAuth replaces all rows of one auth id in a transaction, writing either a
 * single all-types row or one row per type id. queryAuthRelNewsType folds those rows back into a
 * flag plus a list of distinct type ids.
 */
package com.drarenor.athena.semc.service.news.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.dto.news.SaveNewsTypeAuthReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementTypeAuth;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementTypeAuthMapper;
import com.drarenor.athena.semc.service.news.NewsAnnouncementTypeAuthService;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.news.NewsTypeAuthVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * News types an authorization object (user, role, ...) may publish to: either all types
 * (allNewsTypeFlag 1) or one row per authorized type.
 */
@Service
public class NewsAnnouncementTypeAuthServiceImpl extends ServiceImpl<NewsAnnouncementTypeAuthMapper, NewsAnnouncementTypeAuth>
        implements NewsAnnouncementTypeAuthService {

    /**
     * Flag value meaning every news type; when no row carries it, including rows with a null flag,
     * the query reports per-type authorization.
     */
    private static final Integer ALL_NEWS_TYPE = 1;

    @Override
    public NewsTypeAuthVO queryAuthRelNewsType(String authId) {
        // Long.valueOf throws NumberFormatException when authId is null or not numeric, before any
        // query runs.
        List<NewsAnnouncementTypeAuth> authList = list(new LambdaQueryWrapper<NewsAnnouncementTypeAuth>()
                .eq(NewsAnnouncementTypeAuth::getTenantId, Utils.getTenantId())
                .eq(NewsAnnouncementTypeAuth::getAuthId, Long.valueOf(authId)));
        if (CollectionUtils.isEmpty(authList)) {
            return new NewsTypeAuthVO(0, new ArrayList<>());
        }
        // One row with flag 1 is enough to report all types with an empty list, even if per-type
        // rows also exist: rows flagged 0, 1 and 0 give (1, []).
        if (authList.stream().anyMatch(x -> ALL_NEWS_TYPE.equals(x.getAllNewsTypeFlag()))) {
            return new NewsTypeAuthVO(ALL_NEWS_TYPE, new ArrayList<>());
        }
        // Null type ids, as on an all-types row, are dropped and repeats collapse: type ids 5, 5
        // and null give (0, [5]).
        return new NewsTypeAuthVO(0, authList.stream().map(NewsAnnouncementTypeAuth::getNewsTypeId)
                .filter(Objects::nonNull).distinct().collect(Collectors.toList()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveNewsTypeAuth(SaveNewsTypeAuthReq req) {
        String tenantId = Utils.getTenantId();
        // Deleting before inserting makes the save a full replacement, and with the transaction a
        // failed insert restores the old rows.
        remove(new LambdaQueryWrapper<NewsAnnouncementTypeAuth>()
                .eq(NewsAnnouncementTypeAuth::getTenantId, tenantId)
                .eq(NewsAnnouncementTypeAuth::getAuthId, req.getAuthId()));
        List<NewsAnnouncementTypeAuth> rows = new ArrayList<>();
        if (ALL_NEWS_TYPE.equals(req.getAllNewsTypeFlag())) {
            rows.add(row(req, tenantId, null));
        } else if (CollectionUtils.isNotEmpty(req.getNewsTypeIdList())) {
            for (Long newsTypeId : req.getNewsTypeIdList()) {
                rows.add(row(req, tenantId, newsTypeId));
            }
        }
        saveBatch(rows);
    }

    private static NewsAnnouncementTypeAuth row(SaveNewsTypeAuthReq req, String tenantId, Long newsTypeId) {
        NewsAnnouncementTypeAuth auth = new NewsAnnouncementTypeAuth();
        auth.setAuthId(req.getAuthId());
        auth.setAuthName(req.getAuthName());
        auth.setAuthType(req.getAuthType());
        // The request flag is copied onto every row, so per-type rows carry whatever non-1 value
        // the request sent.
        auth.setAllNewsTypeFlag(req.getAllNewsTypeFlag());
        auth.setNewsTypeId(newsTypeId);
        auth.setTenantId(tenantId);
        return auth;
    }
}
