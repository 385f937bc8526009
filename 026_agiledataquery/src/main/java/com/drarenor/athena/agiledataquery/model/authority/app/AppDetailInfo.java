/*
 * Holds an untyped actions list whose elements are plain Objects, so readers must inspect or cast
 * them.
 */
package com.drarenor.athena.agiledataquery.model.authority.app;

import java.util.List;
import lombok.Data;

@Data
public class AppDetailInfo {

    private List<Object> actions;
}
