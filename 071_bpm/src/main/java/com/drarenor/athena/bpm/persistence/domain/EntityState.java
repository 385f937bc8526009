/*
 * Lists entity edit states, each with a numeric index and a lowercase name, and finds a state by
 * either value.
 */
package com.drarenor.athena.bpm.persistence.domain;

import java.util.Objects;

public enum  EntityState {
    /** 正常状态 */
    NORMAL(0,"normal"),
    /** 新建状态 */
    NEW(1,"new"),
    /** 编辑状态 */
    EDIT(2,"edit"),
    /** 删除状态 */
    DELETE(3,"delete");

    private int index;
    private String name;
    EntityState(Integer index, String name){
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Scans the constants in order and returns null when no index matches, so getByIndex(2) gives
     * EDIT but getByIndex(5) gives null.
     */
    public static EntityState getByIndex(int idx){
        EntityState ret  = null;
        for(EntityState S : EntityState.values()){
            if( Objects.equals(idx, S.getIndex()) ){
                ret = S;
                break;
            }
        }
        return ret;
    }

    /**
     * Matches exactly and with case, so "edit" gives EDIT while "Edit" or null gives null.
     */
    public static EntityState getByName(String name){
        EntityState ret = null;
        for(EntityState S : EntityState.values()){
            if( Objects.equals(name, S.getName()) ){
                ret = S;
                break;
            }
        }
        return ret;
    }

}
