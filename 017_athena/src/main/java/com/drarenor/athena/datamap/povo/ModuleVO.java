/*
 * Lombok holder for a module's id and name.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

@Data
public class ModuleVO {

    private String id;

    private String name;
}
