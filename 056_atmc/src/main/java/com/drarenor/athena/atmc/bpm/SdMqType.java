package com.drarenor.athena.atmc.bpm;

import lombok.Data;

/**
 * SdMqType
 */
@Data
public class SdMqType {

}
