/*
 * Holds a single id, a list of ids and a tid string.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import java.util.List;
import lombok.Data;

@Data
public class DeleteVo {

    private String id;

    private List<String> ids;

    private String tid;
}
