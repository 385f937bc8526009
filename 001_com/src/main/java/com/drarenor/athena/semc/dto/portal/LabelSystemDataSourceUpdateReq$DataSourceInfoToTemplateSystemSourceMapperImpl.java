/*
 * Copies dataId, systemId and componentSource from a DataSourceInfo into a TemplateSystemSource,
 * matching the LabelSystemSource mapper line for line.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemSource;

import org.springframework.stereotype.Component;

/**
 * Spring bean implementing the TemplateSystemSource mapper interface.
 */
@Component
public class LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapperImpl implements LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper {

    @Override
    public TemplateSystemSource convert(LabelSystemDataSourceUpdateReq.DataSourceInfo source) {
        // Returns null rather than an empty entity when there is no source.
        if ( source == null ) {
            return null;
        }

        TemplateSystemSource templateSystemSource = new TemplateSystemSource();

        // Values pass through unchanged, nulls included; dataId carries no @NotNull, so it may
        // arrive null.
        templateSystemSource.setDataId( source.getDataId() );
        templateSystemSource.setSystemId( source.getSystemId() );
        templateSystemSource.setComponentSource( source.getComponentSource() );

        return templateSystemSource;
    }

    @Override
    public TemplateSystemSource convert(LabelSystemDataSourceUpdateReq.DataSourceInfo source, TemplateSystemSource target) {
        // With no source the given target is returned as it was; otherwise target must not be
        // null.
        if ( source == null ) {
            return target;
        }

        // Each of the three fields is replaced, even by null.
        target.setDataId( source.getDataId() );
        target.setSystemId( source.getSystemId() );
        target.setComponentSource( source.getComponentSource() );

        return target;
    }
}
