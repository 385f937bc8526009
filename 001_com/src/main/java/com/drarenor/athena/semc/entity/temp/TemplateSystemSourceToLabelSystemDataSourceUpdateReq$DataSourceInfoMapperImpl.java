/*
 * Copies dataId, systemId and componentSource from a TemplateSystemSource into a
 * LabelSystemDataSourceUpdateReq.DataSourceInfo. This stateless Spring bean does the same work as
 * the custom-save mapper, but for the update request's nested type.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq;

import org.springframework.stereotype.Component;

@Component
public class TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapperImpl implements TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper {

    /**
     * Null in gives null out. Otherwise it returns a new DataSourceInfo that holds the three
     * copied values and nothing else.
     */
    @Override
    public LabelSystemDataSourceUpdateReq.DataSourceInfo convert(TemplateSystemSource source) {
        if ( source == null ) {
            return null;
        }

        LabelSystemDataSourceUpdateReq.DataSourceInfo dataSourceInfo = new LabelSystemDataSourceUpdateReq.DataSourceInfo();

        dataSourceInfo.setDataId( source.getDataId() );
        dataSourceInfo.setSystemId( source.getSystemId() );
        dataSourceInfo.setComponentSource( source.getComponentSource() );

        return dataSourceInfo;
    }

    /**
     * Overwrites the three fields of the target, nulls included, and returns that target. A null
     * source leaves the target unchanged, and a null target with a non-null source throws
     * NullPointerException.
     */
    @Override
    public LabelSystemDataSourceUpdateReq.DataSourceInfo convert(TemplateSystemSource source, LabelSystemDataSourceUpdateReq.DataSourceInfo target) {
        if ( source == null ) {
            return target;
        }

        target.setDataId( source.getDataId() );
        target.setSystemId( source.getSystemId() );
        target.setComponentSource( source.getComponentSource() );

        return target;
    }
}
