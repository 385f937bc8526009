/*
 * Copies the flat fields of a CustomizedMenuWorkResp onto a CustomizedMenuWork, as the Spring
 * component behind the mapper interface. One convert builds a new entity, the other writes into a
 * target the caller supplies and returns it, so an existing entity can be updated in place. Both
 * copy the same fifteen properties by getter and setter with no conversion, so a null value in the
 * source overwrites the target's value. The children list is not carried across, so a nested tree
 * maps to a single node.
 */
package com.drarenor.athena.semc.vo.menu;

import com.drarenor.athena.semc.entity.menu.CustomizedMenuWork;

import org.springframework.stereotype.Component;

@Component
public class CustomizedMenuWorkRespToCustomizedMenuWorkMapperImpl implements CustomizedMenuWorkRespToCustomizedMenuWorkMapper {

    @Override
    public CustomizedMenuWork convert(CustomizedMenuWorkResp source) {
        // A null source yields null rather than an empty entity, so callers must check the result.
        if ( source == null ) {
            return null;
        }

        CustomizedMenuWork customizedMenuWork = new CustomizedMenuWork();

        customizedMenuWork.setId( source.getId() );
        customizedMenuWork.setMenuIcon( source.getMenuIcon() );
        customizedMenuWork.setMenuName( source.getMenuName() );
        customizedMenuWork.setOriginalName( source.getOriginalName() );
        customizedMenuWork.setMenuNameTw( source.getMenuNameTw() );
        customizedMenuWork.setMenuType( source.getMenuType() );
        customizedMenuWork.setMenuLabelId( source.getMenuLabelId() );
        customizedMenuWork.setMenuLabelType( source.getMenuLabelType() );
        customizedMenuWork.setAppCode( source.getAppCode() );
        customizedMenuWork.setWorkConfig( source.getWorkConfig() );
        customizedMenuWork.setLevel( source.getLevel() );
        customizedMenuWork.setMenuOrder( source.getMenuOrder() );
        customizedMenuWork.setParentId( source.getParentId() );
        customizedMenuWork.setParentName( source.getParentName() );
        customizedMenuWork.setPreLabelDataType( source.getPreLabelDataType() );

        return customizedMenuWork;
    }

    @Override
    public CustomizedMenuWork convert(CustomizedMenuWorkResp source, CustomizedMenuWork target) {
        if ( source == null ) {
            return target;
        }

        // The target must be non-null whenever the source is, because its setters are called
        // directly with no check.
        target.setId( source.getId() );
        target.setMenuIcon( source.getMenuIcon() );
        target.setMenuName( source.getMenuName() );
        target.setOriginalName( source.getOriginalName() );
        target.setMenuNameTw( source.getMenuNameTw() );
        target.setMenuType( source.getMenuType() );
        target.setMenuLabelId( source.getMenuLabelId() );
        target.setMenuLabelType( source.getMenuLabelType() );
        target.setAppCode( source.getAppCode() );
        target.setWorkConfig( source.getWorkConfig() );
        target.setLevel( source.getLevel() );
        target.setMenuOrder( source.getMenuOrder() );
        target.setParentId( source.getParentId() );
        target.setParentName( source.getParentName() );
        target.setPreLabelDataType( source.getPreLabelDataType() );

        return target;
    }
}
