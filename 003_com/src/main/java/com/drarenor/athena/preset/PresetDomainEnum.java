/*
 * Preset domains; ACTIVITY is the only one defined here.
 */
package com.drarenor.athena.preset;


public enum PresetDomainEnum {

    ACTIVITY;
}
