/*
 * Holds one access-check result, pairing a custom application id with its flag.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ValidMobileAppAuthRespDTO implements Serializable {
    private static final long serialVersionUID = -3603581331706442579L;
    private Long customApplicationId;
    /**
     * Starts false, so a no-args instance reports no access until set; the all-args constructor
     * can still pass null.
     */
    private Boolean authFlag = Boolean.FALSE;
}
