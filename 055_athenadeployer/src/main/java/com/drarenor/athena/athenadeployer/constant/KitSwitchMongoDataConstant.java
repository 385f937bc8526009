/*
 * JSON array text listing databases and their collections: knowledgegraphSystem with five
 * collections, datamap with seven and tagSystem with one.
 */
package com.drarenor.athena.athenadeployer.constant;

public class KitSwitchMongoDataConstant {
    /**
     * Each object has a dbName string and a collectionName array, even for a single collection.
     * The tabs and newlines are only layout, and the database names equal the matching
     * Constant.athenaMongoDB_* values.
     */
    public static final String mongoData = "[{\n" +
            "\t\"dbName\" : \"knowledgegraphSystem\",\n" +
            "\t\"collectionName\" : [\n" +
            "\t\t\"applicationRelation\",\n" +
            "\t\t\"monitorRuleProductConfig\",\n" +
            "\t\t\"parts\",\n" +
            "\t\t\"sets\",\n" +
            "\t\t\"variableDefinition\"\n" +
            "\t]\n" +
            "},\n" +
            "{\n" +
            "\t\"dbName\" : \"datamap\",\n" +
            "\t\"collectionName\" : [\n" +
            "\t\t\"task\",\n" +
            "\t\t\"activity\",\n" +
            "\t\t\"flowGraph\",\n" +
            "\t\t\"project\",\n" +
            "\t\t\"dataState\",\n" +
            "\t\t\"dataDescription\",\n" +
            "\t\t\"pageView\"\n" +
            "\t]\n" +
            "},\n" +
            "{\n" +
            "\t\"dbName\" : \"tagSystem\",\n" +
            "\t\"collectionName\" : [ \"taggingData\" ]\n" +
            "}]";
}
