/*
 * Lombok data holder for three string codes plus a list of integer line numbers, with a
 * completeness check.
 */
package com.drarenor.athena.knowledgegraph.domain.guide;

import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class GuideMechanismReference {
    private String mechanismCode;
    private String principleCode;
    private String detailCode;
    private List<Integer> lineNo;
    
    /**
     * Returns true when any one of the three codes is null or "", e.g. codes "a", "", "b" give
     * true; lineNo is not checked.
     */
    public boolean isEmpty(){
        return StringUtils.isEmpty(mechanismCode) ||
                StringUtils.isEmpty(principleCode) ||
                StringUtils.isEmpty(detailCode);
    }
}
