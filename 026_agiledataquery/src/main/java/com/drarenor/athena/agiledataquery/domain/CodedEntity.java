/*
 * A domain entity whose business key is its own code, returned unchanged.
 */
package com.drarenor.athena.agiledataquery.domain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CodedEntity extends DomainEntity{

    private String code;

    @Override
    public String entityBizCode() {
        return code;
    }
}
