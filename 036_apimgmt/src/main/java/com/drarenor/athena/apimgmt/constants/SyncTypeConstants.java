/*
 * Translates between the numbered processing-mode labels and their Long codes 1 and 2, logging an
 * error for any value outside that pair.
 */
package com.drarenor.athena.apimgmt.constants;

import lombok.extern.slf4j.Slf4j;

/**
 * 資料處理方式常數
 *
 */
@Slf4j
public class SyncTypeConstants {

  public static final String EMPTY = "";

  public static final String SYNC_NAME = "1.同步";
  public static final String FASYNC_NAME = "2.全異步";

  public static final Long SYNC_CODE = 1L;
  public static final Long FASYNC_CODE = 2L;

  public static final String[] SYNC_TYPE_ARRAY = {SYNC_NAME, FASYNC_NAME};

  /**
   * Unknown names return -1L; a null name throws NullPointerException from the switch.
   */
  public static Long getCodeByName(String pName) {
    Long tReturn;
    switch (pName) {
      case SYNC_NAME:
        tReturn = SYNC_CODE;
        break;
      case FASYNC_NAME:
        tReturn = FASYNC_CODE;
        break;
      default:
        tReturn = -1L;
        log.error("Invalid Sync Type Name: " + pName);
        break;
    }
    return tReturn;
  }

  /**
   * Comparison goes through Long.equals, so any Long holding 2 matches FASYNC_CODE by value; null
   * or any other value gives an empty string.
   */
  public static String getNameByCode(Long pCode) {
    String tReturn;
    if (SYNC_CODE.equals(pCode)) {
      tReturn = SYNC_NAME;
    } else if (FASYNC_CODE.equals(pCode)) {
      tReturn = FASYNC_NAME;
    } else {
      tReturn = EMPTY;
      log.error("Invalid Sync Type Code: " + pCode);
    }
    return tReturn;
  }
}
