/*
 * Copies thirteen audit, identity and status fields from a LabelSystemPreQueryVO onto a
 * TemplateSystemPre, and is registered as a Spring component so callers can inject the mapper
 * interface. The single-argument convert builds a fresh entity, while the two-argument form writes
 * into an entity the caller supplies and returns it. Any TemplateSystemPre property outside these
 * thirteen is never set here, so on a new entity it keeps its default.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemPre;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemPreQueryVOToTemplateSystemPreMapperImpl implements LabelSystemPreQueryVOToTemplateSystemPreMapper {

    @Override
    public TemplateSystemPre convert(LabelSystemPreQueryVO source) {
        // A null source gives a null result, not an empty entity.
        if ( source == null ) {
            return null;
        }

        TemplateSystemPre templateSystemPre = new TemplateSystemPre();

        templateSystemPre.setCreateTime( source.getCreateTime() );
        templateSystemPre.setModifyTime( source.getModifyTime() );
        templateSystemPre.setCreateUserId( source.getCreateUserId() );
        templateSystemPre.setModifyUserId( source.getModifyUserId() );
        templateSystemPre.setId( source.getId() );
        templateSystemPre.setName( source.getName() );
        templateSystemPre.setDataCategory( source.getDataCategory() );
        templateSystemPre.setDataType( source.getDataType() );
        templateSystemPre.setValidStatus( source.getValidStatus() );
        templateSystemPre.setIsEnableTrue( source.getIsEnableTrue() );
        templateSystemPre.setIsUseData( source.getIsUseData() );
        templateSystemPre.setCreateUserName( source.getCreateUserName() );
        templateSystemPre.setModifyUserName( source.getModifyUserName() );

        return templateSystemPre;
    }

    @Override
    public TemplateSystemPre convert(LabelSystemPreQueryVO source, TemplateSystemPre target) {
        // A null source returns the target untouched, but target itself is not checked, so a
        // non-null source with a null target throws NullPointerException at the first setter.
        if ( source == null ) {
            return target;
        }

        // Each setter runs unconditionally, so a null getter value erases what the target held,
        // e.g. a null name clears an existing one.
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setId( source.getId() );
        target.setName( source.getName() );
        target.setDataCategory( source.getDataCategory() );
        target.setDataType( source.getDataType() );
        target.setValidStatus( source.getValidStatus() );
        target.setIsEnableTrue( source.getIsEnableTrue() );
        target.setIsUseData( source.getIsUseData() );
        target.setCreateUserName( source.getCreateUserName() );
        target.setModifyUserName( source.getModifyUserName() );

        return target;
    }
}
