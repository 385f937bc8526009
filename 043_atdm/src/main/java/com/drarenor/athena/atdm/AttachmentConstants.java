/*
 * Holds the action id for uploading or saving attachments, plus four key names that go with it;
 * the class only declares string values.
 */
package com.drarenor.athena.atdm;

public final class AttachmentConstants {

    public static final String ATTACHMENT_ACTION_ID = "upload-or-save-attachment";

    public static final String SUBMIT_VARIABLE_NMAE = "submitVariableName";

    public static final String TARGET_SCHEMA_LIST_API = "targetSchemaListAPI";

    public static final String NEED_DELETE_FILES_API = "needDeleteFilesAPI";

    public static final String SCHEMA_DMC_ACCOUNT_MAP = "schemaDmcAccountMap";

}
