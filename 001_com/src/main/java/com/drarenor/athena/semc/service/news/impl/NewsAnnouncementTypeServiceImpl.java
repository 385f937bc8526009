/*
 * Maintains a two-level hierarchy of announcement types and keeps per-type announcement counts
 * current. saveNewsType derives a type's level from its parent id and inserts or updates it, and
 * queryNewsTypeListByParentId lists child types for the caller's tenant. delNewsType removes a
 * type, and for a first-level type also its children; for each removed type it updates the
 * announcement and announcement-auth rows that reference it and deletes its permission rows, all
 * in one transaction. saveNewsCount reacts to NewsChangeEvent by recomputing total and published
 * counts for each affected type from the announcement table.
 */
package com.drarenor.athena.semc.service.news.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.NewsTypeConstants;
import com.drarenor.athena.semc.common.enums.DataChangeTypeEnum;
import com.drarenor.athena.semc.dto.news.SaveNewsTypeReqDTO;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementTypeAuth;
import com.drarenor.athena.semc.event.NewsChangeEvent;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementAuthMapper;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementMapper;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementTypeAuthMapper;
import com.drarenor.athena.semc.mapper.news.NewsAnnouncementTypeMapper;
import com.drarenor.athena.semc.service.news.NewsAnnouncementTypeService;
import com.drarenor.athena.semc.util.InterceptorIgnoreUtil;

import io.github.linpeilie.Converter;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NewsAnnouncementTypeServiceImpl extends ServiceImpl<NewsAnnouncementTypeMapper, NewsAnnouncementType>
        implements NewsAnnouncementTypeService {


    @Resource
    private NewsAnnouncementTypeMapper newsAnnouncementTypeMapper;
    @Resource
    private NewsAnnouncementMapper newsAnnouncementMapper;
    @Resource
    private NewsAnnouncementAuthMapper newsAnnouncementAuthMapper;
    @Resource
    private NewsAnnouncementTypeAuthMapper newsAnnouncementTypeAuthMapper;
    @Resource
    private Converter converter;

    /**
     * 查询一级公告类型下的新闻类型
     *
     * @param id 一级公告类型ID
     * @return 新闻类型列表
     */
    @Override
    public List<NewsAnnouncementType> queryNewsTypeListByParentId(Long id){
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The tenant id comes from the request's auth context and is passed to the mapper
        // explicitly.
        return newsAnnouncementTypeMapper.queryNewsTypeListByParentId(authoredUser.getTenantId(), id);
    }


    /**
     * 根据ID判断公告类型存不存在
     *
     * @param id
     * @return
     */
    @Override
    public boolean existByTypeId(Long id) {
        // Existence is decided by a primary-key lookup; any non-null row counts as present.
        return InterceptorIgnoreUtil.handler(() -> {
            NewsAnnouncementType type = getById(id);
            return type != null;
        });
    }

    /**
     * 删除新闻类型，并更新公告以及公告授权的类型ID，并且删除类型权限
     *
     * @param newsAnnouncementType 新闻类型
     */
    @Override
    @Transactional
    public void delNewsType(NewsAnnouncementType newsAnnouncementType) {
        // The type's own row is deleted first; its dependents are cleaned up below inside the same
        // transaction, so a runtime exception rolls all of it back.
        newsAnnouncementTypeMapper.deleteById(newsAnnouncementType.getId());

        // 如果是一级分类，请将该分类下的二级分类也删除
        if (NewsTypeConstants.NEWS_TYPE_FIRST_LEVEL_PARENT_ID.equals(newsAnnouncementType.getParentId())) {
            LambdaQueryWrapper<NewsAnnouncementType> wrapper = new LambdaQueryWrapper<>();
            wrapper.eq(NewsAnnouncementType::getParentId, newsAnnouncementType.getId());
            // Children are selected before the delete so their ids are still available for the
            // cleanup loop.
            List<NewsAnnouncementType> childTypeList = newsAnnouncementTypeMapper.selectList(wrapper);
            newsAnnouncementTypeMapper.delete(wrapper);
            for (NewsAnnouncementType childType : childTypeList) {
                // Announcements and announcement-auth rows that reference the child type are
                // updated with the current tenant id passed explicitly, and the child's permission
                // rows are then deleted.
                newsAnnouncementMapper.updateNewsTypeById(childType.getId(), AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
                newsAnnouncementAuthMapper.updateNewsTypeById(childType.getId(), AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
                LambdaQueryWrapper<NewsAnnouncementTypeAuth> childAuthWrapper = new LambdaQueryWrapper<>();
                childAuthWrapper.eq(NewsAnnouncementTypeAuth::getNewsTypeId, childType.getId());
                newsAnnouncementTypeAuthMapper.delete(childAuthWrapper);
            }
        }

        //logicDelete 逻辑删除的时候，不进行租户过滤，而是手动处理
        newsAnnouncementMapper.updateNewsTypeById(newsAnnouncementType.getId(), AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
        newsAnnouncementAuthMapper.updateNewsTypeById(newsAnnouncementType.getId(), AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());

        LambdaQueryWrapper<NewsAnnouncementTypeAuth> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(NewsAnnouncementTypeAuth::getNewsTypeId, newsAnnouncementType.getId());
        // Removes the permission rows for the deleted type id; permissions of deleted child
        // types are removed above.
        newsAnnouncementTypeAuthMapper.delete(wrapper);
    }

    /**
     * 新增或修改公告类型
     *
     * @param saveNewsTypeReqDTO 保存公告类型请求
     * @return
     */
    @Override
    public Boolean saveNewsType(SaveNewsTypeReqDTO saveNewsTypeReqDTO) {
        NewsAnnouncementType newsAnnouncementType = converter.convert(saveNewsTypeReqDTO, NewsAnnouncementType.class);
        // A parent id equal to the first-level constant marks the type as first level; any other
        // parent id, including null, makes it second level.
        newsAnnouncementType.setLevel(NewsTypeConstants.NEWS_TYPE_FIRST_LEVEL_PARENT_ID.equals(saveNewsTypeReqDTO.getParentId()) ? NewsTypeConstants.NEWS_TYPE_FIRST_LEVEL : NewsTypeConstants.NEWS_TYPE_SECOND_LEVEL);

        //调用saveOrUpdate方法，通过id去匹配数据库
        return this.saveOrUpdate(newsAnnouncementType);
    }

    /**
     * 根据事件更新公告类型下的公告数量
     *
     * @param event, 需要构造数据如下：
     * 事件消息内容 {
     *         dataChangeType: 变化状态(add/edit/delete)
     *         currentNewsTypeId: 新增或修改后的公告类型ID
     *         oldNewsTypeIdList: 修改前或删除的公告类型ID列表
     *     }
     */
    @Override
    public void saveNewsCount(NewsChangeEvent event) {
        if(DataChangeTypeEnum.ADD.equals(event.getEventDTO().getDataChangeType()) || DataChangeTypeEnum.EDIT.equals(event.getEventDTO().getDataChangeType()) ) {
            // For add and edit the first element of oldNewsTypeIdList is read, so the list must
            // have at least one element, though that element may be null.
            Long oldNewsTypeId = event.getEventDTO().getOldNewsTypeIdList().get(0);
            Long currentNewsTypeId = event.getEventDTO().getCurrentNewsTypeId();

            //修改当前公告类型的公告数量
            updateNewsTypeCount(currentNewsTypeId);
            // Example: an edit moving an announcement from type 7 to type 9 recounts 9 and then 7;
            // if both ids are equal, or the old id is null, only one recount happens.
            if(ObjectUtils.isNotEmpty(oldNewsTypeId) && !oldNewsTypeId.equals(currentNewsTypeId)){
                updateNewsTypeCount(oldNewsTypeId);
            }
        }

        if(DataChangeTypeEnum.DELETE.equals(event.getEventDTO().getDataChangeType())){
            List<Long> delNewsTypeIdList = event.getEventDTO().getOldNewsTypeIdList();
            // For delete, every listed type id is recounted.
            delNewsTypeIdList.forEach(this::updateNewsTypeCount);
        }
    }

    /**
     * 修改公告类型数量
     *
     * @param newsTypeId
     */
    private void updateNewsTypeCount(Long newsTypeId){
        InterceptorIgnoreUtil.handler(()->{
            LambdaQueryWrapper<NewsAnnouncement> condition = new LambdaQueryWrapper<>();
            condition.eq(NewsAnnouncement::getNewsTypeId,newsTypeId);
            // Only id and status are selected, since nothing else is needed to count.
            condition.select(NewsAnnouncement::getId,NewsAnnouncement::getNewsStatus);

            List<NewsAnnouncement> newsAnnouncementList = newsAnnouncementMapper.selectList(condition);
            Integer totalCount = newsAnnouncementList.size();
            // Published announcements are counted in memory by status flag, e.g. 5 rows with 3
            // published give newsCount 5 and publishedNewsCount 3; a type with no announcements
            // gets 0 and 0.
            Long publishedCount = newsAnnouncementList.stream().filter(x -> Constants.NewsAnnouncementStatusEnum.PUBLISHED.getFlag().equals(x.getNewsStatus())).count();
            // 创建一个LambdaUpdateWrapper对象，并指定更新条件
            LambdaUpdateWrapper<NewsAnnouncementType> updateWrapper = new LambdaUpdateWrapper<>();
            // Both counts are overwritten rather than incremented, so handling the same event
            // twice leaves the same values.
            updateWrapper.set(NewsAnnouncementType::getNewsCount, totalCount).set(NewsAnnouncementType::getPublishedNewsCount, publishedCount);
            updateWrapper.eq(NewsAnnouncementType::getId,newsTypeId);
            update(updateWrapper);
        });
    }
}
