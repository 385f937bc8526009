/*
 * Copies a news-type save request into a NewsAnnouncementType property by property. One convert
 * builds a new entity, and the other writes into a supplied entity and returns it.
 */
package com.drarenor.athena.semc.dto.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so the mapper interface can be injected.
 */
@Component
public class SaveNewsTypeReqDTOToNewsAnnouncementTypeMapperImpl implements SaveNewsTypeReqDTOToNewsAnnouncementTypeMapper {

    @Override
    public NewsAnnouncementType convert(SaveNewsTypeReqDTO saveNewsTypeReqDTO) {
        // A null request yields null rather than an empty entity.
        if ( saveNewsTypeReqDTO == null ) {
            return null;
        }

        NewsAnnouncementType newsAnnouncementType = new NewsAnnouncementType();

        // Only these six properties are copied, and any other entity property keeps whatever the
        // new instance holds.
        newsAnnouncementType.setId( saveNewsTypeReqDTO.getId() );
        newsAnnouncementType.setName( saveNewsTypeReqDTO.getName() );
        newsAnnouncementType.setLevel( saveNewsTypeReqDTO.getLevel() );
        newsAnnouncementType.setSort( saveNewsTypeReqDTO.getSort() );
        newsAnnouncementType.setParentId( saveNewsTypeReqDTO.getParentId() );
        newsAnnouncementType.setDescription( saveNewsTypeReqDTO.getDescription() );

        return newsAnnouncementType;
    }

    @Override
    public NewsAnnouncementType convert(SaveNewsTypeReqDTO saveNewsTypeReqDTO, NewsAnnouncementType newsAnnouncementType) {
        // With a null request the target is returned unchanged, while a null target with a
        // non-null request throws NullPointerException at the first setter.
        if ( saveNewsTypeReqDTO == null ) {
            return newsAnnouncementType;
        }

        // Each copied property overwrites the target even with null, so a request lacking, say,
        // description clears it on the entity.
        newsAnnouncementType.setId( saveNewsTypeReqDTO.getId() );
        newsAnnouncementType.setName( saveNewsTypeReqDTO.getName() );
        newsAnnouncementType.setLevel( saveNewsTypeReqDTO.getLevel() );
        newsAnnouncementType.setSort( saveNewsTypeReqDTO.getSort() );
        newsAnnouncementType.setParentId( saveNewsTypeReqDTO.getParentId() );
        newsAnnouncementType.setDescription( saveNewsTypeReqDTO.getDescription() );

        return newsAnnouncementType;
    }
}
