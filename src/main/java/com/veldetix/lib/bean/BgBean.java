package com.veldetix.lib.bean;

import java.io.Serializable;

/**
 * One Live2D background, as the game sends it in setActionBgData. path is the local copy of the
 * picture; an unlock_type of -1 means unlocked.
 */
public class BgBean implements Serializable {

    private int id;
    private String static_Image;
    private String path;
    private boolean selected;
    private int unlock_type;
    private String pirce_num;

    public int getId() {
        return id;
    }

    public String getStatic_Image() {
        return static_Image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUnlock_type() {
        return unlock_type;
    }

    public void setUnlock_type(int unlock_type) {
        this.unlock_type = unlock_type;
    }

    public String getPirce_num() {
        return pirce_num;
    }
}
