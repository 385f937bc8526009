/*
 * Lombok data holder wrapping a StdData payload with a success flag and message.
 */
package com.drarenor.athena.knowledgegraph.domain.esp;

import lombok.Data;

@Data
public class EspBody {
    
    private StdData std_data;

    private Boolean success;

    private String msg;

}
