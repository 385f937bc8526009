/*
 * Spring bean that turns a NewsAnnouncementType into a NewsAnnouncementTypeVO by copying twelve
 * properties, one getter-setter pair each. Both convert overloads copy the same fields in the same
 * order: one writes into an object the caller owns, and the other builds a fresh VO.
 */
package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.vo.news.NewsAnnouncementTypeVO;

import org.springframework.stereotype.Component;

@Component
public class NewsAnnouncementTypeToNewsAnnouncementTypeVOMapperImpl implements NewsAnnouncementTypeToNewsAnnouncementTypeVOMapper {

    /**
     * Fills an existing VO in place and returns that same instance, so any VO property beyond
     * these twelve keeps its prior value. The target must be non-null whenever the source is,
     * because its setters are called directly.
     */
    @Override
    public NewsAnnouncementTypeVO convert(NewsAnnouncementType newsAnnouncementType, NewsAnnouncementTypeVO newsAnnouncementTypeVO) {
        // A null source leaves the target untouched and hands it back, so the caller always gets
        // its own object.
        if ( newsAnnouncementType == null ) {
            return newsAnnouncementTypeVO;
        }

        // Each setter overwrites the target even when the getter yields null, so an entity with a
        // null name clears the VO's name.
        newsAnnouncementTypeVO.setId( newsAnnouncementType.getId() );
        newsAnnouncementTypeVO.setName( newsAnnouncementType.getName() );
        newsAnnouncementTypeVO.setNameTw( newsAnnouncementType.getNameTw() );
        newsAnnouncementTypeVO.setLevel( newsAnnouncementType.getLevel() );
        newsAnnouncementTypeVO.setSort( newsAnnouncementType.getSort() );
        newsAnnouncementTypeVO.setNewsCount( newsAnnouncementType.getNewsCount() );
        newsAnnouncementTypeVO.setPublishedNewsCount( newsAnnouncementType.getPublishedNewsCount() );
        newsAnnouncementTypeVO.setParentId( newsAnnouncementType.getParentId() );
        newsAnnouncementTypeVO.setDescription( newsAnnouncementType.getDescription() );
        newsAnnouncementTypeVO.setDescriptionTw( newsAnnouncementType.getDescriptionTw() );
        newsAnnouncementTypeVO.setDefaultFlag( newsAnnouncementType.getDefaultFlag() );
        newsAnnouncementTypeVO.setTenantId( newsAnnouncementType.getTenantId() );

        return newsAnnouncementTypeVO;
    }

    @Override
    public NewsAnnouncementTypeVO convert(NewsAnnouncementType newsAnnouncementType) {
        // Null in gives null out, unlike the overload above, which returns its target.
        if ( newsAnnouncementType == null ) {
            return null;
        }

        // Properties not copied below keep whatever the VO's no-argument constructor set.
        NewsAnnouncementTypeVO newsAnnouncementTypeVO = new NewsAnnouncementTypeVO();

        newsAnnouncementTypeVO.setId( newsAnnouncementType.getId() );
        newsAnnouncementTypeVO.setName( newsAnnouncementType.getName() );
        newsAnnouncementTypeVO.setNameTw( newsAnnouncementType.getNameTw() );
        newsAnnouncementTypeVO.setLevel( newsAnnouncementType.getLevel() );
        newsAnnouncementTypeVO.setSort( newsAnnouncementType.getSort() );
        newsAnnouncementTypeVO.setNewsCount( newsAnnouncementType.getNewsCount() );
        newsAnnouncementTypeVO.setPublishedNewsCount( newsAnnouncementType.getPublishedNewsCount() );
        newsAnnouncementTypeVO.setParentId( newsAnnouncementType.getParentId() );
        newsAnnouncementTypeVO.setDescription( newsAnnouncementType.getDescription() );
        newsAnnouncementTypeVO.setDescriptionTw( newsAnnouncementType.getDescriptionTw() );
        newsAnnouncementTypeVO.setDefaultFlag( newsAnnouncementType.getDefaultFlag() );
        newsAnnouncementTypeVO.setTenantId( newsAnnouncementType.getTenantId() );

        return newsAnnouncementTypeVO;
    }
}
