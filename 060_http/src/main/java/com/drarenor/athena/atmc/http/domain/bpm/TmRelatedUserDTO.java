/*
 * Extends the user DTO with two extra fields, and Lombok generates accessors for them.
 */
package com.drarenor.athena.atmc.http.domain.bpm;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import lombok.Data;

@Data
public class TmRelatedUserDTO extends TmUserDTO {
    private String choosePolicy;
    /**
     * Typed as Object, so it accepts a value of any type.
     */
    private Object processType;
}
