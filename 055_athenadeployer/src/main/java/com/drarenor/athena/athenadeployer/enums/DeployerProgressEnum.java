/*
 * Names six deployer progress stages as plain constants that carry no extra data.
 */
package com.drarenor.athena.athenadeployer.enums;

public enum DeployerProgressEnum {
    CHECK_DESIGNER_DATA,
    CHECK_TAG_DATA,
    COPY_DATA,
    UPDATECOMPLETE,
    UPDATE_DESIGNER_DATA,
    UPDATE_TAG_DATA;
}
