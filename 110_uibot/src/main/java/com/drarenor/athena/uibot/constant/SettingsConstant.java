/*
 * Two setting-key strings; TITLE's value is tableTitle, not title.
 */
package com.drarenor.athena.uibot.constant;

public class SettingsConstant {
        public final static String SUPPRESS_AUTO_ADD_ROW = "suppressAutoAddRow";

        public final static String TITLE = "tableTitle";

}
