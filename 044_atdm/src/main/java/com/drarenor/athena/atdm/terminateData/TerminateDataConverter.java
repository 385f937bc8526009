/*
 * Turns a TerminateDataDTO into a new TerminateDataDO by copying same-named properties; a null
 * input gives null.
 */
package com.drarenor.athena.atdm.terminateData;

import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.TerminateDataDTO;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class TerminateDataConverter {

    public TerminateDataDO convert(TerminateDataDTO terminateDataDTO) {
        if (terminateDataDTO == null) {
            return null;
        }
        TerminateDataDO terminateDataDO = new TerminateDataDO();
        // Spring BeanUtils copies only properties whose names and types match; DO fields with no
        // match keep their default null.
        BeanUtils.copyProperties(terminateDataDTO, terminateDataDO);
        return terminateDataDO;
    }
}
