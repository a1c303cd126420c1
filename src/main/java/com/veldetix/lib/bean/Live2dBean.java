/*
 * Serializable holder for one Live2D model entry: raw '#'-joined action and png strings, file
 * paths, a motion list, and unlock, like and selection flags. init() turns the raw strings into
 * actionIds and mPngArray. It must therefore run after action and png are set and before those
 * arrays are read. The array setters can also replace the arrays directly.
 */
package com.veldetix.lib.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import live2d.framework.MotionBean;

public class Live2dBean implements Serializable {

    private int id;
    private int suit_id;
    private String suit_name;
    private String action;
    private String catalog;
    private String png;
    /**
     * Filled by init() from action, e.g. "3#7#12" becomes {3, 7, 12}. It stays null if action is
     * empty and no setter has run.
     */
    private int[] actionIds;
    /**
     * Filled by init() from png, with ".png" appended to each piece; null until then.
     */
    private String[] mPngArray;
    //是否解锁
    private boolean isUnLock;
    private String modelJsonPath;
    private ArrayList<MotionBean> motionList;
    private String pngPath;
    //是否点赞过
    private boolean isLove;
    //是否是选中的
    private boolean isSelect;
    //总共点赞多少次
    private int loveNum;




    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setSuit_id(int suit_id) {
        this.suit_id = suit_id;
    }

    public int getSuit_id() {
        return suit_id;
    }

    public void setSuit_name(String suit_name) {
        this.suit_name = suit_name;
    }

    public String getSuit_name() {
        return suit_name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public String getPng() {
        return png;
    }

    public boolean isUnLock() {
        return isUnLock;
    }

    public void setUnLock(boolean unLock) {
        isUnLock = unLock;
    }

    public String[] getPngArray() {
        return mPngArray;
    }

    public void setPngArray(String[] pngArray) {
        mPngArray = pngArray;
    }

    public int[] getActionIds() {
        return actionIds;
    }

    public void setActionIds(int[] actionIds) {
        this.actionIds = actionIds;
    }

    /**
     * 初始化
     */
    public void init() {
        // An empty or null action leaves actionIds as it was. A piece that is not an integer, such
        // as the empty piece in "3##7", makes parseInt throw NumberFormatException partway
        // through. The array has already been assigned by then, so it is left partly filled.
        if (!TextUtils.isEmpty(action)) {
            String[] actions = action.split("#");
            actionIds = new int[actions.length];
            for (int i = 0; i < actions.length; i++) {
                actionIds[i] = Integer.parseInt(actions[i]);
            }
        }

        // One builder is reused for every piece and cleared with setLength(0) after each, so "a#b"
        // yields {"a.png", "b.png"} instead of accumulating text.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(png)) {
            // The split result itself is stored here and then overwritten in place, piece by
            // piece.
            mPngArray = png.split("#");
            for (int i = 0; i < mPngArray.length; i++) {
                sb.append(mPngArray[i]);
                sb.append(".png");
                mPngArray[i] = sb.toString();
                sb.setLength(0);
            }
        }
    }

    public void setModelJsonPath(String modelJsonPath) {
        this.modelJsonPath = modelJsonPath;
    }

    public String getModelJsonPath() {
        return modelJsonPath;
    }

    public ArrayList<MotionBean> getMotionList() {
        return motionList;
    }

    public void setMotionList(ArrayList<MotionBean> motionList) {
        this.motionList = motionList;
    }

    public String getPngPath() {
        return pngPath;
    }

    public void setPngPath(String pngPath) {
        this.pngPath = pngPath;
    }

    public boolean isLove() {
        return isLove;
    }

    public void setLove(boolean love) {
        isLove = love;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(int loveNum) {
        this.loveNum = loveNum;
    }


}
