/*
 * Carries one display-mode string, wrapped in a nested Summary, with Lombok-generated accessors
 * and equality.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class CardPresentConfigBO {
    /**
     * Starts null until set.
     */
    private Summary summary;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Summary {
        private String displayMode;
    }
}
