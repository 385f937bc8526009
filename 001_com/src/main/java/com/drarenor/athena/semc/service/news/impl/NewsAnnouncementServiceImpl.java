/*
 * Manages news announcements: admin paging and editing, publish, top and delete status changes,
 * visibility rows in NewsAnnouncementAut, user-facing lists of items visible now, read and unread
 * counts, and notice sending. saveNews and updatePublishStatus publish a SendNoticeEvent when an
 * item is published with noticeFlag 1 and alreadyNoticeFlag not 1. sendNewsNotice takes such an
 * event, works out the recipients from the auth rows captured in SendNoticeDTO through IAM and
 * EOC, sends one batch message over RabbitMQ and then sets alreadyNoticeFlag to 1. Admin queries
 * use conditionWrapper, and user-facing ones start from publishedWrapper. Auth rows are always
 * deleted and rewritten as a whole set.
 */
package com.drarenor.athena.semc.service.news.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.NewsTypeConstants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.BizAuthTypeEnum;
import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.dto.news.NewsStatisticsReqDTO;
import com.drarenor.athena.semc.dto.news.QueryMobileNewsListPageReq;
import com.drarenor.athena.semc.dto.news.QueryNewsListPageReq;
import com.drarenor.athena.semc.dto.news.SaveAnnouncementReq;
import com.drarenor.athena.semc.dto.news.UpdateNewsStatusReq;
import com.drarenor.athena.semc.dto.news.WebQueryNewsListPageReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementRead;
import com.drarenor.athena.semc.event.SendNoticeEvent;
import com.drarenor.athena.semc.event.dto.SendNoticeDTO;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementMapper;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.sender.RabbitMessageSender;
import com.drarenor.athena.semc.proxy.aim.dto.MessageBatchUserDTO;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.service.news.NewsAnnouncementAuthService;
import com.drarenor.athena.semc.service.news.NewsAnnouncementReadService;
import com.drarenor.athena.semc.service.news.NewsAnnouncementService;
import com.drarenor.athena.semc.util.DmcFileUtil;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.auth.AuthVO;
import com.drarenor.athena.semc.vo.file.FileInfoVO;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementStatisticsVO;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementVO;
import com.drarenor.athena.semc.vo.news.ValidateNewsVO;

import io.github.linpeilie.Converter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class NewsAnnouncementServiceImpl extends ServiceImpl<NewsAnnouncementMapper, NewsAnnouncement> implements NewsAnnouncementService {

    /**
     * now() strings in this fixed-width pattern are compared as text with the stored time columns;
     * the order is correct because the most significant field comes first.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Auth type codes, used as keys when splitting auth rows by kind.
     */
    private static final Integer AUTH_ORG = BizAuthTypeEnum.ORG.getValue();
    private static final Integer AUTH_ROLE = BizAuthTypeEnum.ROLE.getValue();
    private static final Integer AUTH_DEPT = BizAuthTypeEnum.DEPARTMENT.getValue();
    private static final Integer AUTH_USER = BizAuthTypeEnum.USER.getValue();
    private static final Integer AUTH_EXTERNAL_USER = BizAuthTypeEnum.EXTERNAL_USER.getValue();

    private final NewsAnnouncementAuthService newsAnnouncementAuthService;
    private final NewsAnnouncementReadService newsAnnouncementReadService;
    private final RabbitMessageSender rabbitMessageSender;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final DmcFileUtil dmcFileUtil;
    private final Converter converter;
    private final IamService iamService;
    private final EocService eocService;

    @Override
    public PageInfoResp<NewsAnnouncementVO> queryNewsListByPage(QueryNewsListPageReq req) {
        // pageNum and pageSize are passed as given, with no defaults, unlike queryUserNewsList.
        Page<NewsAnnouncement> page = page(new Page<>(req.getPageNum(), req.getPageSize()), conditionWrapper(req));
        return toPageResp(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updatePublishStatus(UpdateNewsStatusReq req, List<NewsAnnouncement> toBePublishList) {
        if (CollectionUtils.isEmpty(req.getIdList())) {
            return;
        }
        // The status is set for every id first; notices follow only when the new status is
        // PUBLISHED.
        update(new LambdaUpdateWrapper<NewsAnnouncement>().in(NewsAnnouncement::getId, req.getIdList())
                .set(NewsAnnouncement::getNewsStatus, req.getNewsStatus()));
        // toBePublishList comes from the caller and carries each row's noticeFlag and
        // alreadyNoticeFlag as it was before this update.
        if (!Constants.NewsAnnouncementStatusEnum.PUBLISHED.getFlag().equals(req.getNewsStatus()) || CollectionUtils.isEmpty(toBePublishList)) {
            return;
        }
        for (NewsAnnouncement news : toBePublishList) {
            // One event per item that wants a notice and has not had one yet; the event is
            // published inside this transaction.
            if (Integer.valueOf(1).equals(news.getNoticeFlag()) && !Integer.valueOf(1).equals(news.getAlreadyNoticeFlag())) {
                applicationEventPublisher.publishEvent(new SendNoticeEvent(this, buildSendNoticeDTO(news)));
            }
        }
    }

    @Override
    public void updateToppedStatus(Long newsId, Integer toppedStatus) {
        // A toppedStatus of 1 stamps now() as the topped time, and any other value clears it: 0
        // gives flag 0 and time null. Topped time is the second sort key after the flag.
        update(new LambdaUpdateWrapper<NewsAnnouncement>().eq(NewsAnnouncement::getId, newsId)
                .set(NewsAnnouncement::getToppedFlag, toppedStatus)
                .set(NewsAnnouncement::getToppedTime, Integer.valueOf(1).equals(toppedStatus) ? now() : null));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delNews(List<Long> newsIdList) {
        if (CollectionUtils.isEmpty(newsIdList)) {
            return;
        }
        // Soft delete: the row stays with delFlag 1, time and user, and every query here that
        // filters on delFlag keeps only null or 0.
        update(new LambdaUpdateWrapper<NewsAnnouncement>().in(NewsAnnouncement::getId, newsIdList)
                .set(NewsAnnouncement::getDelFlag, 1).set(NewsAnnouncement::getDelTime, LocalDateTime.now())
                .set(NewsAnnouncement::getDelUserId, Utils.getUserId()));
        // The auth rows are removed for good in the same transaction, so a rollback restores both.
        newsAnnouncementAuthService.remove(new LambdaQueryWrapper<NewsAnnouncementAut>().in(NewsAnnouncementAut::getNewsId, newsIdList));
    }

    @Override
    public NewsAnnouncementVO queryManagerNewsDetail(Long newsId) {
        NewsAnnouncement news = getById(newsId);
        if (news == null) {
            return null;
        }
        NewsAnnouncementVO vo = toDetailVO(news);
        List<NewsAnnouncementAut> auths = newsAnnouncementAuthService.list(
                new LambdaQueryWrapper<NewsAnnouncementAut>().eq(NewsAnnouncementAut::getNewsId, newsId));
        // All rows of one save carry the same allAuthFlag, so the first non-null value stands for
        // the whole set; with no rows it is NEWS_ALL_AUTH_FLAG_NO.
        vo.setAllAuthFlag(auths.stream().map(NewsAnnouncementAut::getAllAuthFlag).filter(Objects::nonNull).findFirst().orElse(Constants.NEWS_ALL_AUTH_FLAG_NO));
        // Groups rows by auth type and skips rows with a null type, such as the single all-auth
        // row. Types ORG, ORG, USER give an org list of 2, a user list of 1, and null for the
        // other lists, not empty ones.
        Map<Integer, List<AuthVO>> authMap = auths.stream().filter(a -> a.getAuthType() != null)
                .collect(Collectors.groupingBy(NewsAnnouncementAut::getAuthType,
                        Collectors.mapping(a -> new AuthVO(a.getAuthId(), a.getAuthBizId(), a.getAuthType(), a.getAuthName()), Collectors.toList())));
        vo.setOrgList(authMap.get(AUTH_ORG));
        vo.setRoleList(authMap.get(AUTH_ROLE));
        vo.setDeptList(authMap.get(AUTH_DEPT));
        vo.setUserList(authMap.get(AUTH_USER));
        vo.setExternalUserList(authMap.get(AUTH_EXTERNAL_USER));
        return vo;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveNews(SaveAnnouncementReq req) {
        // An edit loads the stored row, so fields not set below, such as alreadyNoticeFlag and the
        // counters, keep their values.
        NewsAnnouncement news = req.getId() == null ? new NewsAnnouncement() : getById(req.getId());
        news.setNewsTitle(req.getNewsTitle());
        news.setNewsTypeId(req.getNewsTypeId());
        // The path is "parent,type" or just the type, so parent 3 and type 12 give "3,12".
        news.setNewsTypePath(req.getParentNewsTypeId() == null ? String.valueOf(req.getNewsTypeId()) : req.getParentNewsTypeId() + "," + req.getNewsTypeId());
        news.setNoticeFlag(req.getNoticeFlag());
        news.setNewsEffectiveFlag(req.getNewsEffectiveFlag());
        news.setNewsEffectiveTime(req.getNewsEffectiveTime());
        news.setNewsEndTime(req.getNewsEndTime());
        news.setNewsChannel(req.getNewsChannel());
        news.setSummary(req.getSummary());
        news.setDefaultImageIcon(req.getDefaultImageIcon());
        news.setCoverImageId(req.getCoverImageId());
        news.setNewsContent(req.getNewsContent());
        // File ids are stored comma-joined, and a null or empty list stores null.
        news.setFileId(CollectionUtils.isEmpty(req.getFileIdList()) ? null : String.join(",", req.getFileIdList()));
        news.setNewsStatus(req.getNewsStatus());
        news.setPublishType(req.getPublishType());
        news.setPublishId(req.getPublishId());
        news.setPublishName(req.getPublishName());
        news.setTenantId(Utils.getTenantId());
        // Edits set modifiedFlag to 1; new rows leave it unset.
        if (req.getId() != null) {
            news.setModifiedFlag(1);
        }
        // Must run before the auth rows are built, because an insert assigns the id that buildAuth
        // reads.
        saveOrUpdate(news);

        // Replaces the whole auth set: the old rows are deleted and new ones built from the
        // request.
        newsAnnouncementAuthService.remove(new LambdaQueryWrapper<NewsAnnouncementAut>().eq(NewsAnnouncementAut::getNewsId, news.getId()));
        List<NewsAnnouncementAut> auths = new ArrayList<>();
        // Full visibility is a single row with no target. Otherwise there is one row per AuthVO
        // across the five lists, and null lists are skipped.
        if (Constants.NEWS_ALL_AUTH_FLAG_YES.equals(req.getAllAuthFlag())) {
            auths.add(buildAuth(news, req.getAllAuthFlag(), null));
        } else {
            for (List<AuthVO> list : Arrays.asList(req.getOrgList(), req.getRoleList(), req.getDeptList(), req.getUserList(), req.getExternalUserList())) {
                if (list != null) {
                    list.forEach(authVO -> auths.add(buildAuth(news, req.getAllAuthFlag(), authVO)));
                }
            }
        }
        newsAnnouncementAuthService.saveBatch(auths);
        // Runs after the auth rows are saved, so buildSendNoticeDTO reads the new set. A new row
        // has a null alreadyNoticeFlag, so it passes the check.
        if (Constants.NewsAnnouncementStatusEnum.PUBLISHED.getFlag().equals(news.getNewsStatus())
                && Integer.valueOf(1).equals(news.getNoticeFlag()) && !Integer.valueOf(1).equals(news.getAlreadyNoticeFlag())) {
            applicationEventPublisher.publishEvent(new SendNoticeEvent(this, buildSendNoticeDTO(news)));
        }
    }

    @Override
    public PageInfoResp<NewsAnnouncementVO> queryUserNewsList(WebQueryNewsListPageReq req) {
        JSONObject query = (JSONObject) JSON.toJSON(req);
        // Defaults to page 1 and size 10 when the keys are absent.
        int pageNum = query.getInteger("pageNum") == null ? 1 : query.getInteger("pageNum");
        int pageSize = query.getInteger("pageSize") == null ? 10 : query.getInteger("pageSize");
        // Topped items come first, then the most recently topped, then the latest effective time.
        LambdaQueryWrapper<NewsAnnouncement> wrapper = publishedWrapper()
                .orderByDesc(NewsAnnouncement::getToppedFlag).orderByDesc(NewsAnnouncement::getToppedTime)
                .orderByDesc(NewsAnnouncement::getNewsEffectiveTime);
        return toPageResp(page(new Page<>(pageNum, pageSize), wrapper));
    }

    @Override
    public List<NewsAnnouncement> queryThirdNewsList(List<Long> thirdIds) {
        // A null or empty input returns an empty list without running a query.
        if (CollectionUtils.isEmpty(thirdIds)) {
            return new ArrayList<>();
        }
        // Only ids whose newsSource is the outsider type are returned.
        return list(new LambdaQueryWrapper<NewsAnnouncement>().in(NewsAnnouncement::getId, thirdIds)
                .eq(NewsAnnouncement::getNewsSource, Constants.ThirdNewsAnnouncementEnum.OUTSIDER_INFORMATION.getType()));
    }

    @Override
    public NewsAnnouncementVO queryUserNewsDetail(NewsAnnouncement newsAnnouncement, Integer readFlag) {
        NewsAnnouncementVO vo = toDetailVO(newsAnnouncement);
        // A readFlag of 1 gives true; null or any other value gives false.
        vo.setReadFlag(Integer.valueOf(1).equals(readFlag));
        return vo;
    }

    @Override
    public NewsAnnouncement queryUserNewsById(Long newsId) {
        // Returns null unless the item is visible to users of the tenant right now.
        return getOne(publishedWrapper().eq(NewsAnnouncement::getId, newsId));
    }

    @Override
    public ValidateNewsVO validateNews(Long newsId) {
        // Delegates to the list version and picks out the entry for this id.
        return validateNews(java.util.Collections.singletonList(newsId)).get(newsId);
    }

    @Override
    public Map<Long, ValidateNewsVO> validateNews(List<Long> newsId) {
        Map<Long, ValidateNewsVO> result = new HashMap<>();
        if (CollectionUtils.isEmpty(newsId)) {
            return result;
        }
        // One query loads all ids; toMap keys by the row id.
        Map<Long, NewsAnnouncement> newsMap = list(new LambdaQueryWrapper<NewsAnnouncement>().in(NewsAnnouncement::getId, newsId))
                .stream().collect(Collectors.toMap(NewsAnnouncement::getId, n -> n));
        for (Long id : newsId) {
            NewsAnnouncement news = newsMap.get(id);
            ValidateNewsVO vo = new ValidateNewsVO();
            vo.setNewsAnnouncement(news);
            // An item that is missing, has delFlag 1 or is not published gets CURRENT_NOT_EXIST;
            // otherwise success. Every requested id gets an entry, even when its news is null.
            vo.setCode(news == null || Integer.valueOf(1).equals(news.getDelFlag())
                    || !Constants.NewsAnnouncementStatusEnum.PUBLISHED.getFlag().equals(news.getNewsStatus())
                    ? NewsTypeConstants.CURRENT_NOT_EXIST : NewsTypeConstants.NEWS_TYPE_VALID_SUCCESS);
            result.put(id, vo);
        }
        return result;
    }

    @Override
    public Integer queryNewsUnReadCount() {
        // Selects only the ids of items visible now.
        List<Long> newsIds = list(publishedWrapper().select(NewsAnnouncement::getId)).stream().map(NewsAnnouncement::getId).collect(Collectors.toList());
        if (newsIds.isEmpty()) {
            return 0;
        }
        // Counts the current user's read rows among those ids.
        long read = newsAnnouncementReadService.count(new LambdaQueryWrapper<NewsAnnouncementRead>().in(NewsAnnouncementRead::getNewsId, newsIds)
                .eq(NewsAnnouncementRead::getCreateUserSid, Long.valueOf(AppAuthContextHolder.getContext().getAuthoredUser().getSid())));
        // Unread is visible minus read, floored at 0: 5 visible and 2 read give 3.
        return (int) Math.max(0, newsIds.size() - read);
    }

    @Override
    public List<JSONObject> queryNewsAppList() {
        // Third-party sources are rows with a thirdAppCode that are not deleted; only the three
        // app columns are loaded.
        List<NewsAnnouncement> thirdNews = list(new LambdaQueryWrapper<NewsAnnouncement>()
                .select(NewsAnnouncement::getThirdAppId, NewsAnnouncement::getThirdAppCode, NewsAnnouncement::getMessageAppName)
                .eq(NewsAnnouncement::getTenantId, Utils.getTenantId()).isNotNull(NewsAnnouncement::getThirdAppCode)
                .and(w -> w.isNull(NewsAnnouncement::getDelFlag).or().eq(NewsAnnouncement::getDelFlag, 0)));
        Map<String, JSONObject> apps = new LinkedHashMap<>();
        for (NewsAnnouncement news : thirdNews) {
            JSONObject app = new JSONObject();
            app.put("appId", news.getThirdAppId());
            app.put("appCode", news.getThirdAppCode());
            app.put("appName", news.getMessageAppName());
            // putIfAbsent keeps the first row for each app code, and LinkedHashMap keeps the order
            // in which codes were first seen, so codes A, B, A give [A, B].
            apps.putIfAbsent(news.getThirdAppCode(), app);
        }
        return new ArrayList<>(apps.values());
    }

    @Override
    public PageInfoResp<NewsAnnouncementVO> queryMobileNewsListPage(QueryMobileNewsListPageReq req) {
        // Each filter is applied only when its value is present; newsTypeId and newsTypeIdList can
        // both apply together.
        LambdaQueryWrapper<NewsAnnouncement> wrapper = publishedWrapper()
                .eq(req.getNewsTypeId() != null, NewsAnnouncement::getNewsTypeId, req.getNewsTypeId())
                .in(CollectionUtils.isNotEmpty(req.getNewsTypeIdList()), NewsAnnouncement::getNewsTypeId, req.getNewsTypeIdList())
                .ge(StringUtils.isNotBlank(req.getEffectiveTimeStart()), NewsAnnouncement::getNewsEffectiveTime, req.getEffectiveTimeStart())
                .le(StringUtils.isNotBlank(req.getEffectiveTimeEnd()), NewsAnnouncement::getNewsEffectiveTime, req.getEffectiveTimeEnd())
                .like(StringUtils.isNotBlank(req.getKeyword()), NewsAnnouncement::getNewsTitle, req.getKeyword());
        // A null flag adds no filter. true requires a non-null, non-empty fileId; false requires
        // fileId to be null or empty.
        if (req.getAttachmentFlag() != null) {
            if (req.getAttachmentFlag()) {
                wrapper.isNotNull(NewsAnnouncement::getFileId).ne(NewsAnnouncement::getFileId, "");
            } else {
                wrapper.and(w -> w.isNull(NewsAnnouncement::getFileId).or().eq(NewsAnnouncement::getFileId, ""));
            }
        }
        // Any value but "asc", ignoring case, sorts descending, and null does too.
        boolean asc = "asc".equalsIgnoreCase(req.getOrderByRule());
        // Topped items always come first whatever the direction; sortType 1 puts readCount before
        // effective time.
        wrapper.orderByDesc(NewsAnnouncement::getToppedFlag);
        if (Integer.valueOf(1).equals(req.getSortType())) {
            wrapper.orderBy(true, asc, NewsAnnouncement::getReadCount);
        }
        wrapper.orderBy(true, asc, NewsAnnouncement::getNewsEffectiveTime);
        return toPageResp(page(new Page<>(req.getPageNum(), req.getPageSize()), wrapper));
    }

    @Override
    public List<FileInfoVO> buildDetailFileInfo(String[] pictureIds, Map<String, Object> fileIdUrlMap) {
        List<FileInfoVO> result = new ArrayList<>();
        // Order follows pictureIds. Ids missing from the map are skipped, so the result can be
        // shorter; each value is re-parsed into FileInfoVO through JSON.
        for (String id : pictureIds) {
            Object info = fileIdUrlMap.get(id);
            if (info != null) {
                result.add(JSON.parseObject(JSON.toJSONString(info), FileInfoVO.class));
            }
        }
        return result;
    }

    @Override
    public List<NewsAnnouncement> queryNewsListByCondition(QueryNewsListPageReq req) {
        return list(conditionWrapper(req));
    }

    @Override
    public NewsAnnouncementStatisticsVO queryManagerNewsStatistics(NewsStatisticsReqDTO newsStatisticsReq) {
        // The id is read through a JSON copy. A null id or a missing row returns an empty VO.
        Long newsId = ((JSONObject) JSON.toJSON(newsStatisticsReq)).getLong("id");
        NewsAnnouncementStatisticsVO vo = new NewsAnnouncementStatisticsVO();
        NewsAnnouncement news = newsId == null ? null : getById(newsId);
        if (news == null) {
            return vo;
        }
        vo.setId(newsId);
        // Read count comes from the read rows, 0 when there are none; the like count is copied
        // from the row.
        vo.setReadCount(newsAnnouncementReadService.queryReadCount(java.util.Collections.singletonList(newsId)).getOrDefault(newsId, 0L).intValue());
        vo.setLikeCount(news.getLikeCount());
        return vo;
    }

    @Override
    public void sendNewsNotice(SendNoticeEvent sendNoticeEvent) {
        SendNoticeDTO sendNoticeDTO = sendNoticeEvent.getSendNoticeDTO();
        // The row is read again; if it is gone, nothing is sent and the flag stays unset.
        NewsAnnouncement news = getById(sendNoticeDTO.getNewsId());
        if (news == null) {
            return;
        }
        MessageBatchUserDTO batch = new MessageBatchUserDTO();
        batch.setTenantId(news.getTenantId());
        List<String> userIds = new ArrayList<>();
        // Direct users contribute the authBizId values from the map, and external users contribute
        // their authBizId.
        if (sendNoticeDTO.getUserSidMap() != null) {
            userIds.addAll(sendNoticeDTO.getUserSidMap().values());
        }
        if (sendNoticeDTO.getExternalUserSidMap() != null) {
            sendNoticeDTO.getExternalUserSidMap().values().forEach(auth -> userIds.add(auth.getAuthBizId()));
        }
        List<Long> userSids = new ArrayList<>();
        // Org and role members come from IAM and department employees from EOC, all collected as
        // sids.
        if (CollectionUtils.isNotEmpty(sendNoticeDTO.getOrgSidList())) {
            iamService.queryUserByAllOrgSidList(sendNoticeDTO.getOrgSidList()).forEach(x -> x.getUsers().forEach(u -> userSids.add(u.getSid())));
        }
        if (CollectionUtils.isNotEmpty(sendNoticeDTO.getRoleSidList())) {
            iamService.queryUserByAllRoleSidList(sendNoticeDTO.getRoleSidList()).forEach(x -> x.getUsers().forEach(u -> userSids.add(u.getSid())));
        }
        if (CollectionUtils.isNotEmpty(sendNoticeDTO.getDeptSidList())) {
            eocService.queryUserByDeptSidList(sendNoticeDTO.getDeptSidList()).forEach(x -> x.getEmps().forEach(e -> userSids.add(e.getEmpUserSid())));
        }
        // When all users are targeted or some sids were found, the tenant's users are loaded and
        // all of them, or those whose sid matched, add their user id.
        boolean allUsers = Constants.NEWS_ALL_AUTH_FLAG_YES.equals(sendNoticeDTO.getAllAuthFlag());
        if (allUsers || !userSids.isEmpty()) {
            iamService.queryUserListByTenantId(news.getTenantId()).stream().filter(u -> allUsers || userSids.contains(u.getSid()))
                    .forEach(u -> userIds.add(u.getId()));
        }
        // Blank ids are dropped and duplicates removed in first-seen order: [u1, "", u2, u1] gives
        // [u1, u2].
        userIds.removeIf(StringUtils::isBlank);
        batch.setUserIdList(userIds.stream().distinct().collect(Collectors.toList()));
        // Payload: category "notice", the title, and content holding only the news id.
        JSONObject message = new JSONObject();
        message.put("category", "notice");
        message.put("title", sendNoticeDTO.getNewsTitle());
        message.put("content", java.util.Collections.singletonMap("newsId", sendNoticeDTO.getNewsId()));
        batch.setMessage(message);
        MQMessageDTO messageDTO = new MQMessageDTO();
        // Each send gets a random UUID, the NEWS_SEND_NOTICE type and at most 3 retries.
        messageDTO.setMessageId(IdUtil.randomUUID());
        messageDTO.setMessage(JSON.toJSONString(batch));
        messageDTO.setMessageType(MQMessageTypeEnum.NEWS_SEND_NOTICE.getCode());
        messageDTO.setRetryMaxCount(3);
        rabbitMessageSender.sendWorkCommonMsg(messageDTO);
        // Set after sending, so publishing the same item again raises no new event.
        update(new LambdaUpdateWrapper<NewsAnnouncement>().eq(NewsAnnouncement::getId, sendNoticeDTO.getNewsId())
                .set(NewsAnnouncement::getAlreadyNoticeFlag, 1));
    }

    private SendNoticeDTO buildSendNoticeDTO(NewsAnnouncement news) {
        // Reads the auth rows as they stand when the event is built.
        List<NewsAnnouncementAut> auths = newsAnnouncementAuthService.list(
                new LambdaQueryWrapper<NewsAnnouncementAut>().eq(NewsAnnouncementAut::getNewsId, news.getId()));
        SendNoticeDTO dto = new SendNoticeDTO();
        dto.setNewsId(news.getId());
        dto.setNewsTitle(news.getNewsTitle());
        dto.setAllAuthFlag(auths.stream().map(NewsAnnouncementAut::getAllAuthFlag).filter(Objects::nonNull).findFirst().orElse(Constants.NEWS_ALL_AUTH_FLAG_NO));
        dto.setOrgSidList(authIds(auths, AUTH_ORG));
        dto.setRoleSidList(authIds(auths, AUTH_ROLE));
        dto.setDeptSidList(authIds(auths, AUTH_DEPT));
        // The merge keeps the first value, so duplicate authIds do not throw; two rows with authId
        // 9 keep the first row's bizId.
        dto.setUserSidMap(auths.stream().filter(a -> AUTH_USER.equals(a.getAuthType()))
                .collect(Collectors.toMap(NewsAnnouncementAut::getAuthId, NewsAnnouncementAut::getAuthBizId, (a, b) -> a)));
        dto.setExternalUserSidMap(auths.stream().filter(a -> AUTH_EXTERNAL_USER.equals(a.getAuthType()))
                .collect(Collectors.toMap(NewsAnnouncementAut::getAuthId, a -> a, (a, b) -> a)));
        return dto;
    }

    private List<Long> authIds(List<NewsAnnouncementAut> auths, Integer authType) {
        // Auth ids of one type, in row order.
        return auths.stream().filter(a -> authType.equals(a.getAuthType())).map(NewsAnnouncementAut::getAuthId).collect(Collectors.toList());
    }

    /**
     * Without an authVO the target fields stay null; that is the all-auth row, which the grouping
     * in queryManagerNewsDetail skips.
     */
    private NewsAnnouncementAut buildAuth(NewsAnnouncement news, Integer allAuthFlag, AuthVO authVO) {
        NewsAnnouncementAut auth = new NewsAnnouncementAut();
        auth.setNewsId(news.getId());
        auth.setNewsTypeId(news.getNewsTypeId());
        auth.setAllAuthFlag(allAuthFlag);
        auth.setTenantId(news.getTenantId());
        auth.setCreateTenantId(news.getTenantId());
        if (authVO != null) {
            auth.setAuthId(authVO.getAuthId());
            auth.setAuthBizId(authVO.getAuthBizId());
            auth.setAuthType(authVO.getAuthType());
            auth.setAuthName(authVO.getAuthName());
        }
        return auth;
    }

    private LambdaQueryWrapper<NewsAnnouncement> conditionWrapper(QueryNewsListPageReq req) {
        // Always filters on tenant and not-deleted. Time bounds are compared as the strings given.
        // Order is topped flag, topped time, then newest created.
        return new LambdaQueryWrapper<NewsAnnouncement>()
                .eq(NewsAnnouncement::getTenantId, Utils.getTenantId())
                .and(w -> w.isNull(NewsAnnouncement::getDelFlag).or().eq(NewsAnnouncement::getDelFlag, 0))
                .like(StringUtils.isNotBlank(req.getNewsTitle()), NewsAnnouncement::getNewsTitle, req.getNewsTitle())
                .eq(req.getNewsStatus() != null, NewsAnnouncement::getNewsStatus, req.getNewsStatus())
                .eq(req.getNewsSource() != null, NewsAnnouncement::getNewsSource, req.getNewsSource())
                .eq(req.getNewsChannel() != null, NewsAnnouncement::getNewsChannel, req.getNewsChannel())
                .in(CollectionUtils.isNotEmpty(req.getNewsChannelList()), NewsAnnouncement::getNewsChannel, req.getNewsChannelList())
                .in(CollectionUtils.isNotEmpty(req.getNewsTypeIdList()), NewsAnnouncement::getNewsTypeId, req.getNewsTypeIdList())
                .ge(StringUtils.isNotBlank(req.getEffectiveTimeStart()), NewsAnnouncement::getNewsEffectiveTime, req.getEffectiveTimeStart())
                .le(StringUtils.isNotBlank(req.getEffectiveTimeEnd()), NewsAnnouncement::getNewsEffectiveTime, req.getEffectiveTimeEnd())
                .ge(StringUtils.isNotBlank(req.getEndTimeStart()), NewsAnnouncement::getNewsEndTime, req.getEndTimeStart())
                .le(StringUtils.isNotBlank(req.getEndTimeEnd()), NewsAnnouncement::getNewsEndTime, req.getEndTimeEnd())
                .ge(StringUtils.isNotBlank(req.getCreateTimeStart()), NewsAnnouncement::getCreateTime, req.getCreateTimeStart())
                .le(StringUtils.isNotBlank(req.getCreateTimeEnd()), NewsAnnouncement::getCreateTime, req.getCreateTimeEnd())
                .eq(StringUtils.isNotBlank(req.getAppSourceCode()), NewsAnnouncement::getThirdAppCode, req.getAppSourceCode())
                .orderByDesc(NewsAnnouncement::getToppedFlag).orderByDesc(NewsAnnouncement::getToppedTime)
                .orderByDesc(NewsAnnouncement::getCreateTime);
    }

    private LambdaQueryWrapper<NewsAnnouncement> publishedWrapper() {
        // Computed once so every condition compares against the same instant.
        String now = now();
        // Visible means published, not deleted, effective time null or not after now, and end time
        // null, blank or not before now.
        return new LambdaQueryWrapper<NewsAnnouncement>()
                .eq(NewsAnnouncement::getTenantId, Utils.getTenantId())
                .eq(NewsAnnouncement::getNewsStatus, Constants.NewsAnnouncementStatusEnum.PUBLISHED.getFlag())
                .and(w -> w.isNull(NewsAnnouncement::getDelFlag).or().eq(NewsAnnouncement::getDelFlag, 0))
                .and(w -> w.isNull(NewsAnnouncement::getNewsEffectiveTime).or().le(NewsAnnouncement::getNewsEffectiveTime, now))
                .and(w -> w.isNull(NewsAnnouncement::getNewsEndTime).or().eq(NewsAnnouncement::getNewsEndTime, "").or().ge(NewsAnnouncement::getNewsEndTime, now));
    }

    private NewsAnnouncementVO toDetailVO(NewsAnnouncement news) {
        // The converter maps the base fields; cover and file details are added from DMC below.
        NewsAnnouncementVO vo = converter.convert(news, NewsAnnouncementVO.class);
        List<String> fileIds = new ArrayList<>();
        if (StringUtils.isNotBlank(news.getCoverImageId())) {
            fileIds.add(news.getCoverImageId());
        }
        if (StringUtils.isNotBlank(news.getFileId())) {
            fileIds.add(news.getFileId());
        }
        if (!fileIds.isEmpty()) {
            // One lookup covers the cover and attachment ids; the cover takes the first entry that
            // resolves.
            Map<String, Object> fileMap = dmcFileUtil.queryFileInfoList(fileIds);
            if (StringUtils.isNotBlank(news.getCoverImageId())) {
                vo.setCoverImageInfo(buildDetailFileInfo(news.getCoverImageId().split(","), fileMap).stream().findFirst().orElse(null));
            }
            if (StringUtils.isNotBlank(news.getFileId())) {
                vo.setFileList(buildDetailFileInfo(news.getFileId().split(","), fileMap));
            }
        }
        return vo;
    }

    private PageInfoResp<NewsAnnouncementVO> toPageResp(Page<NewsAnnouncement> page) {
        PageInfoResp<NewsAnnouncementVO> resp = new PageInfoResp<>();
        // Page number and size come from the Page object, so they show what MyBatis-Plus actually
        // used.
        resp.setPageNo((int) page.getCurrent());
        resp.setPageSize((int) page.getSize());
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords().stream().map(n -> converter.convert(n, NewsAnnouncementVO.class)).collect(Collectors.toList()));
        return resp;
    }

    private static String now() {
        // Uses the JVM's local time zone.
        return LocalDateTime.now().format(TIME_FORMAT);
    }
}
