/*
 * Robolectric tests of two beans: Live2dBean.init turns '#'-separated strings into arrays, and
 * LoadingInfo keeps its voice file matched to its dialog text id.
 */
package com.veldetix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldetix.lib.bean.Live2dBean;
import com.veldetix.lib.bean.LoadingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void live2dBeanInitSplitsActionsAndPictures() {
        Live2dBean bean = new Live2dBean();
        bean.setAction("3#7#12");
        bean.setPng("a#b");
        // The string 3#7#12 becomes the ints 3, 7, 12, and a#b becomes a.png, b.png.
        bean.init();
        assertArrayEquals(new int[]{3, 7, 12}, bean.getActionIds());
        assertArrayEquals(new String[]{"a.png", "b.png"}, bean.getPngArray());

        Live2dBean empty = new Live2dBean();
        // An empty action string and an unset png leave both arrays null rather than empty.
        empty.setAction("");
        empty.init();
        assertNull(empty.getActionIds());
        assertNull(empty.getPngArray());
    }

    @Test
    public void loadingInfoKeepsVoiceAndTextTogether() {
        // Twenty fresh instances: each must pair text id 11 with v1.mp3 and any other id with
        // v2.mp3, and return the same id on both calls.
        for (int i = 0; i < 20; i++) {
            LoadingInfo info = new LoadingInfo(0, "v1.mp3", "v2.mp3", 11, 22);
            int text = info.getDialogTextId();
            assertEquals(text == 11 ? "v1.mp3" : "v2.mp3", info.getVoiceMp3());
            assertEquals(text, info.getDialogTextId());
        }
    }
}
