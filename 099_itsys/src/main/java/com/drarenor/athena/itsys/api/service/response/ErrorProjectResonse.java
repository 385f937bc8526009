/*
 * Result of an error-project query: a list of entries, each holding one process serial number and
 * creatable with new ErorPojectData(serial).
 */
package com.drarenor.athena.itsys.api.service.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class ErrorProjectResonse {

    private List<ErorPojectData> data;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ErorPojectData {
        private String processSerialNumber;
    }
}
