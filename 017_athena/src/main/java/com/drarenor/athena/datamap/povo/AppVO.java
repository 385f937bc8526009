/*
 * Lombok data holder for an application's id, name and category id.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

@Data
public class AppVO {

    private String id;

    private String name;

    private String categoryId;

    private String idFirst;
}
