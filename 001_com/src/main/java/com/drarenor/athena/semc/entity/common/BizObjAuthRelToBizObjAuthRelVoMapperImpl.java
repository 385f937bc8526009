/*
 * Converts a BizObjAuthRel row into a BizObjAuthRelVo, either into a new object or by overwriting
 * a supplied one. Both paths copy the same five fields and parse the string object id into a Long.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.BizObjAuthRelVo;

import org.springframework.stereotype.Component;

@Component
public class BizObjAuthRelToBizObjAuthRelVoMapperImpl implements BizObjAuthRelToBizObjAuthRelVoMapper {

    @Override
    public BizObjAuthRelVo convert(BizObjAuthRel source) {
        if ( source == null ) {
            return null;
        }

        BizObjAuthRelVo bizObjAuthRelVo = new BizObjAuthRelVo();
        if(source.getBizObjId() != null) {
            // The entity stores the object id as text, so a value that is not a decimal long, such
            // as "12a", makes parseLong throw NumberFormatException.
            bizObjAuthRelVo.setBizObjId(Long.parseLong(source.getBizObjId()));
        }
        bizObjAuthRelVo.setBizObjType(source.getBizObjType());
        bizObjAuthRelVo.setBizObjSubType(source.getBizObjSubType());
        bizObjAuthRelVo.setAuthId(source.getAuthId());
        bizObjAuthRelVo.setAuthType(source.getAuthType());
        bizObjAuthRelVo.setAuthName(source.getAuthName());

        return bizObjAuthRelVo;
    }

    @Override
    public BizObjAuthRelVo convert(BizObjAuthRel source, BizObjAuthRelVo target) {
        // With a null source the target is returned untouched; otherwise target must be non-null.
        if ( source == null ) {
            return target;
        }

        if(source.getBizObjId() != null) {
            target.setBizObjId(Long.parseLong(source.getBizObjId()));
        } else {
            // Clearing the id here stops a reused target from keeping an earlier id when the
            // source id is null.
            target.setBizObjId(null);
        }
        target.setBizObjType(source.getBizObjType());
        target.setBizObjSubType(source.getBizObjSubType());
        target.setAuthId(source.getAuthId());
        target.setAuthType(source.getAuthType());
        target.setAuthName(source.getAuthName());

        return target;
    }
}
