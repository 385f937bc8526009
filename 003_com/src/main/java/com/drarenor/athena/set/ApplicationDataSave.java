/*
 * Wraps a single save part in a public field, which also gets Lombok accessors.
 */
package com.drarenor.athena.set;

import com.drarenor.athena.set.part.ApplicationDataSavePart;
import lombok.Data;

@Data
public class ApplicationDataSave {
    public ApplicationDataSavePart part;
}
