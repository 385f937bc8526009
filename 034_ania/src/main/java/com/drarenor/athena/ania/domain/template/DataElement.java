/*
 * Data holder for one data element: its key, name and data type string.
 */
package com.drarenor.athena.ania.domain.template;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DataElement {

    private String key;

    private String name;

    private String dataType;
}
