/*
 * Serializable group query that can be built with the builder or either constructor; only
 * dataModel and the three string lengths are checked.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class QueryGroupReq implements Serializable {

    private static final long serialVersionUID = -5078948447176163555L;

    private String groupCode;

    /**
     * Only 0 or 1 pass, and a null value passes because Range skips null.
     */
    @Range(min = 0,max = 1,message = "the data_model is illegal")
    private Integer dataModel;

    /**
     * Length counts characters, so a 100-character name passes and a 101-character one fails.
     */
    @Length(max = 100,message = "the length of middle system name cannot over 200")
    private String middleSystemName;

    @Length(max = 100,message = "the length of middle system uid cannot over 200")
    private String middleSystemUid;

    /**
     * A null restUrl passes, while any URL longer than 500 characters fails.
     */
    @Length(max = 500,message = "the length of the restUrl cannot over 500")
    private String restUrl;

    private Long systemId;

    private String clientId;

}
