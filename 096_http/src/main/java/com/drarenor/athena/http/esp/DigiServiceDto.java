/*
 * Holds service values as plain strings, with Lombok accessors plus empty and all-fields
 * constructors.
 */
package com.drarenor.athena.http.esp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DigiServiceDto {

    private String prod;

    private String uid;

    private String tenant_id;

    private String name;
}
