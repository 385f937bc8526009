/*
 * Turns a MobileDatasourceInfo into a MobileDatasourceInfoVO by copying 24 properties one
 * getter/setter pair at a time. The first convert builds a new VO, and the second writes into a VO
 * the caller supplies and hands back that same object. Both copy the same properties in the same
 * order, so a property added to one method must also be added to the other to keep their results
 * alike.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobileDatasourceInfoVO;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so that callers can have the mapper injected through its interface
 * instead of creating it.
 */
@Component
public class MobileDatasourceInfoToMobileDatasourceInfoVOMapperImpl implements MobileDatasourceInfoToMobileDatasourceInfoVOMapper {

    /**
     * Returns a fresh VO on each call, so no VO is shared between callers.
     */
    @Override
    public MobileDatasourceInfoVO convert(MobileDatasourceInfo mobileDatasourceInfo) {
        // A null source maps to null, not to an empty VO, so callers must check the result before
        // using it.
        if ( mobileDatasourceInfo == null ) {
            return null;
        }

        // The VO starts with its default field values, and each property is then filled from the
        // source.
        MobileDatasourceInfoVO mobileDatasourceInfoVO = new MobileDatasourceInfoVO();

        // Each property is passed straight from getter to setter with no conversion, so the two
        // types must declare matching property types for this to compile.
        mobileDatasourceInfoVO.setId( mobileDatasourceInfo.getId() );
        mobileDatasourceInfoVO.setName( mobileDatasourceInfo.getName() );
        mobileDatasourceInfoVO.setIcon( mobileDatasourceInfo.getIcon() );
        mobileDatasourceInfoVO.setIconType( mobileDatasourceInfo.getIconType() );
        mobileDatasourceInfoVO.setStatus( mobileDatasourceInfo.getStatus() );
        mobileDatasourceInfoVO.setClassificationId( mobileDatasourceInfo.getClassificationId() );
        mobileDatasourceInfoVO.setType( mobileDatasourceInfo.getType() );
        mobileDatasourceInfoVO.setRemarks( mobileDatasourceInfo.getRemarks() );
        mobileDatasourceInfoVO.setApplicationPrimaryId( mobileDatasourceInfo.getApplicationPrimaryId() );
        mobileDatasourceInfoVO.setApplicationSource( mobileDatasourceInfo.getApplicationSource() );
        mobileDatasourceInfoVO.setCreateTime( mobileDatasourceInfo.getCreateTime() );
        mobileDatasourceInfoVO.setModifyTime( mobileDatasourceInfo.getModifyTime() );
        mobileDatasourceInfoVO.setCreateUserId( mobileDatasourceInfo.getCreateUserId() );
        mobileDatasourceInfoVO.setModifyUserId( mobileDatasourceInfo.getModifyUserId() );
        mobileDatasourceInfoVO.setIsJob( mobileDatasourceInfo.getIsJob() );
        mobileDatasourceInfoVO.setCallBackUrl( mobileDatasourceInfo.getCallBackUrl() );
        mobileDatasourceInfoVO.setWorkCode( mobileDatasourceInfo.getWorkCode() );
        mobileDatasourceInfoVO.setModifyUserName( mobileDatasourceInfo.getModifyUserName() );
        mobileDatasourceInfoVO.setCreateUserName( mobileDatasourceInfo.getCreateUserName() );
        mobileDatasourceInfoVO.setApplicationConfig( mobileDatasourceInfo.getApplicationConfig() );
        mobileDatasourceInfoVO.setSpecialSign( mobileDatasourceInfo.getSpecialSign() );
        mobileDatasourceInfoVO.setIamApplicationId( mobileDatasourceInfo.getIamApplicationId() );
        mobileDatasourceInfoVO.setIamModuleId( mobileDatasourceInfo.getIamModuleId() );
        mobileDatasourceInfoVO.setIamWorkId( mobileDatasourceInfo.getIamWorkId() );

        return mobileDatasourceInfoVO;
    }

    /**
     * Fills the caller's VO in place and returns that same reference, which allows an existing
     * object to be updated or calls to be chained.
     */
    @Override
    public MobileDatasourceInfoVO convert(MobileDatasourceInfo mobileDatasourceInfo, MobileDatasourceInfoVO mobileDatasourceInfoVO) {
        // With a null source the target comes back untouched, whatever it holds, and the target
        // may be null here.
        if ( mobileDatasourceInfo == null ) {
            return mobileDatasourceInfoVO;
        }

        // Once the source is non-null, the target must be non-null because its setters are called.
        // Each setter is called even when the source value is null, so a null in the source
        // replaces whatever the target held.
        mobileDatasourceInfoVO.setId( mobileDatasourceInfo.getId() );
        mobileDatasourceInfoVO.setName( mobileDatasourceInfo.getName() );
        mobileDatasourceInfoVO.setIcon( mobileDatasourceInfo.getIcon() );
        mobileDatasourceInfoVO.setIconType( mobileDatasourceInfo.getIconType() );
        mobileDatasourceInfoVO.setStatus( mobileDatasourceInfo.getStatus() );
        mobileDatasourceInfoVO.setClassificationId( mobileDatasourceInfo.getClassificationId() );
        mobileDatasourceInfoVO.setType( mobileDatasourceInfo.getType() );
        mobileDatasourceInfoVO.setRemarks( mobileDatasourceInfo.getRemarks() );
        mobileDatasourceInfoVO.setApplicationPrimaryId( mobileDatasourceInfo.getApplicationPrimaryId() );
        mobileDatasourceInfoVO.setApplicationSource( mobileDatasourceInfo.getApplicationSource() );
        mobileDatasourceInfoVO.setCreateTime( mobileDatasourceInfo.getCreateTime() );
        mobileDatasourceInfoVO.setModifyTime( mobileDatasourceInfo.getModifyTime() );
        mobileDatasourceInfoVO.setCreateUserId( mobileDatasourceInfo.getCreateUserId() );
        mobileDatasourceInfoVO.setModifyUserId( mobileDatasourceInfo.getModifyUserId() );
        mobileDatasourceInfoVO.setIsJob( mobileDatasourceInfo.getIsJob() );
        mobileDatasourceInfoVO.setCallBackUrl( mobileDatasourceInfo.getCallBackUrl() );
        mobileDatasourceInfoVO.setWorkCode( mobileDatasourceInfo.getWorkCode() );
        mobileDatasourceInfoVO.setModifyUserName( mobileDatasourceInfo.getModifyUserName() );
        mobileDatasourceInfoVO.setCreateUserName( mobileDatasourceInfo.getCreateUserName() );
        mobileDatasourceInfoVO.setApplicationConfig( mobileDatasourceInfo.getApplicationConfig() );
        mobileDatasourceInfoVO.setSpecialSign( mobileDatasourceInfo.getSpecialSign() );
        mobileDatasourceInfoVO.setIamApplicationId( mobileDatasourceInfo.getIamApplicationId() );
        mobileDatasourceInfoVO.setIamModuleId( mobileDatasourceInfo.getIamModuleId() );
        mobileDatasourceInfoVO.setIamWorkId( mobileDatasourceInfo.getIamWorkId() );

        // The result is the caller's own object, not a copy.
        return mobileDatasourceInfoVO;
    }
}
