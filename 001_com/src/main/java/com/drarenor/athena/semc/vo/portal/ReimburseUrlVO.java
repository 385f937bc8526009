/*
 * Pairs a to-do URL with its mobile counterpart as plain strings.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

@Data
public class ReimburseUrlVO {
    private String toDoUrl;
    private String toDoMobileUrl;
}
