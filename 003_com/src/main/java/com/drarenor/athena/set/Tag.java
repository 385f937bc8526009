/*
 * Category and code pair; Lombok provides a builder plus a no-argument constructor and an
 * all-arguments constructor.
 */
package com.drarenor.athena.set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Tag {

    private String category;

    private String code;
}
