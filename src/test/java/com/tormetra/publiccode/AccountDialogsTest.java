/*
 * Checks CommonDialog's account dialogs by type and mode, and CancellationActivity's three-step
 * wizard, all hosted by a bare Activity under Robolectric. show() builds and shows each dialog.
 * Each wizard step is built from the intent the previous step started, read through shadowOf.
 * GlobalState's counter and stack are cleared before the wizard tests. The ServiceLocator and
 * CancellationActivity callbacks are static and are pointed at lists the tests read.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormetra.publiccode.activity.CancellationActivity;
import com.tormetra.publiccode.util.GlobalState;
import com.tormetra.publiccode.util.ServiceLocator;
import com.tormetra.publiccode.view.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    /**
     * A plain activity set up per test instance hosts every dialog and starts the first wizard
     * step.
     */
    private final Activity centre = Robolectric.buildActivity(Activity.class).setup().get();

    /** As the user centre and the browser open them. */
    private CommonDialog show(int type, int mode) {
        CommonDialog.Builder builder = new CommonDialog.Builder(centre);
        builder.setType(type);
        builder.setMode(mode);
        CommonDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static String text(Object owner, int id) {
        // Works for both owners because each exposes findViewById. The view found must be a
        // TextView.
        View view = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((CommonDialog) owner).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theThreeAccountDialogs() {
        CommonDialog notice = show(1, 0);
        // Type 1 shows its second layout, and its konwn button dismisses the dialog.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.dialog_about_cancellation_second_ll).getVisibility());
        notice.findViewById(R.id.dialog_about_cancellation_konwn).performClick();
        assertFalse(notice.isShowing());

        CommonDialog qq = show(2, 2);
        // Type 2 shows a different cannot-log-in message for mode 2 and mode 1, and its close icon
        // dismisses it.
        assertEquals("此QQ号已注销，无法登录", text(qq, R.id.dialog_about_cancellation_tv));
        qq.findViewById(R.id.dialog_about_cancellation_close_iv).performClick();
        assertFalse(qq.isShowing());
        assertEquals("此微信号已注销，无法登录", text(show(2, 1), R.id.dialog_about_cancellation_tv));

        // type 3: going on logging in tells the user centre, which withdraws the cancellation
        List<Integer> progress = new ArrayList<>();
        ServiceLocator.getInstance().setSecondaryCallback(progress::add);
        CommonDialog confirm = show(3, 0);
        confirm.findViewById(R.id.btn_can_login_sure).performClick();
        // Confirming reports -1 to the secondary callback once. Cancelling then closes the dialog
        // without a second report.
        assertEquals(List.of(-1), progress);
        confirm.findViewById(R.id.btn_can_login_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(1, progress.size());
        // The locator is shared, so the callback is cleared for later tests.
        ServiceLocator.getInstance().setSecondaryCallback(null);
    }

    @Test
    public void theWizardRunsToItsConfirmAgainAndAgain() {
        GlobalState.activeCount = 0;
        GlobalState.activityStack.clear();
        List<Context> confirmed = new ArrayList<>();
        CancellationActivity.setCancelCallback(confirmed::add);
        // closed by "放弃注销" (closes every step), then by the back arrow on each step, then again
        for (int run = 0; run < 3; run++) {
            List<ActivityController<CancellationActivity>> steps = new ArrayList<>();
            Intent intent = new Intent(centre, CancellationActivity.class);
            for (int step = 0; step < 3; step++) {
                ActivityController<CancellationActivity> controller = Robolectric.buildActivity(CancellationActivity.class, intent).setup();
                // Adding at the front leaves the last step first, so steps.get(0) is the confirm
                // step and the loops below go from last to first.
                steps.add(0, controller);
                CancellationActivity screen = controller.get();
                // Step n shows warningMessages[n], and only the last step's button label differs
                // from the others.
                assertEquals("run " + run, GlobalState.warningMessages[step], text(screen, R.id.activity_cancellation_tv));
                assertEquals(step == 2 ? "确认注销" : "下一步", text(screen, R.id.activity_cancellation_next));
                screen.findViewById(R.id.activity_cancellation_next).performClick();
                // Each click's started intent builds the next step. The last step starts nothing,
                // so intent ends as null.
                intent = shadowOf(screen).getNextStartedActivity();
            }
            assertNull("the last step opens nothing", intent);
            // Each run confirms once, passing the last step itself as the context.
            assertEquals(run + 1, confirmed.size());
            assertSame(steps.get(0).get(), confirmed.get(run));

            if (run % 2 == 0) {
                steps.get(0).get().findViewById(R.id.activity_cancellation_continue).performClick();
            }
            for (ActivityController<CancellationActivity> step : steps) {
                if (run % 2 == 1) {
                    step.get().findViewById(R.id.money_back_iv).performClick();
                }
                // Either way every step must already be finishing. It is then paused, stopped and
                // destroyed, so the next run starts with no step alive.
                assertTrue(step.get().isFinishing());
                step.pause().stop().destroy();
            }
        }
    }

    @Test
    public void aRotatedStepKeepsItsWarningAndLabel() {
        GlobalState.activeCount = 0;
        GlobalState.activityStack.clear();
        CancellationActivity first = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        first.findViewById(R.id.activity_cancellation_next).performClick();
        ActivityController<CancellationActivity> second = Robolectric.buildActivity(CancellationActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        // recreate replaces the second step's activity, which still shows the second warning and
        // the next label, not the first step's.
        second.recreate();
        assertEquals(GlobalState.warningMessages[1], text(second.get(), R.id.activity_cancellation_tv));
        assertEquals("下一步", text(second.get(), R.id.activity_cancellation_next));
    }
}
