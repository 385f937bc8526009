/*
 * Copies a LabelSystemData into a TemplateSystemData property by property, passing each getter
 * value straight to the same-named setter with no conversion or defaulting. It is a Spring
 * component that implements the mapper interface, so callers get it by injection and pick one of
 * two convert overloads: one builds a fresh target, the other fills a target the caller already
 * holds. Both overloads write the same 37 properties in the same order. A property added to one
 * list must also be added to the other, or the two overloads will give different results.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemData;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemDataToTemplateSystemDataMapperImpl implements LabelSystemDataToTemplateSystemDataMapper {

    /**
     * Returns a new TemplateSystemData whose listed properties match the source; any target
     * property not set below keeps whatever the no-argument constructor gives it.
     */
    @Override
    public TemplateSystemData convert(LabelSystemData source) {
        // A null source yields null rather than an empty object, so callers must check the result
        // before using it.
        if ( source == null ) {
            return null;
        }

        TemplateSystemData templateSystemData = new TemplateSystemData();

        // A null source property is written as null; nothing here skips or replaces nulls, so for
        // these properties the result mirrors the source exactly.
        templateSystemData.setCreateTime( source.getCreateTime() );
        templateSystemData.setModifyTime( source.getModifyTime() );
        templateSystemData.setCreateUserId( source.getCreateUserId() );
        templateSystemData.setModifyUserId( source.getModifyUserId() );
        templateSystemData.setDelTime( source.getDelTime() );
        templateSystemData.setDelFlag( source.getDelFlag() );
        templateSystemData.setDelUserId( source.getDelUserId() );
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
        templateSystemData.setIsJob( source.getIsJob() );
        templateSystemData.setTenantId( source.getTenantId() );
        templateSystemData.setCreateUserName( source.getCreateUserName() );
        templateSystemData.setModifyUserName( source.getModifyUserName() );
        templateSystemData.setAppName( source.getAppName() );
        templateSystemData.setWorkName( source.getWorkName() );
        templateSystemData.setSystemType( source.getSystemType() );
        templateSystemData.setAppToken( source.getAppToken() );
        templateSystemData.setProtocolType( source.getProtocolType() );
        templateSystemData.setDataSource( source.getDataSource() );
        templateSystemData.setAppId( source.getAppId() );
        templateSystemData.setIsNeedSsoUrl( source.getIsNeedSsoUrl() );
        templateSystemData.setIsFixedRefresh( source.getIsFixedRefresh() );
        templateSystemData.setSystemId( source.getSystemId() );
        templateSystemData.setCountCode( source.getCountCode() );
        templateSystemData.setCountContentCode( source.getCountContentCode() );
        templateSystemData.setToDoNum( source.getToDoNum() );

        return templateSystemData;
    }

    /**
     * Overwrites the listed properties of a caller-supplied target and returns that same instance,
     * which lets callers update an object they already hold in place.
     */
    @Override
    public TemplateSystemData convert(LabelSystemData source, TemplateSystemData target) {
        // With a null source the target comes back untouched, even when the target is null; with a
        // non-null source and a null target, the first setter call throws NullPointerException.
        if ( source == null ) {
            return target;
        }

        // Every listed property is overwritten, including with null, so this fully replaces these
        // fields rather than merging them; target properties outside this list keep their earlier
        // values.
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setDelTime( source.getDelTime() );
        target.setDelFlag( source.getDelFlag() );
        target.setDelUserId( source.getDelUserId() );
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
        target.setIsJob( source.getIsJob() );
        target.setTenantId( source.getTenantId() );
        target.setCreateUserName( source.getCreateUserName() );
        target.setModifyUserName( source.getModifyUserName() );
        target.setAppName( source.getAppName() );
        target.setWorkName( source.getWorkName() );
        target.setSystemType( source.getSystemType() );
        target.setAppToken( source.getAppToken() );
        target.setProtocolType( source.getProtocolType() );
        target.setDataSource( source.getDataSource() );
        target.setAppId( source.getAppId() );
        target.setIsNeedSsoUrl( source.getIsNeedSsoUrl() );
        target.setIsFixedRefresh( source.getIsFixedRefresh() );
        target.setSystemId( source.getSystemId() );
        target.setCountCode( source.getCountCode() );
        target.setCountContentCode( source.getCountContentCode() );
        target.setToDoNum( source.getToDoNum() );

        return target;
    }
}
