/*
 * Pairs a JSON key with a state string; Lombok generates accessors, a builder and both
 * constructors.
 */
package com.drarenor.athena.atdm.statemanagement;

import net.sf.json.JSONObject;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class StateManagementDataKeyDO {

    private JSONObject key;

    private String state;
}
