/*
 * Converts standard API data-name records between the entity form and the Bo form field by field,
 * and makes copies of entities. toBo and toEntity each map one node and pass its child list to
 * toBoList or toEntityList, which call back into toBo or toEntity for each element, so a whole
 * tree of nested data names is converted in one call. copy and copyList build new entities from
 * existing ones and pass each result through afterDeepCopy. The class has no fields, so one
 * instance can serve any number of calls.
 */
package com.drarenor.athena.apimgmt.converter;

import com.drarenor.athena.apimgmt.model.ProductApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.bo.StandardApiDataNameBo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardApiDataNameConverterImpl implements StandardApiDataNameConverter {

    public StandardApiDataNameConverterImpl() {
    }

    /**
     * Returns null for null input. Otherwise it builds a new Bo whose children come from running
     * getChildrens through toBoList, which calls back here for each child. The child structure
     * must therefore be a tree: a node that reaches itself again would recurse until the stack
     * overflows.
     */
    public StandardApiDataNameBo toBo(StandardApiDataName standardApiDataName) {
        if (standardApiDataName == null) {
            return null;
        } else {
            StandardApiDataNameBo standardApiDataNameBo = new StandardApiDataNameBo();
            // The key flags are read with getIsDatakey/getIsBusinesskey on the entity and written
            // with setIsDataKey/setIsBusinessKey on the Bo. The spelling differs between the two
            // classes, so renaming either side means updating toBo, toEntity and copy together.
            standardApiDataNameBo.setIsDataKey(standardApiDataName.getIsDatakey());
            standardApiDataNameBo.setIsBusinessKey(standardApiDataName.getIsBusinesskey());
            // The entity's children getter and the Bo's child-list setter carry different names. A
            // null child list stays null here and does not become an empty list.
            standardApiDataNameBo.setChildList(this.toBoList(standardApiDataName.getChildrens()));
            standardApiDataNameBo.setId(standardApiDataName.getId());
            standardApiDataNameBo.setParentId(standardApiDataName.getParentId());
            standardApiDataNameBo.setApiVerId(standardApiDataName.getApiVerId());
            standardApiDataNameBo.setStandardDataName(standardApiDataName.getStandardDataName());
            standardApiDataNameBo.setApiVer(standardApiDataName.getApiVer());
            standardApiDataNameBo.setColumnType(standardApiDataName.getColumnType());
            standardApiDataNameBo.setDataType(standardApiDataName.getDataType());
            standardApiDataNameBo.setMsgType(standardApiDataName.getMsgType());
            standardApiDataNameBo.setNullable(standardApiDataName.getNullable());
            standardApiDataNameBo.setIsRequired(standardApiDataName.getIsRequired());
            standardApiDataNameBo.setUpdateHistory(standardApiDataName.getUpdateHistory());
            standardApiDataNameBo.setValue(standardApiDataName.getValue());
            standardApiDataNameBo.setIsArray(standardApiDataName.getIsArray());
            standardApiDataNameBo.setCanSort(standardApiDataName.getCanSort());
            standardApiDataNameBo.setCanFilter(standardApiDataName.getCanFilter());
            standardApiDataNameBo.setRemarkEnUs(standardApiDataName.getRemarkEnUs());
            standardApiDataNameBo.setRemarkZhCn(standardApiDataName.getRemarkZhCn());
            standardApiDataNameBo.setRemarkZhTw(standardApiDataName.getRemarkZhTw());
            standardApiDataNameBo.setDescriptionEnUs(standardApiDataName.getDescriptionEnUs());
            standardApiDataNameBo.setDescriptionZhCn(standardApiDataName.getDescriptionZhCn());
            standardApiDataNameBo.setDescriptionZhTw(standardApiDataName.getDescriptionZhTw());
            standardApiDataNameBo.setListEnumZhTw(standardApiDataName.getListEnumZhTw());
            standardApiDataNameBo.setListEnumZhCn(standardApiDataName.getListEnumZhCn());
            standardApiDataNameBo.setListEnumEn(standardApiDataName.getListEnumEn());
            return standardApiDataNameBo;
        }
    }

    /**
     * Inverse of toBo: builds a new entity and runs the Bo's child list through toEntityList, so
     * nested children come back as entities too. Null input gives null.
     */
    public StandardApiDataName toEntity(StandardApiDataNameBo bo) {
        if (bo == null) {
            return null;
        } else {
            StandardApiDataName standardApiDataName = new StandardApiDataName();
            standardApiDataName.setIsDatakey(bo.getIsDataKey());
            standardApiDataName.setIsBusinesskey(bo.getIsBusinessKey());
            standardApiDataName.setChildrens(this.toEntityList(bo.getChildList()));
            standardApiDataName.setIsRequired(bo.getIsRequired());
            standardApiDataName.setId(bo.getId());
            standardApiDataName.setApiVerId(bo.getApiVerId());
            standardApiDataName.setApiVer(bo.getApiVer());
            standardApiDataName.setColumnType(bo.getColumnType());
            standardApiDataName.setDataType(bo.getDataType());
            standardApiDataName.setMsgType(bo.getMsgType());
            standardApiDataName.setNullable(bo.getNullable());
            standardApiDataName.setRemarkEnUs(bo.getRemarkEnUs());
            standardApiDataName.setRemarkZhCn(bo.getRemarkZhCn());
            standardApiDataName.setRemarkZhTw(bo.getRemarkZhTw());
            standardApiDataName.setDescriptionEnUs(bo.getDescriptionEnUs());
            standardApiDataName.setDescriptionZhCn(bo.getDescriptionZhCn());
            standardApiDataName.setDescriptionZhTw(bo.getDescriptionZhTw());
            standardApiDataName.setListEnumZhTw(bo.getListEnumZhTw());
            standardApiDataName.setListEnumZhCn(bo.getListEnumZhCn());
            standardApiDataName.setListEnumEn(bo.getListEnumEn());
            standardApiDataName.setUpdateHistory(bo.getUpdateHistory());
            standardApiDataName.setValue(bo.getValue());
            standardApiDataName.setIsArray(bo.getIsArray());
            standardApiDataName.setCanSort(bo.getCanSort());
            standardApiDataName.setCanFilter(bo.getCanFilter());
            standardApiDataName.setParentId(bo.getParentId());
            standardApiDataName.setStandardDataName(bo.getStandardDataName());
            return standardApiDataName;
        }
    }

    /**
     * A null list gives null, not an empty list, and an empty list gives a new empty list. Each
     * element goes through toBo in input order, so a null element yields a null entry at the same
     * position. For example, three nodes with null in second place map to a three-entry list with
     * null in the middle.
     */
    public List<StandardApiDataNameBo> toBoList(List<StandardApiDataName> standardApiDataNames) {
        if (standardApiDataNames == null) {
            return null;
        } else {
            // Presized to the input size, since exactly one output entry is added per input
            // element.
            List<StandardApiDataNameBo> list = new ArrayList<>(standardApiDataNames.size());
            Iterator<StandardApiDataName> iterator = standardApiDataNames.iterator();

            while(iterator.hasNext()) {
                StandardApiDataName standardApiDataName = iterator.next();
                list.add(this.toBo(standardApiDataName));
            }

            return list;
        }
    }

    /**
     * Same contract as toBoList in the other direction: null gives null, order is kept, and each
     * element, nested children included, goes through toEntity.
     */
    public List<StandardApiDataName> toEntityList(List<StandardApiDataNameBo> fieldList) {
        if (fieldList == null) {
            return null;
        } else {
            List<StandardApiDataName> list = new ArrayList<>(fieldList.size());
            Iterator<StandardApiDataNameBo> iterator = fieldList.iterator();

            while(iterator.hasNext()) {
                StandardApiDataNameBo standardApiDataNameBo = iterator.next();
                list.add(this.toEntity(standardApiDataNameBo));
            }

            return list;
        }
    }

    /**
     * Builds a new entity carrying po's field values. Null gives null.
     */
    @Override
    public StandardApiDataName copy(StandardApiDataName po) {
        if ( po == null ) {
            return null;
        }

        StandardApiDataName standardApiDataName = new StandardApiDataName();

        standardApiDataName.setIsRequired( po.getIsRequired() );
        standardApiDataName.setId( po.getId() );
        standardApiDataName.setApiVerId( po.getApiVerId() );
        standardApiDataName.setApiVer( po.getApiVer() );
        standardApiDataName.setColumnType( po.getColumnType() );
        standardApiDataName.setDataType( po.getDataType() );
        standardApiDataName.setMsgType( po.getMsgType() );
        standardApiDataName.setNullable( po.getNullable() );
        standardApiDataName.setRemarkEnUs( po.getRemarkEnUs() );
        standardApiDataName.setRemarkZhCn( po.getRemarkZhCn() );
        standardApiDataName.setRemarkZhTw( po.getRemarkZhTw() );
        standardApiDataName.setDescriptionEnUs( po.getDescriptionEnUs() );
        standardApiDataName.setDescriptionZhCn( po.getDescriptionZhCn() );
        standardApiDataName.setDescriptionZhTw( po.getDescriptionZhTw() );
        standardApiDataName.setListEnumZhTw( po.getListEnumZhTw() );
        standardApiDataName.setListEnumZhCn( po.getListEnumZhCn() );
        standardApiDataName.setListEnumEn( po.getListEnumEn() );
        standardApiDataName.setUpdateHistory( po.getUpdateHistory() );
        standardApiDataName.setValue( po.getValue() );
        standardApiDataName.setIsDatakey( po.getIsDatakey() );
        standardApiDataName.setIsArray( po.getIsArray() );
        standardApiDataName.setCanSort( po.getCanSort() );
        standardApiDataName.setCanFilter( po.getCanFilter() );
        standardApiDataName.setIsBusinesskey( po.getIsBusinesskey() );
        standardApiDataName.setParentId( po.getParentId() );
        // The product data-name list is placed in a fresh ArrayList, so adding or removing entries
        // on the copy leaves po's list unchanged, but the ProductApiDataName objects themselves
        // are shared. When po's list is null the setter is skipped, so the copy keeps its default
        // value for that field.
        List<ProductApiDataName> list = po.getProductApiDataNames();
        if ( list != null ) {
            standardApiDataName.setProductApiDataNames( new ArrayList<ProductApiDataName>( list ) );
        }
        standardApiDataName.setStandardDataName( po.getStandardDataName() );

        // Runs only after every field above has been set, so afterDeepCopy receives the fully
        // populated copy together with its source.
        afterDeepCopy( standardApiDataName, po );

        return standardApiDataName;
    }

    /**
     * Copies each element through copy, keeping order. A null list gives null, and a null element
     * gives a null entry.
     */
    @Override
    public List<StandardApiDataName> copyList(List<StandardApiDataName> po) {
        if ( po == null ) {
            return null;
        }

        List<StandardApiDataName> list = new ArrayList<StandardApiDataName>( po.size() );
        for ( StandardApiDataName standardApiDataName : po ) {
            list.add( copy( standardApiDataName ) );
        }

        return list;
    }
}
