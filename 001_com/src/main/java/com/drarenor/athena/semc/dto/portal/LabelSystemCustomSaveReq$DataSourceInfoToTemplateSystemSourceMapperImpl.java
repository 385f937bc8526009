/*
 * Copies dataId, systemId and componentSource from a request entry onto a TemplateSystemSource. It
 * does the same three-field copy as the LabelSystemSource mapper, so both targets stay in step
 * when the request changes.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.temp.TemplateSystemSource;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapperImpl implements LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper {
    /**
     * Returns null for a null entry. Otherwise it returns a new template source with only the
     * three fields copied; null values in the entry stay null.
     */
    public TemplateSystemSource convert(LabelSystemCustomSaveReq.DataSourceInfo source) {
        if (source == null) {
            return null;
        } else {
            TemplateSystemSource templateSystemSource = new TemplateSystemSource();
            templateSystemSource.setDataId(source.getDataId());
            templateSystemSource.setSystemId(source.getSystemId());
            templateSystemSource.setComponentSource(source.getComponentSource());
            return templateSystemSource;
        }
    }

    /**
     * Updates target in place and returns the same instance. A null source leaves target as it
     * was, and any null field in the source overwrites the target's value.
     */
    public TemplateSystemSource convert(LabelSystemCustomSaveReq.DataSourceInfo source, TemplateSystemSource target) {
        if (source == null) {
            return target;
        } else {
            target.setDataId(source.getDataId());
            target.setSystemId(source.getSystemId());
            target.setComponentSource(source.getComponentSource());
            return target;
        }
    }
}
