/*
 * Configuration for one loading screen: a background id and two voice/dialog-text pairs, one of
 * which is picked at random when the object is built. getVoiceMp3 and getDialogTextId read the
 * same pick, so the voice returned always matches the text id returned for the life of the object.
 */
package com.veldetix.lib.bean;

import java.util.Random;

/**
 * 加载页配置
 */
public class LoadingInfo {
    private int backgroundId;
    private String voice1;
    private String voice2;
    private int dialogTextId1;
    private int dialogTextId2;

    /**
     * 0 or 1, fixed at construction: 0 selects voice1 and dialogTextId1, 1 selects voice2 and
     * dialogTextId2. The setters change a pair's contents but never the pick.
     */
    private final int mRandomInt;

    public LoadingInfo(int backgroundId, String voice1, String voice2, int dialogTextId1, int dialogTextId2) {
        this.backgroundId = backgroundId;
        this.voice1 = voice1;
        this.voice2 = voice2;
        this.dialogTextId1 = dialogTextId1;
        this.dialogTextId2 = dialogTextId2;
        mRandomInt = new Random().nextInt(2);

    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getVoice1() {
        return voice1;
    }

    public void setVoice1(String voice1) {
        this.voice1 = voice1;
    }

    public String getVoice2() {
        return voice2;
    }

    public void setVoice2(String voice2) {
        this.voice2 = voice2;
    }

    public int getDialogTextId1() {
        return dialogTextId1;
    }

    public void setDialogTextId1(int dialogTextId1) {
        this.dialogTextId1 = dialogTextId1;
    }

    public int getDialogTextId2() {
        return dialogTextId2;
    }

    public void setDialogTextId2(int dialogTextId2) {
        this.dialogTextId2 = dialogTextId2;
    }


    /**
     * 返回语音文件名称
     * 随机返回文件1或者文件2
     *
     * @return voice1或者voice2
     */
    public String getVoiceMp3() {
        if (mRandomInt == 0) {
            return voice1;
        } else {
            return voice2;
        }
    }

    /**
     * 返回语音文件对应的资源id
     *
     * @return 文本id
     */
    public int getDialogTextId() {
        if (mRandomInt == 0) {
            return dialogTextId1;
        } else {
            return dialogTextId2;
        }
    }
}
