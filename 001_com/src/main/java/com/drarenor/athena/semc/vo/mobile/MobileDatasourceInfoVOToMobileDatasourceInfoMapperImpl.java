/*
 * Copies a mobile datasource view object into the MobileDatasourceInfo entity, field by field. One
 * method builds a new entity and the other writes onto an entity the caller passes in. Both set
 * the same twenty-four properties in the same order, so a property added to the VO and the entity
 * needs a line in each method. Spring registers the class as a component, and callers get it by
 * injection through its mapper interface.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;

import org.springframework.stereotype.Component;

@Component
public class MobileDatasourceInfoVOToMobileDatasourceInfoMapperImpl implements MobileDatasourceInfoVOToMobileDatasourceInfoMapper {

    @Override
    public MobileDatasourceInfo convert(MobileDatasourceInfoVO source) {
        // A null source gives a null result rather than an empty entity, so callers must check the
        // result for null.
        if ( source == null ) {
            return null;
        }

        // The entity starts fresh, so any entity property not set below keeps its default value.
        MobileDatasourceInfo mobileDatasourceInfo = new MobileDatasourceInfo();

        mobileDatasourceInfo.setId( source.getId() );
        mobileDatasourceInfo.setName( source.getName() );
        mobileDatasourceInfo.setIcon( source.getIcon() );
        mobileDatasourceInfo.setIconType( source.getIconType() );
        mobileDatasourceInfo.setApplicationPrimaryId( source.getApplicationPrimaryId() );
        mobileDatasourceInfo.setApplicationSource( source.getApplicationSource() );
        mobileDatasourceInfo.setType( source.getType() );
        mobileDatasourceInfo.setClassificationId( source.getClassificationId() );
        mobileDatasourceInfo.setStatus( source.getStatus() );
        mobileDatasourceInfo.setRemarks( source.getRemarks() );
        mobileDatasourceInfo.setCallBackUrl( source.getCallBackUrl() );
        mobileDatasourceInfo.setIsJob( source.getIsJob() );
        mobileDatasourceInfo.setWorkCode( source.getWorkCode() );
        // The audit fields (creation and modification times and user ids and names) are taken from
        // the VO as given and are not generated here.
        mobileDatasourceInfo.setCreateTime( source.getCreateTime() );
        mobileDatasourceInfo.setModifyTime( source.getModifyTime() );
        mobileDatasourceInfo.setCreateUserId( source.getCreateUserId() );
        mobileDatasourceInfo.setModifyUserId( source.getModifyUserId() );
        mobileDatasourceInfo.setCreateUserName( source.getCreateUserName() );
        mobileDatasourceInfo.setModifyUserName( source.getModifyUserName() );
        mobileDatasourceInfo.setApplicationConfig( source.getApplicationConfig() );
        mobileDatasourceInfo.setSpecialSign( source.getSpecialSign() );
        mobileDatasourceInfo.setIamApplicationId( source.getIamApplicationId() );
        mobileDatasourceInfo.setIamModuleId( source.getIamModuleId() );
        mobileDatasourceInfo.setIamWorkId( source.getIamWorkId() );

        return mobileDatasourceInfo;
    }

    /**
     * This is the update variant: it writes onto an existing entity instead of creating one.
     */
    @Override
    public MobileDatasourceInfo convert(MobileDatasourceInfoVO source, MobileDatasourceInfo target) {
        // A null source leaves the target untouched and returns it. A null target with a non-null
        // source throws NullPointerException at the first setter.
        if ( source == null ) {
            return target;
        } else {
            // Every property is overwritten even when the source value is null, so this is a full
            // replace, not a merge of non-null fields.
            target.setId( source.getId() );
            target.setName( source.getName() );
            target.setIcon( source.getIcon() );
            target.setIconType( source.getIconType() );
            target.setApplicationPrimaryId( source.getApplicationPrimaryId() );
            target.setApplicationSource( source.getApplicationSource() );
            target.setType( source.getType() );
            target.setClassificationId( source.getClassificationId() );
            target.setStatus( source.getStatus() );
            target.setRemarks( source.getRemarks() );
            target.setCallBackUrl( source.getCallBackUrl() );
            target.setIsJob( source.getIsJob() );
            target.setWorkCode( source.getWorkCode() );
            target.setCreateTime( source.getCreateTime() );
            target.setModifyTime( source.getModifyTime() );
            target.setCreateUserId( source.getCreateUserId() );
            target.setModifyUserId( source.getModifyUserId() );
            target.setCreateUserName( source.getCreateUserName() );
            target.setModifyUserName( source.getModifyUserName() );
            target.setApplicationConfig( source.getApplicationConfig() );
            target.setSpecialSign( source.getSpecialSign() );
            target.setIamApplicationId( source.getIamApplicationId() );
            target.setIamModuleId( source.getIamModuleId() );
            target.setIamWorkId( source.getIamWorkId() );

            // Returns the same instance that was passed in, which lets callers chain the call.
            return target;
        }
    }
}
