/*
 * Maps the grant VO to its entity as a Spring bean, copying six fields one by one; one method
 * builds a new entity, and the other overwrites a given one.
 */
package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.BizObjAuthRel;

import org.springframework.stereotype.Component;

@Component
public class BizObjAuthRelVoToBizObjAuthRelMapperImpl implements BizObjAuthRelVoToBizObjAuthRelMapper {

    @Override
    public BizObjAuthRel convert(BizObjAuthRelVo vo) {
        // A null source yields null rather than an empty entity.
        if ( vo == null ) {
            return null;
        }

        BizObjAuthRel bizObjAuthRel = new BizObjAuthRel();

        // bizObjId becomes its decimal string, so 42L gives "42"; a null id leaves the new
        // entity's field unset.
        if ( vo.getBizObjId() != null ) {
            bizObjAuthRel.setBizObjId( String.valueOf( vo.getBizObjId() ) );
        }
        bizObjAuthRel.setBizObjType( vo.getBizObjType() );
        bizObjAuthRel.setBizObjSubType( vo.getBizObjSubType() );
        bizObjAuthRel.setAuthId( vo.getAuthId() );
        bizObjAuthRel.setAuthType( vo.getAuthType() );
        bizObjAuthRel.setAuthName( vo.getAuthName() );

        return bizObjAuthRel;
    }

    @Override
    public BizObjAuthRel convert(BizObjAuthRelVo vo, BizObjAuthRel target) {
        // A null source returns the target unchanged, and target must be non-null whenever vo is
        // non-null.
        if ( vo == null ) {
            return target;
        }

        if ( vo.getBizObjId() != null ) {
            target.setBizObjId( String.valueOf( vo.getBizObjId() ) );
        }
        else {
            // Unlike the creating method, a null id clears the target's existing value, so every
            // field is overwritten, nulls included.
            target.setBizObjId( null );
        }
        target.setBizObjType( vo.getBizObjType() );
        target.setBizObjSubType( vo.getBizObjSubType() );
        target.setAuthId( vo.getAuthId() );
        target.setAuthType( vo.getAuthType() );
        target.setAuthName( vo.getAuthName() );

        return target;
    }
}
