/*
 * Carries the list of custom application ids whose mobile access should be checked, with Lombok
 * generating accessors and constructors.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ValidMobileAppAuthReqDTO implements Serializable {
    private static final long serialVersionUID = 8125089434964410922L;
    /**
     * NotEmpty rejects a null or empty list; null elements inside it are not checked.
     */
    @NotEmpty(message = "param is missing")
    private List<Long> customApplicationIdList;
}
