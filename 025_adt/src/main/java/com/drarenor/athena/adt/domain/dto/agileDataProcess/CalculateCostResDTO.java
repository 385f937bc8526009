/*
 * Holds a cost flag, which defaults to false, together with a message text.
 */
package com.drarenor.athena.adt.domain.dto.agileDataProcess;

import lombok.Data;

@Data
public class CalculateCostResDTO {

    private boolean costFlag;

    private String msg;
}
