/*
 * Spring bean that copies an entity's id, name, level, sort, parentId and description onto a
 * SaveNewsTypeReqDTO. The entity's nameTw, descriptionTw, news counts, defaultFlag and tenantId
 * are not carried over, so only these six values come from the entity.
 */
package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.dto.news.SaveNewsTypeReqDTO;

import org.springframework.stereotype.Component;

@Component
public class NewsAnnouncementTypeToSaveNewsTypeReqDTOMapperImpl implements NewsAnnouncementTypeToSaveNewsTypeReqDTOMapper {

    /**
     * Writes the six fields into the caller's DTO and returns it. A null source returns that DTO
     * unchanged, and a non-null source needs a non-null target.
     */
    @Override
    public SaveNewsTypeReqDTO convert(NewsAnnouncementType newsAnnouncementType, SaveNewsTypeReqDTO saveNewsTypeReqDTO) {
        if ( newsAnnouncementType == null ) {
            return saveNewsTypeReqDTO;
        }

        saveNewsTypeReqDTO.setId( newsAnnouncementType.getId() );
        saveNewsTypeReqDTO.setName( newsAnnouncementType.getName() );
        saveNewsTypeReqDTO.setLevel( newsAnnouncementType.getLevel() );
        saveNewsTypeReqDTO.setSort( newsAnnouncementType.getSort() );
        saveNewsTypeReqDTO.setParentId( newsAnnouncementType.getParentId() );
        saveNewsTypeReqDTO.setDescription( newsAnnouncementType.getDescription() );

        return saveNewsTypeReqDTO;
    }

    @Override
    public SaveNewsTypeReqDTO convert(NewsAnnouncementType newsAnnouncementType) {
        // A null source yields null rather than an empty DTO.
        if ( newsAnnouncementType == null ) {
            return null;
        }

        SaveNewsTypeReqDTO saveNewsTypeReqDTO = new SaveNewsTypeReqDTO();

        saveNewsTypeReqDTO.setId( newsAnnouncementType.getId() );
        saveNewsTypeReqDTO.setName( newsAnnouncementType.getName() );
        saveNewsTypeReqDTO.setLevel( newsAnnouncementType.getLevel() );
        saveNewsTypeReqDTO.setSort( newsAnnouncementType.getSort() );
        saveNewsTypeReqDTO.setParentId( newsAnnouncementType.getParentId() );
        saveNewsTypeReqDTO.setDescription( newsAnnouncementType.getDescription() );

        return saveNewsTypeReqDTO;
    }
}
