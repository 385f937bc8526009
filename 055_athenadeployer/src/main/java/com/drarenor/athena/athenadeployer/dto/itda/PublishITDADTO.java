/*
 * @Data bean of a code, a list of tenant ids and a Boolean state that may be null.
 */
package com.drarenor.athena.athenadeployer.dto.itda;

import java.util.List;
import lombok.Data;

@Data
public class PublishITDADTO {
    private List<String> tenantId;
    private String code;
    private Boolean state;
}
