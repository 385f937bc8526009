/*
 * Holds an untyped total alongside a list of AppPurchaseInfo entries.
 */
package com.drarenor.athena.kg.authority;

import java.util.List;
import lombok.Data;

@Data
public class AppAuthorizationsResponse {

    private Object total;

    private List<AppPurchaseInfo> list;
}
