/*
 * Copies a MobilePortalPreview into a MobilePortalInfo field by field, either into a new object or
 * over an existing target. Both paths copy the same inherited audit fields and portal fields. Only
 * the content list needs branching: it is copied into a separate list, or refilled inside the
 * target's existing list. mobilePortalId, endTime and portalContentList are not copied on either
 * path.
 */
package com.drarenor.athena.semc.entity.mobile;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so it can be injected wherever the mapper interface is requested.
 */
@Component
public class MobilePortalPreviewToMobilePortalInfoMapperImpl implements
    MobilePortalPreviewToMobilePortalInfoMapper {

  /**
   * A null source gives null; any other source gives a fresh MobilePortalInfo.
   */
  @Override
  public MobilePortalInfo convert(MobilePortalPreview source) {
    if ( source == null ) {
      return null;
    }

    MobilePortalInfo mobilePortalInfo = new MobilePortalInfo();

    // Inherited audit fields come first: creation, modification and deletion times, the users
    // behind them, and the deletion flag.
    mobilePortalInfo.setCreateTime( source.getCreateTime() );
    mobilePortalInfo.setModifyTime( source.getModifyTime() );
    mobilePortalInfo.setCreateUserId( source.getCreateUserId() );
    mobilePortalInfo.setModifyUserId( source.getModifyUserId() );
    mobilePortalInfo.setDelTime( source.getDelTime() );
    mobilePortalInfo.setDelFlag( source.getDelFlag() );
    mobilePortalInfo.setDelUserId( source.getDelUserId() );
    mobilePortalInfo.setId( source.getId() );
    mobilePortalInfo.setDefaultFlag( source.getDefaultFlag() );
    mobilePortalInfo.setPortalType( source.getPortalType() );
    mobilePortalInfo.setTitle( source.getTitle() );
    mobilePortalInfo.setBgColor( source.getBgColor() );
    mobilePortalInfo.setName( source.getName() );
    mobilePortalInfo.setPortalDesc( source.getPortalDesc() );
    mobilePortalInfo.setStatus( source.getStatus() );
    mobilePortalInfo.setPortalImgId( source.getPortalImgId() );
    mobilePortalInfo.setTenantId( source.getTenantId() );
    mobilePortalInfo.setCreateUserName( source.getCreateUserName() );
    mobilePortalInfo.setModifyUserName( source.getModifyUserName() );
    // Wrapping the list in a new ArrayList keeps later additions and removals on either side
    // separate, though the elements are the same objects; with a null list the setter is never
    // called.
    List<MobilePortalInfoContent> list = source.getContentList();
    if ( list != null ) {
      mobilePortalInfo.setContentList( new ArrayList<MobilePortalInfoContent>( list ) );
    }

    return mobilePortalInfo;
  }

  /**
   * Updates target in place and returns it, and a null source returns the target unchanged; target
   * must be non-null whenever source is.
   */
  @Override
  public MobilePortalInfo convert(MobilePortalPreview source, MobilePortalInfo target) {
    if ( source == null ) {
      return target;
    }

    // Each scalar field overwrites the target's value, even when the source value is null.
    target.setCreateTime( source.getCreateTime() );
    target.setModifyTime( source.getModifyTime() );
    target.setCreateUserId( source.getCreateUserId() );
    target.setModifyUserId( source.getModifyUserId() );
    target.setDelTime( source.getDelTime() );
    target.setDelFlag( source.getDelFlag() );
    target.setDelUserId( source.getDelUserId() );
    target.setId( source.getId() );
    target.setDefaultFlag( source.getDefaultFlag() );
    target.setPortalType( source.getPortalType() );
    target.setTitle( source.getTitle() );
    target.setBgColor( source.getBgColor() );
    target.setName( source.getName() );
    target.setPortalDesc( source.getPortalDesc() );
    target.setStatus( source.getStatus() );
    target.setPortalImgId( source.getPortalImgId() );
    target.setTenantId( source.getTenantId() );
    target.setCreateUserName( source.getCreateUserName() );
    target.setModifyUserName( source.getModifyUserName() );
    // An existing target list is refilled in place, so references to it stay valid. For example, a
    // target list [a, b] and a source list [c] leave [c] in the same list object; a null source
    // list instead nulls the target's list.
    if ( target.getContentList() != null ) {
      List<MobilePortalInfoContent> list = source.getContentList();
      if ( list != null ) {
        target.getContentList().clear();
        target.getContentList().addAll( list );
      }
      else {
        target.setContentList( null );
      }
    }
    else {
      // With no target list, this matches the single-argument convert: copy the list if present,
      // otherwise leave it null.
      List<MobilePortalInfoContent> list = source.getContentList();
      if ( list != null ) {
        target.setContentList( new ArrayList<MobilePortalInfoContent>( list ) );
      }
    }

    return target;
  }
}
