/*
 * Request carrying a single employee ID, mapped to JSON by Jackson.
 */
package com.drarenor.athena.semc.dto.homepage;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DataMonitorToDoReq implements Serializable {

    /**
     * Jackson writes and reads this under the key FK_EmpID, not the field name.
     */
    @JsonProperty("FK_EmpID")
    private String fkEmpId;
}
