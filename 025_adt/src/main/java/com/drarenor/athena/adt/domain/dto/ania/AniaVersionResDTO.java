/*
 * Serializable response whose assistant list holds entries typed by the Assistant class nested in
 * AniaAssistantResDTO.
 */
package com.drarenor.athena.adt.domain.dto.ania;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AniaVersionResDTO implements Serializable {
    private List<AniaAssistantResDTO.Assistant> assistant;

    @Data
    public static class Assistant {
        private String assistantId;
        private String version;
    }
}
