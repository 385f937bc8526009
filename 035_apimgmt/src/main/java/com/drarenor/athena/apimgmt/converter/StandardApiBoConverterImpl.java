/*
 * Implementation of StandardApiBoConverter that copies properties one by one. toVo reads version
 * data through null-tolerant helper methods and formats the two timestamps as text via the base
 * converter. toEntity copies the entity fields and finally calls toEntityAfter to attach the
 * version list. Fields marked as ignored in the interface, such as localized text, display names
 * and project data, are not set here.
 */
package com.drarenor.athena.apimgmt.converter;

import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;
import com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo;
import com.drarenor.athena.apimgmt.vo.ApiListVO;

import java.time.LocalDateTime;

public class StandardApiBoConverterImpl implements StandardApiBoConverter {

    /**
     * Shared base converter instance used to format LocalDateTime as text; a null time stays null.
     */
    private final ApimgmtBaseConverter apimgmtBaseConverter = ApimgmtBaseConverter.INSTANCE;

    @Override
    public ApiListVO toVo(StandardApiBo bo) {
        // Null input gives null rather than an empty view.
        if ( bo == null ) {
            return null;
        }

        ApiListVO apiListVO = new ApiListVO();

        // The entity id becomes apiId and the category code becomes categoryId, matching the
        // renames declared in the interface.
        apiListVO.setApiId( bo.getId() );
        apiListVO.setCategoryId( bo.getCategory() );
        apiListVO.setVersion( boVersionVersion( bo ) );
        apiListVO.setApiVerId( boVersionId( bo ) );
        apiListVO.setApprovedStatusCode( boVersionApprovedStatusCode( bo ) );
        // The approved time is formatted as yyyy-MM-dd HH:mm:ss text, or is null when the version
        // or the time is missing.
        apiListVO.setApprovedTime( apimgmtBaseConverter.localDateTimeToString( boVersionApprovedTime( bo ) ) );
        // lastApplicant here holds the version's user id; fillVoDetails later overwrites both
        // applicant fields with names.
        apiListVO.setLastApplicant( boVersionUserId( bo ) );
        apiListVO.setFirstApplicant( bo.getFirstApplicant() );
        apiListVO.setName( bo.getName() );
        apiListVO.setBranch( bo.getBranch() );
        apiListVO.setMsgFormat( bo.getMsgFormat() );
        apiListVO.setRequester( bo.getRequester() );
        apiListVO.setProvider( bo.getProvider() );
        apiListVO.setTenantId( bo.getTenantId() );
        apiListVO.setBuildAcct( bo.getBuildAcct() );
        // The build time is formatted the same way as the approved time.
        apiListVO.setBuildTime( apimgmtBaseConverter.localDateTimeToString( bo.getBuildTime() ) );
        apiListVO.setDesignTenantId( bo.getDesignTenantId() );
        apiListVO.setTeamId( bo.getTeamId() );
        apiListVO.setApiType( bo.getApiType() );

        return apiListVO;
    }

    @Override
    public StandardApi toEntity(StandardApiBo bo) {
        if ( bo == null ) {
            return null;
        }

        // Only plain fields are copied; relation targets such as the category, group and project
        // links stay unset.
        StandardApi standardApi = new StandardApi();

        // Values are copied as-is without conversion, so the build time stays a date-time value on
        // the entity.
        standardApi.setId( bo.getId() );
        standardApi.setBuildAcct( bo.getBuildAcct() );
        standardApi.setBuildTime( bo.getBuildTime() );
        standardApi.setDescriptionEnUs( bo.getDescriptionEnUs() );
        standardApi.setDescriptionZhCn( bo.getDescriptionZhCn() );
        standardApi.setDescriptionZhTw( bo.getDescriptionZhTw() );
        standardApi.setName( bo.getName() );
        standardApi.setProvider( bo.getProvider() );
        standardApi.setRemarkEnUs( bo.getRemarkEnUs() );
        standardApi.setRemarkZhCn( bo.getRemarkZhCn() );
        standardApi.setRemarkZhTw( bo.getRemarkZhTw() );
        standardApi.setRequester( bo.getRequester() );
        standardApi.setTagEnUs( bo.getTagEnUs() );
        standardApi.setTagZhCn( bo.getTagZhCn() );
        standardApi.setTagZhTw( bo.getTagZhTw() );
        standardApi.setIsBatch( bo.getIsBatch() );
        standardApi.setMsgMdata( bo.getMsgMdata() );
        standardApi.setMsgFormat( bo.getMsgFormat() );
        standardApi.setTenantId( bo.getTenantId() );
        standardApi.setPackageName( bo.getPackageName() );
        standardApi.setGroup( bo.getGroup() );
        standardApi.setSyncType( bo.getSyncType() );
        standardApi.setPaging( bo.getPaging() );
        standardApi.setCategory( bo.getCategory() );
        standardApi.setProjectId( bo.getProjectId() );
        standardApi.setDesignTenantId( bo.getDesignTenantId() );
        standardApi.setTeamId( bo.getTeamId() );
        standardApi.setTeamType( bo.getTeamType() );
        standardApi.setParentApiName( bo.getParentApiName() );
        standardApi.setParentBranch( bo.getParentBranch() );
        standardApi.setParentApiTenantId( bo.getParentApiTenantId() );
        standardApi.setApiExtend( bo.getApiExtend() );
        standardApi.setFirstApplicant( bo.getFirstApplicant() );
        standardApi.setApiType( bo.getApiType() );
        standardApi.setProtocol( bo.getProtocol() );
        standardApi.setRequestMethod( bo.getRequestMethod() );
        standardApi.setBranch( bo.getBranch() );
        standardApi.setApiPath( bo.getApiPath() );
        standardApi.setTextId( bo.getTextId() );
        standardApi.setUseProduct( bo.getUseProduct() );
        standardApi.setSourceProduct( bo.getSourceProduct() );

        // Runs after the field copies and is the only place the version list is set.
        toEntityAfter( standardApi, bo );

        return standardApi;
    }

    /**
     * Each boVersion helper walks the business object and then its version, returning null as soon
     * as either is missing. A business object without a version therefore yields null version
     * fields instead of a NullPointerException.
     */
    private String boVersionVersion(StandardApiBo standardApiBo) {
        if ( standardApiBo == null ) {
            return null;
        }
        StandardApiVerBo version = standardApiBo.getVersion();
        if ( version == null ) {
            return null;
        }
        String version1 = version.getVersion();
        if ( version1 == null ) {
            return null;
        }
        return version1;
    }

    /**
     * The version id becomes apiVerId in the view.
     */
    private Long boVersionId(StandardApiBo standardApiBo) {
        if ( standardApiBo == null ) {
            return null;
        }
        StandardApiVerBo version = standardApiBo.getVersion();
        if ( version == null ) {
            return null;
        }
        Long id = version.getId();
        if ( id == null ) {
            return null;
        }
        return id;
    }

    private Integer boVersionApprovedStatusCode(StandardApiBo standardApiBo) {
        if ( standardApiBo == null ) {
            return null;
        }
        StandardApiVerBo version = standardApiBo.getVersion();
        if ( version == null ) {
            return null;
        }
        Integer approvedStatusCode = version.getApprovedStatusCode();
        if ( approvedStatusCode == null ) {
            return null;
        }
        return approvedStatusCode;
    }

    /**
     * Returned unformatted; toVo formats it through the base converter.
     */
    private LocalDateTime boVersionApprovedTime(StandardApiBo standardApiBo) {
        if ( standardApiBo == null ) {
            return null;
        }
        StandardApiVerBo version = standardApiBo.getVersion();
        if ( version == null ) {
            return null;
        }
        LocalDateTime approvedTime = version.getApprovedTime();
        if ( approvedTime == null ) {
            return null;
        }
        return approvedTime;
    }

    /**
     * The version's user id, which is placed in lastApplicant.
     */
    private String boVersionUserId(StandardApiBo standardApiBo) {
        if ( standardApiBo == null ) {
            return null;
        }
        StandardApiVerBo version = standardApiBo.getVersion();
        if ( version == null ) {
            return null;
        }
        String userId = version.getUserId();
        if ( userId == null ) {
            return null;
        }
        return userId;
    }
}
