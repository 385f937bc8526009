package com.drarenor.athena.atmc.bpm;

import lombok.Data;

/**
 * BpmUtils
 */
@Data
public class BpmUtils {

}
