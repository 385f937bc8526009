package com.drarenor.athena.atmc.util.dingding;

import lombok.Data;

/**
 * Sample
 */
@Data
public class Sample {

}
