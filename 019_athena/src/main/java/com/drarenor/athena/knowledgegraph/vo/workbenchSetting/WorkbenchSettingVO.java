/*
 * Empty Lombok @Data class with no declared fields.
 */
package com.drarenor.athena.knowledgegraph.vo.workbenchSetting;

import lombok.Data;

@Data
public class WorkbenchSettingVO {
}
