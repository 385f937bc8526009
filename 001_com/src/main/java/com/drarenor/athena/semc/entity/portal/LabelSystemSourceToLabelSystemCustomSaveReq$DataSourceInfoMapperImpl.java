/*
 * Turns a LabelSystemSource into LabelSystemCustomSaveReq.DataSourceInfo by copying dataId,
 * systemId and componentSource; both overloads copy exactly these three properties.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapperImpl implements LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper {

    /**
     * Returns a new DataSourceInfo, or null for a null source.
     */
    @Override
    public LabelSystemCustomSaveReq.DataSourceInfo convert(LabelSystemSource source) {
        if ( source == null ) {
            return null;
        }

        LabelSystemCustomSaveReq.DataSourceInfo dataSourceInfo = new LabelSystemCustomSaveReq.DataSourceInfo();

        dataSourceInfo.setDataId( source.getDataId() );
        dataSourceInfo.setSystemId( source.getSystemId() );
        dataSourceInfo.setComponentSource( source.getComponentSource() );

        return dataSourceInfo;
    }

    /**
     * Overwrites the three properties on the caller's target and returns it. A null source leaves
     * the target as it is, while a null target with a non-null source throws NullPointerException.
     */
    @Override
    public LabelSystemCustomSaveReq.DataSourceInfo convert(LabelSystemSource source, LabelSystemCustomSaveReq.DataSourceInfo target) {
        if ( source == null ) {
            return target;
        }

        target.setDataId( source.getDataId() );
        target.setSystemId( source.getSystemId() );
        target.setComponentSource( source.getComponentSource() );

        return target;
    }
}
