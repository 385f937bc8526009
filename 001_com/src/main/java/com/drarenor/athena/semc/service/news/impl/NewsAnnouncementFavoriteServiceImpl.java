/*
 * Records and removes a user's favorites on news announcements, lists them a page at a time, and
 * keeps each announcement's favorite count in step with the favorite rows. favoriteNews and
 * cancelFavoriteNews each take a Redisson lock built from the target news, tenant and sid, write
 * or delete favorite rows, then publish a work message through RabbitMessageSender.
 * handlerFavoriteNews and handlerCancelFavoriteNews consume those messages and recount the rows
 * for each news id, writing the total onto the announcement. myFavoriteNewsList reads the caller's
 * favorites newest first, joins announcement state from one batch validateNews call, then fills
 * cover images and read counts with two more batch lookups.
 */
package com.drarenor.athena.semc.service.news.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.dto.news.MyNewsFavoritePageReq;
import com.drarenor.athena.semc.dto.news.NewsCommonIdListReq;
import com.drarenor.athena.semc.dto.news.NewsCommonIdReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementFavorite;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementFavoriteMapper;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.dto.NewsCancelFavoriteMessageDTO;
import com.drarenor.athena.semc.mq.dto.NewsFavoriteMessageDTO;
import com.drarenor.athena.semc.mq.sender.RabbitMessageSender;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.service.cache.LockClient;
import com.drarenor.athena.semc.service.news.NewsAnnouncementFavoriteService;
import com.drarenor.athena.semc.service.news.NewsAnnouncementReadService;
import com.drarenor.athena.semc.service.news.NewsAnnouncementService;
import com.drarenor.athena.semc.util.DmcFileUtil;
import com.drarenor.athena.semc.util.FormatUtil;
import com.drarenor.athena.semc.util.InterceptorIgnoreUtil;
import com.drarenor.athena.semc.vo.file.FileInfoVO;
import com.drarenor.athena.semc.vo.news.MyNewsAnnouncementFavoriteVO;
import com.drarenor.athena.semc.vo.news.ValidateNewsVO;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.springframework.stereotype.Service;

/**
 * Favorite and cancel results are integer codes rather than exceptions, so callers must branch on
 * the number returned; the meaning of each code differs between the two methods.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class NewsAnnouncementFavoriteServiceImpl extends ServiceImpl<NewsAnnouncementFavoriteMapper, NewsAnnouncementFavorite> implements NewsAnnouncementFavoriteService {

    /**
     * Used for news validation, cover file info building and the favorite count update on the
     * announcement table.
     */
    private final NewsAnnouncementService newsAnnouncementService;

    private final LockClient lockClient;

    /**
     * Looked up only for outside-source announcements, to fill the third-party user id on a new
     * favorite.
     */
    private final IamService iamService;

    private final RabbitMessageSender rabbitMessageSender;

    /**
     * Supplies the web URL prefixed onto an announcement's default image icon path.
     */
    private final EnvProperties envProperties;

    private final DmcFileUtil dmcFileUtil;

    /**
     * Fallback source of read counts for announcements whose stored read count is null or zero.
     */
    private final NewsAnnouncementReadService newsAnnouncementReadService;

    @Override
    public Integer favoriteNews(NewsCommonIdReq newsCommonIdReq) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The key holds the news id, tenant and sid, so only repeat requests by the same user for
        // the same news contend; different users or different news never block each other.
        String lockKey = FormatUtil.format("newsFavorite:{}:{}:{}",newsCommonIdReq.getId(),authoredUser.getTenantId(), authoredUser.getSid() );
        RLock rLock = null;
        try {
             rLock = lockClient.getLock(lockKey);
            // Waits at most 1 second for the lock and leases it for 5 seconds, so a holder that
            // never unlocks still frees the key; a busy lock is reported as 1, the same code as
            // already favorited.
            boolean lockResult = rLock.tryLock(1, 5, TimeUnit.SECONDS);
            if(!lockResult) {
                log.info("未获取到锁");
                return 1;
            }
            //校验是否已经收藏
            NewsAnnouncementFavorite currentNewsFavorite = getCurrentNewsFavorite(newsCommonIdReq.getId(), authoredUser);
            boolean existNewsFavorite = (currentNewsFavorite != null);
            if(existNewsFavorite) {
                log.info("已收藏");
                return 1;
            }
            // 校验公告是否存在
            ValidateNewsVO validateNewsVO = newsAnnouncementService.validateNews(newsCommonIdReq.getId());
            // Only validation code "1000" counts as a usable announcement; any other code returns
            // 2 before anything is written.
            if(!"1000".equals(validateNewsVO.getCode())) {
                log.warn("当前公告不存在：{}，{}", newsCommonIdReq.getId(), validateNewsVO.getCode());
                return 2;
            }
            NewsAnnouncement newsAnnouncement = validateNewsVO.getNewsAnnouncement();
            NewsAnnouncementFavorite newsAnnouncementFavorite = new NewsAnnouncementFavorite();
            newsAnnouncementFavorite.setNewsId(newsAnnouncement.getId());
            newsAnnouncementFavorite.setThirdNewsId(newsAnnouncement.getThirdNewsId());
            newsAnnouncementFavorite.setThirdAppId(newsAnnouncement.getThirdAppId());
            newsAnnouncementFavorite.setThirdAppCode(newsAnnouncement.getThirdAppCode());
            newsAnnouncementFavorite.setCreateUserId(authoredUser.getUserId());
            newsAnnouncementFavorite.setCreateUserSid(authoredUser.getSid());
            newsAnnouncementFavorite.setCreateUserName(authoredUser.getUserName());
            // Stays empty unless the outside-source branch below finds a non-blank mapped id.
            newsAnnouncementFavorite.setThirdUserId("");
            // 外部消息需要查询用户映射
            if(ObjectUtils.isNotEmpty(newsAnnouncement.getThirdNewsId()) && Constants.ThirdNewsAnnouncementEnum.OUTSIDER_INFORMATION.getType().equals(newsAnnouncement.getNewsSource())) {
                // 用户映射表查询 集团为third_app_code 通过userId 查询 emp_id
                String verifyUserId = iamService.queryMappingEmpId(newsAnnouncement.getThirdAppCode());
                if(StringUtils.isNotBlank(verifyUserId)) {
                    newsAnnouncementFavorite.setThirdUserId(verifyUserId);
                }
            }
            newsAnnouncementFavorite.setTenantId(authoredUser.getTenantId());
            newsAnnouncementFavorite.setCreateTime(new Date());
            newsAnnouncementFavorite.setModifyUserId(authoredUser.getUserId());
            newsAnnouncementFavorite.setModifyTime(new Date());
            // When the insert reports false, 3 is returned and no message is sent, so the count is
            // not recounted.
            boolean resultFlag = save(newsAnnouncementFavorite);
            if(!resultFlag) {
                log.warn("收藏失败");
                return 3;
            }

            // The message carries only the news id; the consumer recounts rows instead of adding
            // one, so a retried or duplicated delivery (up to 3 retries) still leaves the correct
            // count.
            MQMessageDTO messageDTO = new MQMessageDTO();
            messageDTO.setMessageId(IdUtil.randomUUID());
            NewsFavoriteMessageDTO newsFavoriteMessageDTO = new NewsFavoriteMessageDTO();
            newsFavoriteMessageDTO.setNewsId(newsAnnouncement.getId());
            messageDTO.setMessage(JSON.toJSONString(newsFavoriteMessageDTO));
            messageDTO.setMessageType(MQMessageTypeEnum.NEWS_FAVORITE.getCode());
            messageDTO.setRetryMaxCount(3);
            rabbitMessageSender.sendWorkCommonMsg(messageDTO);
            return 0;
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by tryLock's InterruptedException so code
            // further up the thread can still see it.
            Thread.currentThread().interrupt();
            log.warn("收藏异常：{}", e.getMessage());
            return 3;
        }finally {
            // Runs on every return path, including the early returns for a busy lock and an
            // existing favorite.
            lockClient.unlock(rLock);
        }
    }

    /**
     * Matches on news id and sid only; the sid string is parsed with Long.valueOf, so a
     * non-numeric sid throws NumberFormatException.
     */
    private NewsAnnouncementFavorite getCurrentNewsFavorite(Long newsId,AuthoredUser authoredUser) {
        LambdaQueryWrapper<NewsAnnouncementFavorite> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NewsAnnouncementFavorite::getNewsId, newsId);
        queryWrapper.eq(NewsAnnouncementFavorite::getCreateUserSid,Long.valueOf(authoredUser.getSid()));
        return this.getOne(queryWrapper);
    }

    @Override
    public Integer cancelFavoriteNews(NewsCommonIdListReq newsCommonIdListReq) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // An empty id list throws IndexOutOfBoundsException here, before any lock is taken.
        String idsMd5 = newsCommonIdListReq.getIdList().get(0).toString();
        if(newsCommonIdListReq.getIdList().size() > 1) {
            //集合排序
            Collections.sort(newsCommonIdListReq.getIdList());
            // Sorting before hashing makes the same set give the same key in any order, for
            // example [5,3] and [3,5] both become "3,5" before MD5; the sort also reorders the
            // request's own list, which is later sent in the message.
            idsMd5 = DigestUtil.md5Hex(StringUtils.join(newsCommonIdListReq.getIdList(), ","));
        }
        String lockKey = FormatUtil.format("cancelFavoriteNews:{}:{}:{}", idsMd5,authoredUser.getTenantId(), authoredUser.getSid() );
        RLock rLock = null;
        try {
             rLock = lockClient.getLock(lockKey);
            boolean lockResult = rLock.tryLock(1, 5, TimeUnit.SECONDS);
            if(!lockResult) {
                log.info("未获取到锁");
                return 1;
            }
            LambdaQueryWrapper<NewsAnnouncementFavorite> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.in(NewsAnnouncementFavorite::getNewsId, newsCommonIdListReq.getIdList());
            queryWrapper.eq(NewsAnnouncementFavorite::getCreateUserSid,Long.valueOf(authoredUser.getSid()));
            // Returns false when nothing matched, such as ids already cancelled, and then no
            // recount message is sent.
            boolean removeFlag = this.remove(queryWrapper);
            if(!removeFlag) {
                log.info("删除收藏记录失败");
                return 1;
            }
            MQMessageDTO messageDTO = new MQMessageDTO();
            messageDTO.setMessageId(IdUtil.randomUUID());
            NewsCancelFavoriteMessageDTO newsCancelFavoriteMessageDTO = new NewsCancelFavoriteMessageDTO();
            // Sends the full requested list, including ids that had no row, so each is recounted
            // by the consumer.
            newsCancelFavoriteMessageDTO.setNewsIdList(newsCommonIdListReq.getIdList());
            messageDTO.setMessage(JSON.toJSONString(newsCancelFavoriteMessageDTO));
            messageDTO.setMessageType(MQMessageTypeEnum.NEWS_CANCEL_FAVORITE.getCode());
            messageDTO.setRetryMaxCount(3);
            rabbitMessageSender.sendWorkCommonMsg(messageDTO);

            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("取消收藏异常：{}", e.getMessage());
            return 2;
        }finally {
            lockClient.unlock(rLock);
        }
    }

    @Override
    public PageInfoResp<MyNewsAnnouncementFavoriteVO> myFavoriteNewsList(MyNewsFavoritePageReq myNewsFavoritePageReq) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        LambdaQueryWrapper<NewsAnnouncementFavorite> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NewsAnnouncementFavorite::getCreateUserSid,Long.valueOf(authoredUser.getSid()));
        queryWrapper.orderByDesc(NewsAnnouncementFavorite::getId);
        queryWrapper.select(NewsAnnouncementFavorite::getId, NewsAnnouncementFavorite::getNewsId,
        NewsAnnouncementFavorite::getCreateTime);
        PageInfoResp<MyNewsAnnouncementFavoriteVO> pageInfoResp = new PageInfoResp<>();
        pageInfoResp.setPageSize(myNewsFavoritePageReq.getPageSize());
        pageInfoResp.setPageNo(myNewsFavoritePageReq.getPageNum());
        Page<NewsAnnouncementFavorite> page = this.page(new Page<>(myNewsFavoritePageReq.getPageNum(),myNewsFavoritePageReq.getPageSize()), queryWrapper);
        // An empty page returns with only page number and size set, leaving the list and totals
        // unset.
        if(page == null || ObjectUtils.isEmpty(page.getRecords())) {
            return pageInfoResp;
        }
        List<NewsAnnouncementFavorite> newsFavoriteList = page.getRecords();

        List<String> coverImageIdList = Lists.newArrayList();
        List<MyNewsAnnouncementFavoriteVO> resultList = Lists.newArrayList();

        // 统计0初始化阅读量
        List<Long> zeroNewsIdReadList = Lists.newArrayList();
        // 查询公告状态
        Map<Long, ValidateNewsVO> validateNewsMap = newsAnnouncementService.validateNews(newsFavoriteList.stream().map(NewsAnnouncementFavorite::getNewsId).collect(Collectors.toList()));
        for(NewsAnnouncementFavorite newsFavorite : newsFavoriteList) {
            // 当前公告的数据库的状态码
            ValidateNewsVO validateNewsVO = validateNewsMap.get(newsFavorite.getNewsId());
            MyNewsAnnouncementFavoriteVO myNewsAnnouncementFavoriteVO = new MyNewsAnnouncementFavoriteVO();
            myNewsAnnouncementFavoriteVO.setId(newsFavorite.getId());
            myNewsAnnouncementFavoriteVO.setFavoriteTime(DateUtil.formatDateTime(newsFavorite.getCreateTime()));
            // The status code is set even when no announcement comes back, so a favorite of a
            // removed item still appears with its code.
            myNewsAnnouncementFavoriteVO.setNewsStatusCode(validateNewsVO.getCode());
            myNewsAnnouncementFavoriteVO.setNewsId(newsFavorite.getNewsId());
            NewsAnnouncement newsAnnouncement = validateNewsVO.getNewsAnnouncement();
            if(newsAnnouncement != null) {
                myNewsAnnouncementFavoriteVO.setNewsTitle(newsAnnouncement.getNewsTitle());
                myNewsAnnouncementFavoriteVO.setSummary(newsAnnouncement.getSummary());
                myNewsAnnouncementFavoriteVO.setNewsEffectiveTime(newsAnnouncement.getNewsEffectiveTime());
                myNewsAnnouncementFavoriteVO.setLikeCount(newsAnnouncement.getLikeCount());
                myNewsAnnouncementFavoriteVO.setReadCount(newsAnnouncement.getReadCount());
                // Zero or missing read counts are gathered so one batch query can replace them
                // after the loop.
                if(newsAnnouncement.getReadCount() == null || newsAnnouncement.getReadCount() == 0) {
                    zeroNewsIdReadList.add(newsFavorite.getNewsId());
                }
                if(StringUtils.isNotBlank(newsAnnouncement.getDefaultImageIcon())) {
                    myNewsAnnouncementFavoriteVO.setDefaultImageIcon(envProperties.getSemcWebUrl()+ newsAnnouncement.getDefaultImageIcon());
                }
                // 封面图
                coverImageIdList.add(newsAnnouncement.getCoverImageId());
                myNewsAnnouncementFavoriteVO.setCoverImageId(newsAnnouncement.getCoverImageId());
            }
            resultList.add(myNewsAnnouncementFavoriteVO);
        }
        // 查询封面的文件信息
        Map<String, Object> coverImageFileIdMap = dmcFileUtil.queryFileInfoList(coverImageIdList);
        // 查询阅读量
        Map<Long, Long> readCountMap = newsAnnouncementReadService.queryReadCount(zeroNewsIdReadList);
        for(MyNewsAnnouncementFavoriteVO x : resultList) {
            // Cover info is filled only when the item has an id and the lookup returned entries;
            // otherwise the raw id stays in coverImageId.
            if(StringUtils.isNotBlank(x.getCoverImageId()) && MapUtils.isNotEmpty(coverImageFileIdMap)) {
                // A comma-separated cover id is split and only the first built file entry is kept;
                // the id field is then cleared so the client reads the file info instead.
                List<FileInfoVO> fileList = newsAnnouncementService.buildDetailFileInfo(x.getCoverImageId().split(","),coverImageFileIdMap);
                x.setCoverImageInfo(fileList.get(0));
                x.setCoverImageId("");
            }
            if(x.getReadCount() == null || x.getReadCount() == 0) {
                // News absent from the read service result gets 0; the Long is narrowed to int
                // with intValue.
                Long readCount = readCountMap.getOrDefault(x.getNewsId(),0L);
                x.setReadCount(readCount.intValue());
            }
        }
        pageInfoResp.setList(resultList);
        // The long total and page count are cast to int for the response.
        pageInfoResp.setTotalRecords((int)page.getTotal());
        pageInfoResp.setTotalPages((int)page.getPages());
        return pageInfoResp;
    }

    @Override
    public void handlerFavoriteNews(NewsFavoriteMessageDTO newsFavoriteMessageDTO) {
        // Recounts instead of incrementing, so repeated messages for the same news give the same
        // result.
        updateFavoriteCount(newsFavoriteMessageDTO.getNewsId());
    }

    @Override
    public void handlerCancelFavoriteNews(NewsCancelFavoriteMessageDTO newsCancelFavoriteMessageDTO) {
        // Each id in the list is recounted with its own count and update.
        newsCancelFavoriteMessageDTO.getNewsIdList().forEach(this::updateFavoriteCount);
    }

    /**
     * Counts favorite rows for the news across all users and writes that number to the
     * announcement's favorite count, both steps wrapped in InterceptorIgnoreUtil.handler.
     */
    private void updateFavoriteCount(Long newsId) {
        LambdaQueryWrapper<NewsAnnouncementFavorite> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NewsAnnouncementFavorite::getNewsId, newsId);
        Long size = InterceptorIgnoreUtil.handler(() -> count(queryWrapper));
        // The test admits zero, so removing the last favorite writes 0; for example, three
        // remaining rows set favoriteCount to 3, while a null count skips the update.
        if(size != null && size > -1) {
            InterceptorIgnoreUtil.handler(() -> {
                LambdaUpdateWrapper<NewsAnnouncement> newsAnnouncementUpdateWrapper = new LambdaUpdateWrapper<>();
                newsAnnouncementUpdateWrapper.eq(NewsAnnouncement::getId, newsId);
                newsAnnouncementUpdateWrapper.set(NewsAnnouncement::getFavoriteCount, size);
                newsAnnouncementService.update(newsAnnouncementUpdateWrapper);
            }
            );
        }
    }

}
