/*
 * Lombok data holder pairing a code with a name.
 */
package com.drarenor.athena.atdm.importstatistics.application.mechanism;

import lombok.Data;

@Data
public class Mechanism {

    private String code;

    private String name;
}
