/*
 * Keeps graph node appearance as JSON text: markup arrays name SVG elements by tagName and
 * selector, and attrs objects set stroke, fill, corner radius, offsets and label wrap for each
 * selector. Selector names tie two pairs together: markup goes with attrsForComposite and
 * attrsForInvokeSubProject, and otherMarkup goes with otherAttrs. The start, end and gateway attrs
 * set only body and label, and startGraphData is a whole node with position, size, attrs and
 * ports. Nothing here checks the JSON, so an edit must keep quotes, commas and braces balanced and
 * keep selector names matching across each pair.
 */
package com.drarenor.athena.constant;

/**
 * In markup, the wrap rect comes before body, and SVG paints later elements on top, so body covers
 * wrap. attrsForComposite offsets wrap 4 units right and 4 down. attrsForInvokeSubProject instead
 * gives wrap width 70, shifts it 3 units left with refX -3, sets no refY, and gives body no rx or
 * ry. In otherAttrs, the circle selector is a 16 by 16 rect with rx and ry 9; SVG clamps a corner
 * radius to half the side, here 8, so it draws as a full circle. The 14 by 14 image at refX 56,
 * refY -8 sits 1 unit inside that circle's left and right edges.
 */
public class X6BrushDataConstant {
    /**
     * 标签：父级带有包围效果的组件
     */
    public static final String markup = "[" +
            "{\"tagName\": \"rect\",  \"selector\": \"wrap\" }," +
            "{ \"tagName\": \"rect\",\"selector\": \"body\"}," +
            "{\"tagName\": \"text\",\"selector\": \"label\"}]";

    /**
     * 标签：非父级带有包围效果的组件
     */
    public static final String otherMarkup = "[" +
            "{\"tagName\":\"rect\",\"selector\":\"body\"}," +
            "{\"tagName\":\"text\",\"selector\":\"label\"}," +
            "{\"tagName\":\"rect\",\"selector\":\"circle\"}," +
            "{\"tagName\":\"image\"}" +
            "]";

    /**
     * 数据：父级组件
     */
    public static final String attrsForComposite = "{" +
            "\"body\": {" +
            "\"strokeWidth\": 1," +
            "\"stroke\": \"#2113D9\"," +
            "\"fill\": \"#DAE8FF\"," +
            "\"rx\": 6," +
            "\"ry\": 6}," +
            "\"wrap\": {"+
            "\"width\": 64,"+
            "\"height\": 38,"+
            "\"strokeWidth\": 1,"+
            "\"stroke\": \"#2113D9\","+
            "\"fill\": \"#DAE8FF\","+
            "\"rx\": 6,"+
            "\"ry\": 6,"+
            "\"refX\": 4,"+
            "\"refY\": 4}," +
            "\"label\": {" +
            "\"text\": \"\"," +
            "\"fontSize\": 13," +
            "\"fill\": \"#333\"," +
            "\"textWrap\": {\"width\": 64,\"ellipsis\":true}" +
            "}" +
            "}";

    /**
     * 数据：子项目调用
     */
    public static final String attrsForInvokeSubProject = "{" +
            "\"body\": {" +
                "\"strokeWidth\": 1," +
                "\"stroke\": \"#2113D9\"," +
                "\"fill\": \"#DAE8FF\"}," +

            "\"wrap\": {"+
                "\"width\": 70,"+
                "\"height\": 38,"+
                "\"strokeWidth\": 1,"+
                "\"stroke\": \"#2113D9\","+
                "\"fill\": \"#DAE8FF\","+
                "\"rx\": 6,"+
                "\"ry\": 6," +
                "\"refX\": -3}," +

            "\"label\": {" +
                "\"text\": \"\"," +
                "\"fontSize\": 13," +
                "\"fill\": \"#333\"," +
                "\"textWrap\": {\"width\": 64,\"ellipsis\":true}}" +
        "}";


    /**
     * 数据：类型不是父级组件
     */
    public static final String otherAttrs = "{" +
            "\"body\": {" +
                "\"strokeWidth\": 1," +
                "\"stroke\": \"#2113D9\"," +
                "\"fill\": \"#DAE8FF\"," +
                "\"rx\": 6," +
                "\"ry\": 6" +
                "}," +
            "\"label\": {" +
                "\"text\": \"\"," +
                "\"fontSize\": 12," +
                "\"fill\": \"#333\"," +
                "\"textWrap\":{\"width\":66,\"ellipsis\":true}" +
            "}," +
            "\"circle\": {" +
                "\"width\": 16," +
                "\"height\": 16," +
                "\"refX\":55," +
                "\"refY\":-8," +
                "\"rx\":9," +
                "\"ry\":9," +
                "\"fill\":\"#2113d9\"," +
                "\"strokeWidth\":0" +
            "}," +
            "\"image\":{\"width\": 14,\"height\": 14,\"refX\":56,\"refY\":-8,\"xlink:href\":\"\"}" +
        "}";


    /**
     * Body and label for the start node: stroke width 1, label text 开始 (start), and wrap width 50
     * with ellipsis. The \n and \t escapes only lay out the text; JSON allows whitespace between
     * tokens, so they do not change the parsed value. startGraphData repeats this body and label
     * but drops textWrap.
     */
    public static final String startAttrs = "{\n" +
            "\t\"body\": {\n" +
            "\t\t\"fill\": \"#DAE8FF\",\n" +
            "\t\t\"stroke\": \"#2113D9\",\n" +
            "\t\t\"strokeWidth\": 1\n" +
            "\t},\n" +
            "\t\"label\": {\n" +
            "\t\t\"fontSize\": 12,\n" +
            "\t\t\"text\": \"开始\",\n" +
            "\t\t\"fill\": \"#333\",\n" +
            "\t\t\"textWrap\": {\n" +
            "\t\t\t\"width\": 50,\n" +
            "\t\t\t\"ellipsis\": true\n" +
            "\t\t}\n" +
            "\t}\n" +
            "}";

    /**
     * Same structure as startAttrs. Only the stroke colour, strokeWidth 3 instead of 1, and the
     * label text 结束 (end) differ, so the end node gets a thicker, differently coloured outline.
     */
    public static final String endAttrs = "{\n" +
            "\t\"body\": {\n" +
            "\t\t\"fill\": \"#DAE8FF\",\n" +
            "\t\t\"stroke\": \"#746FE5\",\n" +
            "\t\t\"strokeWidth\": 3\n" +
            "\t},\n" +
            "\t\"label\": {\n" +
            "\t\t\"fontSize\": 12,\n" +
            "\t\t\"text\": \"结束\",\n" +
            "\t\t\"fill\": \"#333\",\n" +
            "\t\t\"textWrap\": {\n" +
            "\t\t\t\"width\": 50,\n" +
            "\t\t\t\"ellipsis\": true\n" +
            "\t\t}\n" +
            "\t}\n" +
            "}";

    /**
     * A complete start node: a 50 by 50 circle at position 100, 100 with zIndex 1. The value start
     * appears as id, nodeType, data.id and data.activityType; these are separate fields, so
     * changing one leaves the others unchanged. The four port groups (top, right, bottom and left)
     * are identical except for position: radius 4, magnet true and visibility hidden. items places
     * one port in each group with a fixed id, so every copy of this text carries the same four
     * port ids.
     */
    public static final String startGraphData = "{\n" +
            "\t\"position\": {\n" +
            "\t\t\"x\": 100,\n" +
            "\t\t\"y\": 100\n" +
            "\t},\n" +
            "\t\"size\": {\n" +
            "\t\t\"width\": 50,\n" +
            "\t\t\"height\": 50\n" +
            "\t},\n" +
            "\t\"attrs\": {\n" +
            "\t\t\"body\": {\n" +
            "\t\t\t\"fill\": \"#DAE8FF\",\n" +
            "\t\t\t\"stroke\": \"#2113D9\",\n" +
            "\t\t\t\"strokeWidth\": 1\n" +
            "\t\t},\n" +
            "\t\t\"label\": {\n" +
            "\t\t\t\"fontSize\": 12,\n" +
            "\t\t\t\"text\": \"开始\",\n" +
            "\t\t\t\"fill\": \"#333\"\n" +
            "\t\t}\n" +
            "\t},\n" +
            "\t\"visible\": true,\n" +
            "\t\"shape\": \"circle\",\n" +
            "\t\"id\": \"start\",\n" +
            "\t\"nodeType\": \"start\",\n" +
            "\t\"data\": {\n" +
            "\t\t\"id\": \"start\",\n" +
            "\t\t\"activityType\": \"start\"\n" +
            "\t},\n" +
            "\t\"ports\": {\n" +
            "\t\t\"groups\": {\n" +
            "\t\t\t\"top\": {\n" +
            "\t\t\t\t\"position\": \"top\",\n" +
            "\t\t\t\t\"attrs\": {\n" +
            "\t\t\t\t\t\"circle\": {\n" +
            "\t\t\t\t\t\t\"r\": 4,\n" +
            "\t\t\t\t\t\t\"magnet\": true,\n" +
            "\t\t\t\t\t\t\"stroke\": \"#5F95FF\",\n" +
            "\t\t\t\t\t\t\"strokeWidth\": 1,\n" +
            "\t\t\t\t\t\t\"fill\": \"#fff\",\n" +
            "\t\t\t\t\t\t\"style\": {\n" +
            "\t\t\t\t\t\t\t\"visibility\": \"hidden\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t}\n" +
            "\t\t\t},\n" +
            "\t\t\t\"right\": {\n" +
            "\t\t\t\t\"position\": \"right\",\n" +
            "\t\t\t\t\"attrs\": {\n" +
            "\t\t\t\t\t\"circle\": {\n" +
            "\t\t\t\t\t\t\"r\": 4,\n" +
            "\t\t\t\t\t\t\"magnet\": true,\n" +
            "\t\t\t\t\t\t\"stroke\": \"#5F95FF\",\n" +
            "\t\t\t\t\t\t\"strokeWidth\": 1,\n" +
            "\t\t\t\t\t\t\"fill\": \"#fff\",\n" +
            "\t\t\t\t\t\t\"style\": {\n" +
            "\t\t\t\t\t\t\t\"visibility\": \"hidden\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t}\n" +
            "\t\t\t},\n" +
            "\t\t\t\"bottom\": {\n" +
            "\t\t\t\t\"position\": \"bottom\",\n" +
            "\t\t\t\t\"attrs\": {\n" +
            "\t\t\t\t\t\"circle\": {\n" +
            "\t\t\t\t\t\t\"r\": 4,\n" +
            "\t\t\t\t\t\t\"magnet\": true,\n" +
            "\t\t\t\t\t\t\"stroke\": \"#5F95FF\",\n" +
            "\t\t\t\t\t\t\"strokeWidth\": 1,\n" +
            "\t\t\t\t\t\t\"fill\": \"#fff\",\n" +
            "\t\t\t\t\t\t\"style\": {\n" +
            "\t\t\t\t\t\t\t\"visibility\": \"hidden\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t}\n" +
            "\t\t\t},\n" +
            "\t\t\t\"left\": {\n" +
            "\t\t\t\t\"position\": \"left\",\n" +
            "\t\t\t\t\"attrs\": {\n" +
            "\t\t\t\t\t\"circle\": {\n" +
            "\t\t\t\t\t\t\"r\": 4,\n" +
            "\t\t\t\t\t\t\"magnet\": true,\n" +
            "\t\t\t\t\t\t\"stroke\": \"#5F95FF\",\n" +
            "\t\t\t\t\t\t\"strokeWidth\": 1,\n" +
            "\t\t\t\t\t\t\"fill\": \"#fff\",\n" +
            "\t\t\t\t\t\t\"style\": {\n" +
            "\t\t\t\t\t\t\t\"visibility\": \"hidden\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t}\n" +
            "\t\t\t}\n" +
            "\t\t},\n" +
            "\t\t\"items\": [{\n" +
            "\t\t\t\t\"group\": \"top\",\n" +
            "\t\t\t\t\"id\": \"bbf71fe6-9f4c-4263-9d6e-7aa023833c83\"\n" +
            "\t\t\t},\n" +
            "\t\t\t{\n" +
            "\t\t\t\t\"group\": \"right\",\n" +
            "\t\t\t\t\"id\": \"c31d1d02-0e0c-4a50-8629-5c63ca2f19cf\"\n" +
            "\t\t\t},\n" +
            "\t\t\t{\n" +
            "\t\t\t\t\"group\": \"bottom\",\n" +
            "\t\t\t\t\"id\": \"fb7c83a8-9dc6-476e-a61b-8a2a3ccd1a48\"\n" +
            "\t\t\t},\n" +
            "\t\t\t{\n" +
            "\t\t\t\t\"group\": \"left\",\n" +
            "\t\t\t\t\"id\": \"22c90d21-4733-4937-badd-e9bee624c7bf\"\n" +
            "\t\t\t}\n" +
            "\t\t]\n" +
            "\t},\n" +
            "\t\"zIndex\": 1\n" +
            "}";

    /**
     * Body and label for a gateway node, with label text 分支 (branch). refPoints lists four x,y
     * pairs in a 20 by 20 frame: (0,10), (10,0), (20,10) and (10,20). These are the midpoints of
     * the left, top, right and bottom sides, so together they trace a diamond.
     */
    public static final String gatewayAttrs = "{\n" +
            "\t\"body\": {\n" +
            "\t\t\"fill\": \"#DAE8FF\",\n" +
            "\t\t\"stroke\": \"#746FE5\",\n" +
            "\t\t\"strokeWidth\": 1,\n" +
            "\t\t\"refPoints\": \"0,10 10,0 20,10 10,20\"\n" +
            "\t},\n" +
            "\t\"label\": {\n" +
            "\t\t\"fontSize\": 12,\n" +
            "\t\t\"text\": \"分支\",\n" +
            "\t\t\"fill\": \"#333\",\n" +
            "\t\t\"textWrap\": {\n" +
            "\t\t\t\"width\": 50,\n" +
            "\t\t\t\"ellipsis\": true\n" +
            "\t\t}\n" +
            "\t}\n" +
            "}";

}
