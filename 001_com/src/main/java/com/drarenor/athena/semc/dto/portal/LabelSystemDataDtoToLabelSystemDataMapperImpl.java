/*
 * Spring component that turns a LabelSystemDataDto into a LabelSystemData, either as a fresh
 * entity or by overwriting one the caller passes in. Both paths copy the same twenty properties in
 * the same order. The DTO's appSecret, userBindFlag and casServerUrl are not among them, so a new
 * entity keeps its defaults for any matching fields, and an updated one keeps its existing values.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemData;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemDataDtoToLabelSystemDataMapperImpl implements LabelSystemDataDtoToLabelSystemDataMapper {

    @Override
    public LabelSystemData convert(LabelSystemDataDto source) {
        // A null DTO maps to null, not to an empty entity.
        if ( source == null ) {
            return null;
        }

        // Properties not set below keep the defaults of a newly built entity.
        LabelSystemData labelSystemData = new LabelSystemData();

        labelSystemData.setId( source.getId() );
        labelSystemData.setName( source.getName() );
        labelSystemData.setRemark( source.getRemark() );
        labelSystemData.setDataCategory( source.getDataCategory() );
        labelSystemData.setDataType( source.getDataType() );
        labelSystemData.setAppCode( source.getAppCode() );
        labelSystemData.setDataModel( source.getDataModel() );
        labelSystemData.setWorkCode( source.getWorkCode() );
        labelSystemData.setMiddleSystemName( source.getMiddleSystemName() );
        labelSystemData.setMiddleSystemUid( source.getMiddleSystemUid() );
        labelSystemData.setValidStatus( source.getValidStatus() );
        labelSystemData.setRestUrl( source.getRestUrl() );
        labelSystemData.setCallBackUrl( source.getCallBackUrl() );
        labelSystemData.setTenantId( source.getTenantId() );
        labelSystemData.setAppName( source.getAppName() );
        labelSystemData.setAppToken( source.getAppToken() );
        labelSystemData.setProtocolType( source.getProtocolType() );
        labelSystemData.setAppId( source.getAppId() );
        labelSystemData.setCountCode( source.getCountCode() );
        labelSystemData.setCountContentCode( source.getCountContentCode() );

        return labelSystemData;
    }

    /**
     * Overwrites target in place and returns that same object; target must be non-null whenever
     * source is non-null, since it is written to directly.
     */
    @Override
    public LabelSystemData convert(LabelSystemDataDto source, LabelSystemData target) {
        // No DTO means no change: target is returned as given, even if it is null.
        if ( source == null ) {
            return target;
        }

        // The id is copied like any other field: a DTO with a null id turns target's id, say 42,
        // into null.
        target.setId( source.getId() );
        target.setName( source.getName() );
        target.setRemark( source.getRemark() );
        target.setDataCategory( source.getDataCategory() );
        target.setDataType( source.getDataType() );
        target.setAppCode( source.getAppCode() );
        target.setDataModel( source.getDataModel() );
        target.setWorkCode( source.getWorkCode() );
        target.setMiddleSystemName( source.getMiddleSystemName() );
        target.setMiddleSystemUid( source.getMiddleSystemUid() );
        target.setValidStatus( source.getValidStatus() );
        target.setRestUrl( source.getRestUrl() );
        target.setCallBackUrl( source.getCallBackUrl() );
        target.setTenantId( source.getTenantId() );
        target.setAppName( source.getAppName() );
        target.setAppToken( source.getAppToken() );
        target.setProtocolType( source.getProtocolType() );
        target.setAppId( source.getAppId() );
        target.setCountCode( source.getCountCode() );
        target.setCountContentCode( source.getCountContentCode() );

        return target;
    }
}
