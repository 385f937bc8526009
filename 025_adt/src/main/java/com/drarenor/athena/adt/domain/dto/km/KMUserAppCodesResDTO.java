/*
 * Serializable response holding a list of app code strings; Lombok's @Data supplies the accessors.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class KMUserAppCodesResDTO implements Serializable {
    /**
     * 用户最大的计费单品
     */
    List<String> appCodes;
}
