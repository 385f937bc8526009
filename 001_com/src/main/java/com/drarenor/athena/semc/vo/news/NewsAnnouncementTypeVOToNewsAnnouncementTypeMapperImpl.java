/*
 * Implements the category VO-to-entity conversion as a Spring component that copies twelve fields
 * one by one through getters and setters, either into a new entity or into one the caller
 * supplies. authNewsCount, authUnReadNewsCount, parentName, otherFlag and childrenList are not
 * copied, so child categories and those counters never reach the entity through this class.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;

import org.springframework.stereotype.Component;

@Component
public class NewsAnnouncementTypeVOToNewsAnnouncementTypeMapperImpl implements NewsAnnouncementTypeVOToNewsAnnouncementTypeMapper {

    @Override
    public NewsAnnouncementType convert(NewsAnnouncementTypeVO vo) {
        // A null VO yields null rather than an empty entity.
        if ( vo == null ) {
            return null;
        }

        NewsAnnouncementType newsAnnouncementType = new NewsAnnouncementType();

        newsAnnouncementType.setId( vo.getId() );
        newsAnnouncementType.setName( vo.getName() );
        newsAnnouncementType.setNameTw( vo.getNameTw() );
        newsAnnouncementType.setLevel( vo.getLevel() );
        newsAnnouncementType.setSort( vo.getSort() );
        newsAnnouncementType.setNewsCount( vo.getNewsCount() );
        newsAnnouncementType.setPublishedNewsCount( vo.getPublishedNewsCount() );
        newsAnnouncementType.setParentId( vo.getParentId() );
        newsAnnouncementType.setDescription( vo.getDescription() );
        newsAnnouncementType.setDescriptionTw( vo.getDescriptionTw() );
        newsAnnouncementType.setDefaultFlag( vo.getDefaultFlag() );
        newsAnnouncementType.setTenantId( vo.getTenantId() );

        return newsAnnouncementType;
    }

    @Override
    public NewsAnnouncementType convert(NewsAnnouncementTypeVO vo, NewsAnnouncementType entity) {
        // A null VO leaves the given entity untouched and returns it. A null entity with a
        // non-null VO fails with a NullPointerException at the first setter.
        if ( vo == null ) {
            return entity;
        }

        // Every copied field is written even when the VO value is null, so a VO that carries only
        // a name clears the other eleven copied fields on the entity, id included.
        entity.setId( vo.getId() );
        entity.setName( vo.getName() );
        entity.setNameTw( vo.getNameTw() );
        entity.setLevel( vo.getLevel() );
        entity.setSort( vo.getSort() );
        entity.setNewsCount( vo.getNewsCount() );
        entity.setPublishedNewsCount( vo.getPublishedNewsCount() );
        entity.setParentId( vo.getParentId() );
        entity.setDescription( vo.getDescription() );
        entity.setDescriptionTw( vo.getDescriptionTw() );
        entity.setDefaultFlag( vo.getDefaultFlag() );
        entity.setTenantId( vo.getTenantId() );

        return entity;
    }
}
