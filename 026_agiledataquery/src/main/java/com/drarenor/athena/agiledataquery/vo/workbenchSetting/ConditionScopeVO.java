/*
 * Lombok data class with no fields; instances compare equal.
 */
package com.drarenor.athena.agiledataquery.vo.workbenchSetting;

import lombok.Data;

@Data
public class ConditionScopeVO {
}
