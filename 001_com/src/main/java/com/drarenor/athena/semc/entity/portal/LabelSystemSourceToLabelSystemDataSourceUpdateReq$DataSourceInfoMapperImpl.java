/*
 * Copies dataId, systemId and componentSource from a LabelSystemSource into
 * LabelSystemDataSourceUpdateReq.DataSourceInfo. These are the same three properties the
 * custom-save mapper copies, so both request types receive identical values.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapperImpl implements LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper {

    /**
     * A null source gives null; otherwise the result is a fresh DataSourceInfo with the three
     * properties set.
     */
    @Override
    public LabelSystemDataSourceUpdateReq.DataSourceInfo convert(LabelSystemSource source) {
        if ( source == null ) {
            return null;
        }

        LabelSystemDataSourceUpdateReq.DataSourceInfo dataSourceInfo = new LabelSystemDataSourceUpdateReq.DataSourceInfo();

        dataSourceInfo.setDataId( source.getDataId() );
        dataSourceInfo.setSystemId( source.getSystemId() );
        dataSourceInfo.setComponentSource( source.getComponentSource() );

        return dataSourceInfo;
    }

    @Override
    public LabelSystemDataSourceUpdateReq.DataSourceInfo convert(LabelSystemSource source, LabelSystemDataSourceUpdateReq.DataSourceInfo target) {
        // Returning the target untouched for a null source lets callers pass the result on without
        // a check; a null target with a non-null source throws NullPointerException at the first
        // setter.
        if ( source == null ) {
            return target;
        }

        target.setDataId( source.getDataId() );
        target.setSystemId( source.getSystemId() );
        target.setComponentSource( source.getComponentSource() );

        return target;
    }
}
