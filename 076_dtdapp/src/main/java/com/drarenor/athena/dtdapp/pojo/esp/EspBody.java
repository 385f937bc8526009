/*
 * Holds the std_data envelope, and Lombok generates its accessors and equality methods.
 */
package com.drarenor.athena.dtdapp.pojo.esp;

import lombok.Data;

@Data
public class EspBody {
    private StdData std_data;
}
