/*
 * Request body carrying a single program code, with Lombok-generated accessors, equality and
 * toString.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ProgramAuthReqDto {
    private String programCode;
}
