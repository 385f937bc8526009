/*
 * Holds emc email, push and notice-setting request paths, plus the email type value.
 */
package com.drarenor.athena.atmc.http.constant;

public class EmcApiConstant {

    private EmcApiConstant(){}

    public static final String SEND_EMAIL_URL = "/api/emc/v1/message/email";

    public static final String MESSAGE_PUSH="/api/emc/v1/message/push";

    public static final String NOTICES_SETTINGS_ID_PREVIEW_ID="/api/emc/v2/notices/settings/{previewId}";

    /**
     * A plain value, not a request path.
     */
    public static final String NOTICES_SETTINGS_TYPE_EMAIL = "email";

}
