/*
 * Copies the fields of a TemplateSystemData onto a LabelSystemData one by one, with no conversion,
 * and is registered as a Spring bean. Both methods copy the same 37 properties in the same order.
 * The first builds a new LabelSystemData. The second overwrites a target the caller supplies and
 * hands it back. No state is kept between calls, so one bean can be shared by any number of
 * callers.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.portal.LabelSystemData;

import org.springframework.stereotype.Component;

/**
 * The Spring bean is what callers receive when they inject the
 * TemplateSystemDataToLabelSystemDataMapper interface.
 */
@Component
public class TemplateSystemDataToLabelSystemDataMapperImpl implements TemplateSystemDataToLabelSystemDataMapper {

    /**
     * Builds a new LabelSystemData from the getters of the source. No field is defaulted or
     * skipped, so a null in the source stays null in the result.
     */
    @Override
    public LabelSystemData convert(TemplateSystemData source) {
        // A null source gives null, not an empty object, so callers that chain on the result must
        // check for null first.
        if ( source == null ) {
            return null;
        }

        LabelSystemData labelSystemData = new LabelSystemData();

        // The audit and deletion markers (create, modify and delete times and users, plus delFlag)
        // are copied before the business fields. The order matters only if a setter has side
        // effects.
        labelSystemData.setCreateTime( source.getCreateTime() );
        labelSystemData.setModifyTime( source.getModifyTime() );
        labelSystemData.setCreateUserId( source.getCreateUserId() );
        labelSystemData.setModifyUserId( source.getModifyUserId() );
        labelSystemData.setDelTime( source.getDelTime() );
        labelSystemData.setDelFlag( source.getDelFlag() );
        labelSystemData.setDelUserId( source.getDelUserId() );
        // The result keeps the source's id value, so it carries the same key as the template
        // record it came from.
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
        labelSystemData.setIsJob( source.getIsJob() );
        labelSystemData.setTenantId( source.getTenantId() );
        labelSystemData.setCreateUserName( source.getCreateUserName() );
        labelSystemData.setModifyUserName( source.getModifyUserName() );
        labelSystemData.setAppName( source.getAppName() );
        labelSystemData.setWorkName( source.getWorkName() );
        labelSystemData.setSystemType( source.getSystemType() );
        labelSystemData.setAppToken( source.getAppToken() );
        labelSystemData.setProtocolType( source.getProtocolType() );
        labelSystemData.setDataSource( source.getDataSource() );
        labelSystemData.setAppId( source.getAppId() );
        labelSystemData.setIsNeedSsoUrl( source.getIsNeedSsoUrl() );
        labelSystemData.setIsFixedRefresh( source.getIsFixedRefresh() );
        labelSystemData.setSystemId( source.getSystemId() );
        labelSystemData.setCountCode( source.getCountCode() );
        labelSystemData.setCountContentCode( source.getCountContentCode() );
        labelSystemData.setToDoNum( source.getToDoNum() );

        return labelSystemData;
    }

    /**
     * Overwrites the target in place. Every listed property is set, even when the source value is
     * null, so target fields that already hold values are cleared by a null in the source.
     */
    @Override
    public LabelSystemData convert(TemplateSystemData source, LabelSystemData target) {
        // A null source leaves the target untouched and returns it as is. A null target with a
        // non-null source throws NullPointerException at the first setter.
        if ( source == null ) {
            return target;
        }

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

        // Returns the same instance that was passed in, so the caller may use the result or keep
        // its own reference.
        return target;
    }
}
