/*
 * Records or withdraws one user's like on a news announcement under a Redis lock, then queues a
 * message whose handling recounts the announcement's likes. like() reads the user's existing like
 * row, validates the announcement, saves or deletes that row and sends a NEWS_LIKE message through
 * RabbitMessageSender; handlerLikeEvent() takes the announcement from that message and overwrites
 * its like count with a fresh row count. like() returns 0 on success, 2 when validation fails and
 * 1 for every other outcome, including lock contention and requests that change nothing.
 */
package com.drarenor.athena.semc.service.news.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.dto.news.NewLikeReqDTO;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementLike;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementLikeMapper;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.dto.NewsLikeMessageDTO;
import com.drarenor.athena.semc.mq.sender.RabbitMessageSender;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.service.cache.LockClient;
import com.drarenor.athena.semc.service.news.NewsAnnouncementLikeService;
import com.drarenor.athena.semc.service.news.NewsAnnouncementService;
import com.drarenor.athena.semc.util.FormatUtil;
import com.drarenor.athena.semc.util.InterceptorIgnoreUtil;
import com.drarenor.athena.semc.vo.news.ValidateNewsVO;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class NewsAnnouncementLikeServiceImpl extends ServiceImpl<NewsAnnouncementLikeMapper, NewsAnnouncementLike> implements NewsAnnouncementLikeService {

    private final NewsAnnouncementService newsAnnouncementService;
    private final LockClient lockClient;
    private final IamService iamService;
    private final RabbitMessageSender rabbitMessageSender;

    /**
     * 点赞
     * @param newLikeReqDTO
     * @return
     */
    @Override
    public Integer like(NewLikeReqDTO newLikeReqDTO, boolean likeFlag){
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The key combines news id, tenant, user sid and likeFlag, e.g. "newsLike:5:t1:42:true",
        // so a like and an unlike by the same user on the same news take different locks.
        String lockKey = FormatUtil.format("newsLike:{}:{}:{}:{}", newLikeReqDTO.getId(), authoredUser.getTenantId(), authoredUser.getSid(), likeFlag);
        RLock rLock = null;
        try {
            rLock = lockClient.getLock(lockKey);
            // Waits at most 1 second for the lock; once held, it is leased for 5 seconds and then
            // released automatically even if unlock is never reached.
            boolean lockResult = rLock.tryLock(1, 5, TimeUnit.SECONDS);
            if (!lockResult) {
                log.info("未获取到锁");
                return 1;
            }
            // The existing-row check makes repeated requests no-ops: liking twice, or unliking
            // with no row, returns 1 without writing or sending a message.
            NewsAnnouncementLike currentNewsLike = getCurrentNewsLike(newLikeReqDTO.getId(), authoredUser);
            boolean existNewsLike = ObjectUtils.isNotEmpty(currentNewsLike);
            if (likeFlag) {
                if (existNewsLike) {
                    log.info("已点赞");
                    return 1;
                }
            } else {
                if (!existNewsLike) {
                    log.info("没有点赞记录");
                    return 1;
                }
            }

            //校验数据
            ValidateNewsVO validateNewsVO = newsAnnouncementService.validateNews(newLikeReqDTO.getId());
            // Any validation code other than "1000" is treated as a missing announcement and
            // returns 2 before anything is written.
            if (!"1000".equals(validateNewsVO.getCode())) {
                log.warn("当前公告不存在：{}，{}", newLikeReqDTO.getId(), validateNewsVO.getCode());
                return 2;
            }

            boolean resultFlag;
            if (likeFlag) {
                // The announcement returned by validation supplies the news id and third-party
                // identifiers copied onto the like row.
                NewsAnnouncement newsAnnouncement = validateNewsVO.getNewsAnnouncement();
                NewsAnnouncementLike newsAnnouncementLike = new NewsAnnouncementLike();
                newsAnnouncementLike.setNewsId(newsAnnouncement.getId());
                newsAnnouncementLike.setThirdNewsId(newsAnnouncement.getThirdNewsId());
                newsAnnouncementLike.setThirdAppId(newsAnnouncement.getThirdAppId());
                newsAnnouncementLike.setThirdAppCode(newsAnnouncement.getThirdAppCode());
                newsAnnouncementLike.setCreateUserId(authoredUser.getUserId());
                newsAnnouncementLike.setCreateUserSid(authoredUser.getSid());
                newsAnnouncementLike.setCreateUserName(authoredUser.getUserName());
                // Defaults to an empty string; it is replaced only for outside-information news
                // that has a third news id and a non-blank mapped id from IAM.
                newsAnnouncementLike.setThirdUserId("");
                // 如果是外部信息
                if(ObjectUtils.isNotEmpty(newsAnnouncement.getThirdNewsId()) &&
                        Constants.ThirdNewsAnnouncementEnum.OUTSIDER_INFORMATION.getType().equals(newsAnnouncement.getNewsSource())){
                    String verifyUserId = iamService.queryMappingEmpId(newsAnnouncement.getThirdAppCode());
                    if(StringUtils.isNotBlank(verifyUserId)){
                        newsAnnouncementLike.setThirdUserId(verifyUserId);
                    }
                }
                newsAnnouncementLike.setTenantId(authoredUser.getTenantId());
                newsAnnouncementLike.setCreateTime(new Date());
                newsAnnouncementLike.setModifyUserId(authoredUser.getUserId());
                newsAnnouncementLike.setModifyTime(new Date());
                resultFlag = save(newsAnnouncementLike);
            } else {
                // Deletes by the id of the row found earlier under the same lock.
                resultFlag = InterceptorIgnoreUtil.handler(() -> removeById(currentNewsLike.getId()));
            }
            // A failed save or delete returns 1 and sends no message, so the stored like count is
            // left unchanged.
            if (!resultFlag) {
                log.warn("点赞或取消失败");
                return 1;
            }
            // Each call gets a new random UUID as message id; the payload carries the flag, the
            // user and the announcement, and delivery may be retried up to 3 times.
            MQMessageDTO messageDTO = new MQMessageDTO();
            messageDTO.setMessageId(IdUtil.randomUUID());
            NewsLikeMessageDTO newsLikeMessageDTO = new NewsLikeMessageDTO();
            newsLikeMessageDTO.setLikeFlag(likeFlag);
            newsLikeMessageDTO.setAuthoredUser(authoredUser);
            newsLikeMessageDTO.setNewsAnnouncement(validateNewsVO.getNewsAnnouncement());
            messageDTO.setMessage(JSON.toJSONString(newsLikeMessageDTO));
            messageDTO.setMessageType(MQMessageTypeEnum.NEWS_LIKE.getCode());
            messageDTO.setRetryMaxCount(3);
            rabbitMessageSender.sendWorkCommonMsg(messageDTO);
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("点赞或取消异常：{}", e.getMessage());
            return 1;
        } finally {
            // Runs on every return path, including the not-acquired case and the case where
            // getLock threw and rLock is still null.
            lockClient.unlock(rLock);
        }
    }

    /**
     * 点赞事件
     *
     * @param newsLikeMessageDTO
     */
    @Override
    public void handlerLikeEvent(NewsLikeMessageDTO newsLikeMessageDTO) {
        NewsAnnouncement newsAnnouncement = newsLikeMessageDTO.getNewsAnnouncement();
        // Recounts from the like table instead of adding or subtracting one, so duplicate or
        // reordered messages still end at the current row count.
        updateLikeCount(newsAnnouncement.getId());
    }

    /**
     * 查询当前公告点赞记录
     * @param newsId
     * @param authoredUser
     * @return
     */
    private NewsAnnouncementLike getCurrentNewsLike(Long newsId, AuthoredUser authoredUser){
        LambdaQueryWrapper<NewsAnnouncementLike> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NewsAnnouncementLike::getNewsId, newsId);
        queryWrapper.eq(NewsAnnouncementLike::getCreateUserSid, Long.valueOf(authoredUser.getSid()));
        queryWrapper.eq(NewsAnnouncementLike::getTenantId, authoredUser.getTenantId());
        // MyBatis-Plus getOne(wrapper) throws when more than one row matches, so duplicate like
        // rows for the same news, sid and tenant make this lookup fail.
        return InterceptorIgnoreUtil.handler(() -> getOne(queryWrapper));
    }

    /**
     * 更新点赞数
     * @param newsId
     */
    private void updateLikeCount(Long newsId){
        LambdaQueryWrapper<NewsAnnouncementLike> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NewsAnnouncementLike::getNewsId, newsId);
        // A null count skips the update; otherwise the announcement's likeCount is set to the
        // absolute count, e.g. 3 rows give likeCount 3.
        Long size = InterceptorIgnoreUtil.handler(() -> count(queryWrapper));
        if (ObjectUtils.isNotEmpty(size) && size > -1) {
            InterceptorIgnoreUtil.handler(() -> {
                newsAnnouncementService.update(new LambdaUpdateWrapper<NewsAnnouncement>().eq(NewsAnnouncement::getId, newsId)
                        .set(NewsAnnouncement::getLikeCount, size));
            });
        }
    }
}
