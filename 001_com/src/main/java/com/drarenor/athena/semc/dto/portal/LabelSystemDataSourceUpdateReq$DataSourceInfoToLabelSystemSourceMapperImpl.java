/*
 * Turns one DataSourceInfo into a LabelSystemSource by copying dataId, systemId and
 * componentSource, either into a new entity or onto an existing one.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemSource;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapperImpl implements LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper {

    @Override
    public LabelSystemSource convert(LabelSystemDataSourceUpdateReq.DataSourceInfo source) {
        // Null in, null out; no empty entity is built.
        if ( source == null ) {
            return null;
        }

        LabelSystemSource labelSystemSource = new LabelSystemSource();

        // Values are passed as they are, so a null dataId, which DataSourceInfo does not
        // constrain, stays null here.
        labelSystemSource.setDataId( source.getDataId() );
        labelSystemSource.setSystemId( source.getSystemId() );
        labelSystemSource.setComponentSource( source.getComponentSource() );

        return labelSystemSource;
    }

    @Override
    public LabelSystemSource convert(LabelSystemDataSourceUpdateReq.DataSourceInfo source, LabelSystemSource target) {
        // A null source leaves target unchanged; with a non-null source, a null target would fail
        // on the first setter.
        if ( source == null ) {
            return target;
        }

        // All three fields are overwritten, nulls included.
        target.setDataId( source.getDataId() );
        target.setSystemId( source.getSystemId() );
        target.setComponentSource( source.getComponentSource() );

        return target;
    }
}
