/*
 * Adds the home-screen widget through the shadow AppWidgetManager and checks what the provider's
 * first update draws: the Cornish time from Utils1 over the picture for the current three-hour
 * block. It also checks that a click on the text opens MainActivity and that a repeating alarm is
 * scheduled.
 */
package com.ixvitia.m3uaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    // The picture for each three hours from midnight.
    private static final int[] PICTURES = {R.drawable.img1g, R.drawable.img1h, R.drawable.img1a, R.drawable.img1b,
            R.drawable.img1c, R.drawable.img1d, R.drawable.img1e, R.drawable.img1f};

    @Test
    public void addedWidgetShowsTheCornishTimeOverThePictureOfTheHourAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The time is read before and after the widget is made, since the minute can change in
        // between; either reading passes.
        String before = Utils1.getNowTimeKernewek(app);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);

        String shown = ((TextView) widget.findViewById(R.id.update)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(Utils1.getNowTimeKernewek(app)));
        ImageView picture = widget.findViewById(R.id.mybckimg);
        // Dividing the hour by 3 picks the block, so hour 14 gives index 4, img1c.
        assertEquals(PICTURES[hour / 3], shadowOf(picture.getDrawable()).getCreatedFromResId());

        widget.findViewById(R.id.update).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The repeat interval is 100 * 1000 ms, that is every 100 seconds.
        assertEquals(100 * 1000, alarms.getNextScheduledAlarm().interval);
    }
}
