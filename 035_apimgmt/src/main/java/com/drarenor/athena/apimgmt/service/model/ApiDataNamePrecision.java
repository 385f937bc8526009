/*
 * Holds the length and precision of one field for one product name, both stored as strings.
 */
package com.drarenor.athena.apimgmt.service.model;

public class ApiDataNamePrecision {

    private String prod_name;

    /** 长度 */
    private String length;

    /** 精确度 */
    private String precision;

    public String getProd_name() {
        return prod_name;
    }

    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }

    public String getLength() {
        return length;
    }

    public String getPrecision() {
        return precision;
    }

    public void setLength(String length) {
        this.length = length;
    }
    
    /**
     * A null argument leaves the stored length unchanged; 12 becomes "12".
     */
    public void setLength(Integer length) {
        if(null!=length){
            this.length = length.toString();
        }
    }
    
    /**
     * The argument is stored as the precision text; null leaves the stored precision unchanged.
     */
    public void setPrecision(Integer length) {
        if(null!=length){
            this.precision = length.toString();
        }
    }
    
    /** 长度精度用括号包裹，以逗号分隔 */
    public void setLength(Integer length,Integer precision){
        // For 10 and 2 the result is "(10,2)"; a null argument is concatenated as the text null.
        this.length = "("+length+","+precision+")";
    }
    /** 长度精度用括号包裹，以逗号分隔 */
    public void setPrecision(Integer length,Integer precision){
        this.precision = "("+length+","+precision+")";
    }
    
}
