/*
 * Holds one AthenaUser per thread in static accessors.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

public class AthenaUserLocal {

    private static ThreadLocal<AthenaUser> local = new ThreadLocal<>();

    public static void setUser(AthenaUser user) {
        local.set(user);
    }

    public static AthenaUser getUser() {
        return local.get();
    }

    /**
     * On pooled threads this must run when a request ends, or the next task on that thread sees
     * the old user.
     */
    public static void removeUser() {
        local.remove();
    }

    /**
     * Returns null when no user is set.
     */
    public static String getLocale(){
        if(null != getUser()){
            return getUser().getLocale();
        } else {
            return null;
        }

    }

}
