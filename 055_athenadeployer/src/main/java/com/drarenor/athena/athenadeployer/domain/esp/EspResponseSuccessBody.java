/*
 * @Data bean that wraps a single list of EspResponseField entries, named field.
 */
package com.drarenor.athena.athenadeployer.domain.esp;

import java.util.List;
import lombok.Data;

@Data
public class EspResponseSuccessBody {
    private List<EspResponseField> field;
}
