/*
 * Copies the fields of a LabelSystemCustomSaveReq onto a TemplateSystemCustom, either into a new
 * object or into one the caller supplies. Both methods copy the same eleven properties, from
 * modifyTime through remark, and as a Spring component the class can be injected wherever the
 * mapper interface is needed.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomSaveReqToTemplateSystemCustomMapperImpl implements LabelSystemCustomSaveReqToTemplateSystemCustomMapper {

    @Override
    public TemplateSystemCustom convert(LabelSystemCustomSaveReq source) {
        // A null request gives null rather than an empty entity.
        if ( source == null ) {
            return null;
        }

        // Properties of TemplateSystemCustom that are not set below keep the defaults of a new
        // object.
        TemplateSystemCustom templateSystemCustom = new TemplateSystemCustom();

        templateSystemCustom.setModifyTime( source.getModifyTime() );
        templateSystemCustom.setModifyUserId( source.getModifyUserId() );
        templateSystemCustom.setId( source.getId() );
        templateSystemCustom.setNameZh( source.getNameZh() );
        templateSystemCustom.setNameUs( source.getNameUs() );
        templateSystemCustom.setIcon( source.getIcon() );
        templateSystemCustom.setClassicsIcon( source.getClassicsIcon() );
        templateSystemCustom.setDataCategory( source.getDataCategory() );
        templateSystemCustom.setShowType( source.getShowType() );
        templateSystemCustom.setValidStatus( source.getValidStatus() );
        templateSystemCustom.setRemark( source.getRemark() );

        return templateSystemCustom;
    }

    /**
     * Update-in-place variant: every listed property is overwritten, nulls included, so a request
     * with a null icon clears the icon already on target; target must not be null once source is
     * non-null.
     */
    @Override
    public TemplateSystemCustom convert(LabelSystemCustomSaveReq source, TemplateSystemCustom target) {
        // With no request, target comes back unchanged, even when it is itself null.
        if ( source == null ) {
            return target;
        }

        target.setModifyTime( source.getModifyTime() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setId( source.getId() );
        target.setNameZh( source.getNameZh() );
        target.setNameUs( source.getNameUs() );
        target.setIcon( source.getIcon() );
        target.setClassicsIcon( source.getClassicsIcon() );
        target.setDataCategory( source.getDataCategory() );
        target.setShowType( source.getShowType() );
        target.setValidStatus( source.getValidStatus() );
        target.setRemark( source.getRemark() );

        return target;
    }
}
