/*
 * Bundles a list of Long ids with two Integer fields, bindFlag and appType; Lombok generates
 * accessors and constructors.
 */
package com.drarenor.athena.semc.dto.erpsso;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SsoBindReq implements Serializable {

    private List<Long> idList;
    private Integer bindFlag;
    private Integer appType;
}
