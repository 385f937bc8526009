/*
 * Records a mechanism key, instance id, key and Integer status for one archive entry.
 */
package com.drarenor.athena.knowledgegraph.domain2.mechanism;

import lombok.Data;

@Data
public class MechanismAchiveRecord {

    private String instanceId;

    private String mechanismKey;

    private String key;

    private Integer status;
}
