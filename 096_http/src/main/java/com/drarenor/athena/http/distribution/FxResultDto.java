/*
 * Generic wrapper whose single field holds a StdData typed by the payload T.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

@Data
public class FxResultDto<T> {

    private StdData<T> stdData;
}
