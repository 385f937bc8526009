/*
 * Empty Lombok @Data class, no fields inside.
 */
package com.drarenor.athena.knowledgegraph.workbenchSetting;

import lombok.Data;

@Data
public class WorkbenchSettingSaveRequest {
}
