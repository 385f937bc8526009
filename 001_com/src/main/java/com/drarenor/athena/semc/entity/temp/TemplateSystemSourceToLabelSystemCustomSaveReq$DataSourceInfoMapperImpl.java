/*
 * Copies dataId, systemId and componentSource from a TemplateSystemSource into a
 * LabelSystemCustomSaveReq.DataSourceInfo. This stateless Spring bean is the implementation of the
 * interface beside it.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;

import org.springframework.stereotype.Component;

@Component
public class TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapperImpl implements TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper {

    /**
     * Null in gives null out. Otherwise it returns a new DataSourceInfo that holds just those
     * three values.
     */
    @Override
    public LabelSystemCustomSaveReq.DataSourceInfo convert(TemplateSystemSource source) {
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
     * Sets the three fields on the given target, nulls included, and returns it. A null source
     * returns the target unchanged, and a null target then throws NullPointerException.
     */
    @Override
    public LabelSystemCustomSaveReq.DataSourceInfo convert(TemplateSystemSource source, LabelSystemCustomSaveReq.DataSourceInfo target) {
        if ( source == null ) {
            return target;
        }

        target.setDataId( source.getDataId() );
        target.setSystemId( source.getSystemId() );
        target.setComponentSource( source.getComponentSource() );

        return target;
    }
}
