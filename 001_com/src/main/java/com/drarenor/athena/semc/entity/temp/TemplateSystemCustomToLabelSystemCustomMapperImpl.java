/*
 * Converts a TemplateSystemCustom into a LabelSystemCustom as a Spring bean by copying one field
 * at a time through getters and setters. Both overloads copy the same nineteen properties in the
 * same order: audit and deletion fields, then id, names, icons, category, display and status
 * fields, remark, tenant and user names. The one-argument form builds a new object, while the
 * two-argument form writes into the caller's object and returns it.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;

import org.springframework.stereotype.Component;

@Component
public class TemplateSystemCustomToLabelSystemCustomMapperImpl implements TemplateSystemCustomToLabelSystemCustomMapper {

    @Override
    public LabelSystemCustom convert(TemplateSystemCustom source) {
        // A null source yields null rather than an empty LabelSystemCustom, so callers must
        // null-check the result.
        if ( source == null ) {
            return null;
        }

        LabelSystemCustom labelSystemCustom = new LabelSystemCustom();

        labelSystemCustom.setCreateTime( source.getCreateTime() );
        labelSystemCustom.setModifyTime( source.getModifyTime() );
        labelSystemCustom.setCreateUserId( source.getCreateUserId() );
        labelSystemCustom.setModifyUserId( source.getModifyUserId() );
        labelSystemCustom.setDelTime( source.getDelTime() );
        labelSystemCustom.setDelFlag( source.getDelFlag() );
        labelSystemCustom.setDelUserId( source.getDelUserId() );
        labelSystemCustom.setId( source.getId() );
        labelSystemCustom.setNameZh( source.getNameZh() );
        labelSystemCustom.setNameUs( source.getNameUs() );
        labelSystemCustom.setIcon( source.getIcon() );
        labelSystemCustom.setClassicsIcon( source.getClassicsIcon() );
        labelSystemCustom.setDataCategory( source.getDataCategory() );
        labelSystemCustom.setShowType( source.getShowType() );
        labelSystemCustom.setValidStatus( source.getValidStatus() );
        labelSystemCustom.setRemark( source.getRemark() );
        labelSystemCustom.setTenantId( source.getTenantId() );
        labelSystemCustom.setCreateUserName( source.getCreateUserName() );
        labelSystemCustom.setModifyUserName( source.getModifyUserName() );

        return labelSystemCustom;
    }

    /**
     * The caller must pass a non-null target whenever the source is non-null, because its setters
     * are called directly.
     */
    @Override
    public LabelSystemCustom convert(TemplateSystemCustom source, LabelSystemCustom target) {
        // With a null source the target is handed back untouched.
        if ( source == null ) {
            return target;
        }

        // Every setter runs even when the getter returns null, so null source values overwrite the
        // target: a target with remark "a" and a source with a null remark ends with a null
        // remark.
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setDelTime( source.getDelTime() );
        target.setDelFlag( source.getDelFlag() );
        target.setDelUserId( source.getDelUserId() );
        target.setId( source.getId() );
        target.setNameZh( source.getNameZh() );
        target.setNameUs( source.getNameUs() );
        target.setIcon( source.getIcon() );
        target.setClassicsIcon( source.getClassicsIcon() );
        target.setDataCategory( source.getDataCategory() );
        target.setShowType( source.getShowType() );
        target.setValidStatus( source.getValidStatus() );
        target.setRemark( source.getRemark() );
        target.setTenantId( source.getTenantId() );
        target.setCreateUserName( source.getCreateUserName() );
        target.setModifyUserName( source.getModifyUserName() );

        return target;
    }
}
