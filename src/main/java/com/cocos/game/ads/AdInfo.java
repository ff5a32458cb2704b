/*
 * Holds one ad entry's settings: an id, a unit id, an enable flag, an ad type and a game count,
 * with getters and setters. The constructor's uid argument becomes the unit id, and the
 * constructor prints the id to standard output.
 */
package com.cocos.game.ads;

public class AdInfo {
    private String id;
    private String aduid;
    private int enable;
    private int adtype;

    public AdInfo(String id,String uid, int enable, int adtype, int ad_game_count) {
        this.id = id;
        this.aduid=uid;
        System.out.println("====="+id);
        this.enable = enable;
        this.adtype = adtype;
        this.ad_game_count = ad_game_count;
    }

    private int ad_game_count;

    public int getAdGameCount() {
        return ad_game_count;
    }

    public int getAdtype() {
        return adtype;
    }

    /**
     * Strips every backslash on each read, while setAduid stores its input as given. A stored
     * value of a\/b reads back as a/b. A null unit id throws NullPointerException here.
     */
    public String getAduid() {
        return aduid.replace("\\","");
    }

    public int getEnable() {
        return enable;
    }

    public String getId() {
        return id;
    }


    public void setAdGameCount(int ad_game_count) {
        this.ad_game_count = ad_game_count;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public void setAduid(String aduid) {
        this.aduid = aduid;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setId(String id) {
        this.id = id;
    }
}
