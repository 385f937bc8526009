/*
 * DomainEntity plus an untyped lang value; equality also covers superclass fields.
 */
package com.drarenor.athena.kg.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CodedEntity extends DomainEntity {

    private Object lang;
}
