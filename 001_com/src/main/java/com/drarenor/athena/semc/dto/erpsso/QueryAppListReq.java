/*
 * Serializable query filter for an application list.
 */
package com.drarenor.athena.semc.dto.erpsso;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.validator.constraints.Range;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class QueryAppListReq implements Serializable {

    /**
     * A fixed serial version keeps the serialized form stable.
     */
    private static final long serialVersionUID = -1391567936094582752L;

    /**
     * Valid only as a numeric string from 0 to 1; null passes.
     */
    @Range(max = 1, message = "the filterType is illegal")
    private String filterType;

    private Integer isNeedApp;
}
