/*
 * Copies a TemplateInfo into a TemplateBenchVO as a Spring bean, either into a new object or into
 * one the caller passes in. Both methods copy the same scalar fields one to one, then handle the
 * two lists apart. The new-object path gives the target its own ArrayList copies, while the update
 * path reuses a target list it already holds. The copies are shallow, so the list elements stay
 * shared with the source.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.vo.temp.TemplateBenchVO;
import com.drarenor.athena.semc.vo.temp.TemplateTenantGroupVO;
import com.drarenor.athena.semc.vo.temp.TemplateTenantVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TemplateInfoToTemplateBenchVOMapperImpl implements TemplateInfoToTemplateBenchVOMapper {

    @Override
    public TemplateBenchVO convert(TemplateInfo source) {
        if ( source == null ) {
            return null;
        }

        TemplateBenchVO templateBenchVO = new TemplateBenchVO();

        templateBenchVO.setCreateTime( source.getCreateTime() );
        templateBenchVO.setModifyTime( source.getModifyTime() );
        templateBenchVO.setCreateUserId( source.getCreateUserId() );
        templateBenchVO.setModifyUserId( source.getModifyUserId() );
        templateBenchVO.setDelTime( source.getDelTime() );
        templateBenchVO.setDelFlag( source.getDelFlag() );
        templateBenchVO.setDelUserId( source.getDelUserId() );
        templateBenchVO.setId( source.getId() );
        templateBenchVO.setTemplateNo( source.getTemplateNo() );
        templateBenchVO.setTemplateSort( source.getTemplateSort() );
        templateBenchVO.setTemplateName( source.getTemplateName() );
        templateBenchVO.setTemplateDesc( source.getTemplateDesc() );
        templateBenchVO.setStatus( source.getStatus() );
        templateBenchVO.setTemplateType( source.getTemplateType() );
        templateBenchVO.setSubType( source.getSubType() );
        templateBenchVO.setTenantId( source.getTenantId() );
        templateBenchVO.setCreateUserName( source.getCreateUserName() );
        templateBenchVO.setModifyUserName( source.getModifyUserName() );

        // A null source list leaves the target list null. Otherwise the target gets a new
        // ArrayList with the same elements, so adding to or removing from one list does not change
        // the other.
        List<TemplateTenantVO> subTenantList = source.getSubTenantList();
        if ( subTenantList != null ) {
            templateBenchVO.setSubTenantList( new ArrayList<TemplateTenantVO>( subTenantList ) );
        }
        List<TemplateTenantGroupVO> groupList = source.getGroupList();
        if ( groupList != null ) {
            templateBenchVO.setGroupList( new ArrayList<TemplateTenantGroupVO>( groupList ) );
        }

        return templateBenchVO;
    }

    @Override
    public TemplateBenchVO convert(TemplateInfo source, TemplateBenchVO templateBenchVO) {
        // With no source there is nothing to copy, so the target comes back untouched.
        if ( source == null ) {
            return templateBenchVO;
        }

        // Scalar fields are overwritten even when the source value is null. A target with
        // templateName "x" and a source with null templateName ends with null.
        templateBenchVO.setCreateTime( source.getCreateTime() );
        templateBenchVO.setModifyTime( source.getModifyTime() );
        templateBenchVO.setCreateUserId( source.getCreateUserId() );
        templateBenchVO.setModifyUserId( source.getModifyUserId() );
        templateBenchVO.setDelTime( source.getDelTime() );
        templateBenchVO.setDelFlag( source.getDelFlag() );
        templateBenchVO.setDelUserId( source.getDelUserId() );
        templateBenchVO.setId( source.getId() );
        templateBenchVO.setTemplateNo( source.getTemplateNo() );
        templateBenchVO.setTemplateSort( source.getTemplateSort() );
        templateBenchVO.setTemplateName( source.getTemplateName() );
        templateBenchVO.setTemplateDesc( source.getTemplateDesc() );
        templateBenchVO.setStatus( source.getStatus() );
        templateBenchVO.setTemplateType( source.getTemplateType() );
        templateBenchVO.setSubType( source.getSubType() );
        templateBenchVO.setTenantId( source.getTenantId() );
        templateBenchVO.setCreateUserName( source.getCreateUserName() );
        templateBenchVO.setModifyUserName( source.getModifyUserName() );

        // The target already holds a list, so its contents are replaced in place and the list
        // object itself is kept. Any other code holding that same list reference sees the new
        // elements.
        if ( templateBenchVO.getSubTenantList() != null ) {
            List<TemplateTenantVO> subTenantList = source.getSubTenantList();
            if ( subTenantList != null ) {
                templateBenchVO.getSubTenantList().clear();
                templateBenchVO.getSubTenantList().addAll( subTenantList );
            }
            else {
                // A null source list clears the reference rather than leaving stale elements.
                // Lists and scalars therefore both end up matching the source.
                templateBenchVO.setSubTenantList( null );
            }
        }
        else {
            // The target has no list yet, so this mirrors the new-object path. A null source list
            // leaves the target list null.
            List<TemplateTenantVO> subTenantList = source.getSubTenantList();
            if ( subTenantList != null ) {
                templateBenchVO.setSubTenantList( new ArrayList<TemplateTenantVO>( subTenantList ) );
            }
        }
        // The group list follows the same three cases as the tenant list above: replace in place,
        // set to null, or copy into a new list.
        if ( templateBenchVO.getGroupList() != null ) {
            List<TemplateTenantGroupVO> groupList = source.getGroupList();
            if ( groupList != null ) {
                templateBenchVO.getGroupList().clear();
                templateBenchVO.getGroupList().addAll( groupList );
            }
            else {
                templateBenchVO.setGroupList( null );
            }
        }
        else {
            List<TemplateTenantGroupVO> groupList = source.getGroupList();
            if ( groupList != null ) {
                templateBenchVO.setGroupList( new ArrayList<TemplateTenantGroupVO>( groupList ) );
            }
        }

        return templateBenchVO;
    }
}
