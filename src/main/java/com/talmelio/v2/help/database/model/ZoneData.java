/*
 * id and nm come only from mapping, since they have no setters; favorite is the one mutable field
 * and starts false. For id "Asia/Kolkata" and nm "Kolkata", the preference key is
 * "Asia/Kolkata_Kolkata".
 */
package com.talmelio.v2.help.database.model;

/**
 * One place of the world clock, mapped from its short JSON keys: id the time zone id, nm the
 * place name. favorite is set from the preference stored under id + "_" + nm.
 */
public class ZoneData {
    private String id;
    private String nm;
    private boolean favorite;

    public String getId() {
        return id;
    }

    public String getNm() {
        return nm;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
