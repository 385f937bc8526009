/*
 * Email type constants; taskEmail is the only one.
 */
package com.drarenor.athena.atmc.email.domain;

/**
 * EmailTypeEnum
 */
public enum EmailTypeEnum {
    taskEmail
}
