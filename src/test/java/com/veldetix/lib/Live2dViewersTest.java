/*
 * Robolectric tests of the Live2D viewers. The popup activity NormalLive2dActivity and two dialog
 * fragments must each put a LAppView first in pop_frame. Their close buttons, tap handling and
 * listener callbacks must then act as asserted. Both tests load the model file named by SUIT.
 */
package com.veldetix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.activity.NormalLive2dActivity;
import com.veldetix.lib.bean.Live2dBean;
import com.veldetix.lib.dialog.Live2dDialogFragment;
import com.veldetix.lib.dialog.UnLockLive2dDialogFragment;

import java.io.File;

import live2d.sample.LAppView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Live2dViewersTest {
    /**
     * Made absolute against the JVM working directory, so the tests must run from the project root
     * where the stubs folder lies; the viewers receive it as a file path.
     */
    static final String SUIT = new File("stubs/server/www/avgq/Live2d/suit1/model.json").getAbsolutePath();

    /**
     * Sends a down at time 0 and an up at 10 ms on the same point (10, 10), so the view sees a
     * short tap rather than a drag.
     */
    static View tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        return view;
    }

    @Test
    public void popupViewerShowsModelAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalLive2dActivity.class).putExtra("path", SUIT);
        NormalLive2dActivity activity = Robolectric.buildActivity(NormalLive2dActivity.class, intent).setup().get();
        View model = ((ViewGroup) activity.findViewById(R.id.pop_frame)).getChildAt(0);
        assertTrue(model instanceof LAppView);
        tap(model);
        // Tapping the model must leave the pop_live2d_dialog view hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pop_live2d_dialog).getVisibility());
        activity.findViewById(R.id.pop_close).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity shows that the showService broadcast finishes the viewer; idling the
        // main looper delivers the broadcast before the check.
        NormalLive2dActivity second = Robolectric.buildActivity(NormalLive2dActivity.class, intent).setup().get();
        second.sendBroadcast(new Intent("showService"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void dialogFragmentsShowModelAndCallBack() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Slot 0 counts the dialog's dismiss, 1 the unlock dismiss and 2 the unlock confirm; an
        // array lets the lambdas and the listener change them.
        int[] calls = new int[3];
        Live2dDialogFragment dialog = new Live2dDialogFragment();
        dialog.setJsonPath(SUIT);
        dialog.setOnDismiss(() -> calls[0]++);
        Live2dBean bean = new Live2dBean();
        bean.setModelJsonPath(SUIT);
        // Passed percent-encoded; the title check below expects the decoded text on screen.
        bean.setSuit_name("%E5%A5%97%E8%A3%85");
        UnLockLive2dDialogFragment unlock = new UnLockLive2dDialogFragment();
        unlock.setLive2dBean(bean);
        unlock.setUnlockListener(new UnLockLive2dDialogFragment.UnlockListener() {
            public void onDismiss() {
                calls[1]++;
            }

            public void unLock() {
                calls[2]++;
            }
        });
        for (Fragment f : new Fragment[]{dialog, unlock}) {
            // commitNow builds the fragment's view at once, so getView is not null on the next
            // line; each fragment replaces the one before in the content frame.
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
            View root = f.getView();
            assertTrue(((ViewGroup) root.findViewById(R.id.pop_frame)).getChildAt(0) instanceof LAppView);
            root.findViewById(R.id.pop_close).performClick();
        }
        // Confirm is clicked after close, so the unlock fragment's view must still be reachable
        // once closed.
        unlock.getView().findViewById(R.id.unlock_confirm).performClick();
        assertEquals("套装", ((android.widget.TextView) unlock.getView().findViewById(R.id.unlock_title)).getText().toString());
        // Each callback must have fired exactly once.
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals(1, calls[2]);
    }
}
