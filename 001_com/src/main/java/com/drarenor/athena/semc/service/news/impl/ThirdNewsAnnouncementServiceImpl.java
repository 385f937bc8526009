/*
 * Accepts news pushed by registered third-party apps, validates it, upserts it into the shared
 * news table and serves it back with single sign-on parameters added to its links. checkAppCode
 * looks the app up in the B/S registry and then the C/S registry, yielding the tenant id and
 * application type that saveNewsList takes as arguments. checkNewsIsValid runs an id and title
 * check and then the end-time check. Saved rows are keyed by tenant, app code and third-party news
 * id. On read, buildThirdNewSWithSSO queries whichever registry the stored app type points to and
 * rewrites OAuth links in place.
 */
package com.drarenor.athena.semc.service.news.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.common.enums.ProtocolTypeEnum;
import com.drarenor.athena.semc.dto.news.ThirdNewsAnnouncementReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import com.drarenor.athena.semc.mapper.sso.ErpSsoInfoMapper;
import com.drarenor.athena.semc.mapper.sso.ThirdSsoInfoMapper;
import com.drarenor.athena.semc.service.news.NewsAnnouncementService;
import com.drarenor.athena.semc.service.news.ThirdNewsAnnouncementService;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementVO;

import io.github.linpeilie.Converter;
import io.vavr.Tuple;
import io.vavr.Tuple3;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 第三方新闻管理: news pushed by a registered B/S (t_third_sso_info) or C/S (t_erp_sso_info) app, stored as outside
 * information of the app's tenant.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ThirdNewsAnnouncementServiceImpl implements ThirdNewsAnnouncementService {

    /**
     * Shared pattern for parsing pushed end times and for formatting the effective time of new
     * rows; a value without seconds or with other separators fails to parse.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final NewsAnnouncementService newsAnnouncementService;
    private final ThirdSsoInfoMapper thirdSsoInfoMapper;
    private final ErpSsoInfoMapper erpSsoInfoMapper;
    private final Converter converter;

    @Override
    public String checkNewsDateIsValid(List<ThirdNewsAnnouncementReq> thirdNewsReqList) {
        // An empty string means valid; any other return is the message for the first failing
        // request, and later requests are not checked.
        if (CollectionUtils.isEmpty(thirdNewsReqList)) {
            return "thirdNewsAnnouncementReqs is empty";
        }
        for (ThirdNewsAnnouncementReq req : thirdNewsReqList) {
            // A blank end time means no expiry and is accepted.
            if (StringUtils.isBlank(req.getNewsEndTime())) {
                continue;
            }
            try {
                // Compared with the server's local clock, so an end time one second in the past
                // already fails.
                if (LocalDateTime.parse(req.getNewsEndTime(), TIME_FORMAT).isBefore(LocalDateTime.now())) {
                    return "newsEndTime is earlier than now: " + req.getThirdNewsId();
                }
            } catch (DateTimeParseException e) {
                return "newsEndTime is not yyyy-MM-dd HH:mm:ss: " + req.getThirdNewsId();
            }
        }
        return "";
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveNewsList(List<ThirdNewsAnnouncementReq> saveAnnouncementReqList, String appId, String appCode, String tenantId, ApplicationTypeEnum applicationType) {
        String now = LocalDateTime.now().format(TIME_FORMAT);
        for (ThirdNewsAnnouncementReq req : saveAnnouncementReqList) {
            // The raw limit 1 keeps getOne from throwing when duplicate rows share the key; the
            // first row returned is the one updated.
            NewsAnnouncement news = newsAnnouncementService.getOne(new LambdaQueryWrapper<NewsAnnouncement>()
                    .eq(NewsAnnouncement::getTenantId, tenantId).eq(NewsAnnouncement::getThirdAppCode, appCode)
                    .eq(NewsAnnouncement::getThirdNewsId, req.getThirdNewsId()).last("limit 1"));
            if (news == null) {
                news = new NewsAnnouncement();
                // These defaults apply only to new rows, so an update keeps the original effective
                // time and the read, like, favorite and topped counters.
                news.setNewsEffectiveTime(now);
                news.setReadCount(0);
                news.setLikeCount(0);
                news.setFavoriteCount(0);
                news.setToppedFlag(0);
            } else {
                news.setModifiedFlag(1);
            }
            // Every pushed field is overwritten, including with null, so a field left out of a
            // later push clears the stored value.
            news.setThirdNewsId(req.getThirdNewsId());
            news.setNewsTitle(req.getNewsTitle());
            news.setNewsTypeId(req.getNewsTypeId());
            news.setNewsEndTime(req.getNewsEndTime());
            // User ids are stored as one comma-joined string, so [u1, u2] becomes u1,u2; an empty
            // or null list stores null.
            news.setThirdUserIds(CollectionUtils.isEmpty(req.getUserIds()) ? null : String.join(",", req.getUserIds()));
            news.setSummary(req.getSummary());
            news.setNewsStatus(req.getNewsStatus());
            news.setThirdUrl(req.getUrl());
            news.setThirdImgUrl(req.getThirdImgUrl());
            news.setThirdNewsHtml(req.getThirdNewsHtml());
            news.setApplicationAppId(req.getApplicationAppId());
            news.setMessageAppName(req.getMessageAppName());
            news.setCallBackUrl(req.getCallBackUrl());
            news.setProtocolType(req.getProtocolType());
            news.setAppToken(req.getAppToken());
            news.setThirdAppId(appId);
            news.setThirdAppCode(appCode);
            news.setThirdAppType(applicationType == null ? null : applicationType.getType());
            news.setNewsSource(Constants.ThirdNewsAnnouncementEnum.OUTSIDER_INFORMATION.getType());
            news.setTenantId(tenantId);
            // Inserts when the entity has no id and updates otherwise; each request costs one
            // query and one write, all inside one transaction.
            newsAnnouncementService.saveOrUpdate(news);
        }
    }

    @Override
    public String checkNewsIsValid(List<ThirdNewsAnnouncementReq> thirdNewsReqList) {
        // A null or empty list skips this loop and is then rejected by the date check.
        if (CollectionUtils.isNotEmpty(thirdNewsReqList)) {
            for (ThirdNewsAnnouncementReq req : thirdNewsReqList) {
                if (StringUtils.isBlank(req.getThirdNewsId()) || StringUtils.isBlank(req.getNewsTitle())) {
                    return "thirdNewsId and newsTitle are required";
                }
            }
        }
        return checkNewsDateIsValid(thirdNewsReqList);
    }

    @Override
    public PageInfoResp<NewsAnnouncementVO> queryThirdNewsListByPage(QueryWrapper<NewsAnnouncement> wrapper, Integer pageNo, Integer pageSize) {
        Page<NewsAnnouncement> page = newsAnnouncementService.page(new Page<>(pageNo, pageSize), wrapper);
        PageInfoResp<NewsAnnouncementVO> resp = new PageInfoResp<>();
        resp.setPageNo(pageNo);
        resp.setPageSize(pageSize);
        // The page total and page count are longs narrowed to int for the response.
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        // Links are rewritten before conversion so the view objects carry the SSO parameters.
        resp.setList(buildThirdNewSWithSSO(page.getRecords()).stream().map(n -> converter.convert(n, NewsAnnouncementVO.class)).collect(Collectors.toList()));
        return resp;
    }

    @Override
    public Tuple3<String, String, ApplicationTypeEnum> checkAppCode(String appId, String appCode) {
        // The tuple is (message, tenant id, application type); an empty message means the app was
        // found.
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(appCode)) {
            return Tuple.of("appId and appCode are required", null, null);
        }
        List<ThirdSsoInfo> thirdSsoList = thirdSsoInfoMapper.queryByAppCode(appCode, appId);
        // The B/S registry is searched first, so an app code registered in both resolves as B/S,
        // and only the first row's tenant is used.
        if (CollectionUtils.isNotEmpty(thirdSsoList)) {
            return Tuple.of("", thirdSsoList.get(0).getTenantId(), ApplicationTypeEnum.BS_APPLICATION);
        }
        List<ErpSsoInfo> erpSsoList = erpSsoInfoMapper.queryByAppCode(appCode, appId);
        if (CollectionUtils.isNotEmpty(erpSsoList)) {
            return Tuple.of("", erpSsoList.get(0).getTenantId(), ApplicationTypeEnum.CS_APPLICATION);
        }
        return Tuple.of("app not registered: " + appCode, null, null);
    }

    @Override
    public List<NewsAnnouncement> getThirdNewsList(NewsAnnouncement queryNews) {
        // The entity serves as the condition: its non-null fields become equality filters.
        return newsAnnouncementService.list(new QueryWrapper<>(queryNews));
    }

    @Override
    public List<NewsAnnouncement> buildThirdNewSWithSSO(List<NewsAnnouncement> queryNewsList) {
        for (NewsAnnouncement news : queryNewsList) {
            // Only OAuth news with a link is rewritten; all other rows are returned unchanged.
            if (StringUtils.isBlank(news.getThirdUrl()) || !ProtocolTypeEnum.OAUTH.getType().equals(news.getProtocolType())) {
                continue;
            }
            Integer bindMode = null;
            // Any type other than B/S, including null, is looked up in the C/S registry, and each
            // qualifying row costs one query.
            if (ApplicationTypeEnum.BS_APPLICATION.getType().equals(news.getThirdAppType())) {
                List<ThirdSsoInfo> sso = thirdSsoInfoMapper.queryByAppCode(news.getThirdAppCode(), news.getThirdAppId());
                bindMode = sso.isEmpty() ? null : sso.get(0).getUserBindFlag();
            } else {
                List<ErpSsoInfo> sso = erpSsoInfoMapper.queryByAppCode(news.getThirdAppCode(), news.getThirdAppId());
                bindMode = sso.isEmpty() ? null : sso.get(0).getUserBindFlag();
            }
            // Parameters are joined with & if the link already has a query string, else with ?: a
            // link ending in /news?id=7 becomes /news?id=7&appToken=..., and one ending in /news
            // becomes /news?appToken=....
            news.setThirdUrl(news.getThirdUrl() + (news.getThirdUrl().contains("?") ? "&" : "?") + "appToken=" + news.getAppToken()
                    + "&appCode=" + news.getThirdAppCode() + "&tenantId=" + news.getTenantId()
                    + "&bindMode=" + bindMode + "&appId=" + news.getThirdAppId());
        }
        // The same list is mutated in place and returned.
        return queryNewsList;
    }
}
