/*
 * Copies the three data-source fields (dataId, systemId, componentSource) of a request entry onto
 * a LabelSystemSource. It either fills a new object or updates one the caller supplies.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemSource;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapperImpl implements LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper {
    /**
     * Returns null for a null entry. Otherwise it returns a fresh entity with only the three ids
     * set; any other entity fields keep their defaults.
     */
    public LabelSystemSource convert(LabelSystemCustomSaveReq.DataSourceInfo source) {
        if (source == null) {
            return null;
        } else {
            LabelSystemSource labelSystemSource = new LabelSystemSource();
            labelSystemSource.setDataId(source.getDataId());
            labelSystemSource.setSystemId(source.getSystemId());
            labelSystemSource.setComponentSource(source.getComponentSource());
            return labelSystemSource;
        }
    }

    /**
     * Overwrites all three fields on target, even with nulls from the source. A null source
     * returns target unchanged; a non-null source with a null target throws NullPointerException.
     */
    public LabelSystemSource convert(LabelSystemCustomSaveReq.DataSourceInfo source, LabelSystemSource target) {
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
