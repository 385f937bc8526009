/*
 * Wraps a list of AuthorityAction records.
 */
package com.drarenor.athena.kg.authority.app;

import java.util.List;
import lombok.Data;

@Data
public class AppDetailInfo {

    private List<AuthorityAction> actions;
}
