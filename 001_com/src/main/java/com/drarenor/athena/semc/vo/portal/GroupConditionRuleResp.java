/*
 * Holds one condition's name and code as a serializable response pair, built either empty or with
 * both values.
 */
package com.drarenor.athena.semc.vo.portal;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GroupConditionRuleResp implements Serializable {

    /**
     * The fixed UID keeps serialized forms compatible when the class changes.
     */
    private static final long serialVersionUID = 9145874482305516694L;

    private String conditionName;
    private String conditionCode;
}
