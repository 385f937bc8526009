/*
 * Copies a LabelSystemDataDto into a TemplateSystemData field by field, either into a new object
 * or onto one the caller supplies. Both methods move the same twenty properties from each getter
 * to the same-named setter, with no conversion. Adding a property to either type therefore means
 * adding a line to each method.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemData;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so it can be injected through the
 * LabelSystemDataDtoToTemplateSystemDataMapper interface.
 */
@Component
public class LabelSystemDataDtoToTemplateSystemDataMapperImpl implements LabelSystemDataDtoToTemplateSystemDataMapper {

    @Override
    public TemplateSystemData convert(LabelSystemDataDto source) {
        // A null source gives null instead of an empty object, so callers must null-check the
        // result.
        if ( source == null ) {
            return null;
        }

        TemplateSystemData templateSystemData = new TemplateSystemData();

        // Each getter's value, null included, is passed straight to the setter, so a missing value
        // in the source leaves the matching field null.
        templateSystemData.setId( source.getId() );
        templateSystemData.setName( source.getName() );
        templateSystemData.setRemark( source.getRemark() );
        templateSystemData.setDataCategory( source.getDataCategory() );
        templateSystemData.setDataType( source.getDataType() );
        templateSystemData.setAppCode( source.getAppCode() );
        templateSystemData.setDataModel( source.getDataModel() );
        templateSystemData.setWorkCode( source.getWorkCode() );
        templateSystemData.setMiddleSystemName( source.getMiddleSystemName() );
        templateSystemData.setMiddleSystemUid( source.getMiddleSystemUid() );
        templateSystemData.setValidStatus( source.getValidStatus() );
        templateSystemData.setRestUrl( source.getRestUrl() );
        templateSystemData.setCallBackUrl( source.getCallBackUrl() );
        templateSystemData.setTenantId( source.getTenantId() );
        templateSystemData.setAppName( source.getAppName() );
        templateSystemData.setAppToken( source.getAppToken() );
        templateSystemData.setProtocolType( source.getProtocolType() );
        templateSystemData.setAppId( source.getAppId() );
        templateSystemData.setCountCode( source.getCountCode() );
        templateSystemData.setCountContentCode( source.getCountContentCode() );

        return templateSystemData;
    }

    /**
     * Update variant: writes onto the caller's target and returns that same instance.
     */
    @Override
    public TemplateSystemData convert(LabelSystemDataDto source, TemplateSystemData target) {
        // With a null source the target comes back untouched; otherwise target must be non-null,
        // since its setters are called directly.
        if ( source == null ) {
            return target;
        }

        // This is not a partial merge: every listed field is overwritten, so a null in the source
        // erases the value the target already held.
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
