/*
 * Draws every placed instance of the home-screen widget with a time string from
 * Utils1.getNowTimeKernewek and a background chosen by the current hour. Tapping the time text
 * opens MainActivity. While at least one widget exists, each update also arms a repeating alarm
 * that broadcasts the update action back to this provider, and onDisabled cancels that alarm.
 */
package com.ixvitia.m3uaudioplayer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;

public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews rv;
        ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
        // Redraws every instance of this provider rather than only the ids passed in, so one alarm
        // broadcast refreshes all of them.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The hour is read once, so every widget in one pass gets the same background.
        Calendar mCalendar = Calendar.getInstance();int hourofday=mCalendar.get(Calendar.HOUR_OF_DAY);
        for (int widgetId : allWidgetIds) {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            String ltimestr=Utils1.getNowTimeKernewek(context);

            rv.setTextViewText(R.id.update, ltimestr);
            //Register an onClickListener
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 with no flags, so all widgets share one pending intent that opens
            // MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, 0);
            // Background image depends on the time of day
            if(hourofday >= 6 && hourofday < 9) {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1a);
            } else
            if(hourofday >= 9 && hourofday < 12) {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1b);
            } else
            if(hourofday >= 12 && hourofday < 15) {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1c);
            } else
            if(hourofday >= 15 && hourofday < 18) {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1d);
            } else
            if(hourofday >= 18 && hourofday < 21) {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1e);
            } else
            if(hourofday >= 21 && hourofday <= 100 ) {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1f);
            } else
            if(hourofday >= 0 && hourofday < 3 ) {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1g);
            } else {
                rv.setImageViewResource(R.id.mybckimg, R.drawable.img1h);
            }
            rv.setOnClickPendingIntent(R.id.update, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, rv);
        }
        // Reusing request code 0 with the same action and component replaces the one existing
        // alarm instead of adding another. The alarm first fires 30 s from now and then about
        // every 100 s, on the RTC clock, so it does not wake a sleeping device.
        if(allWidgetIds.length >= 1) {
            // Schedule repeated widget updates
            Intent iWidget = new Intent(context, MyWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, iWidget, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+ 30 * 1000, 100 * 1000, pi);
        }
    }
    /**
     * The cancel intent matches the scheduled one by action and component; extras are not part of
     * that match, so the alarm set in onUpdate is removed.
     */
    @Override
    public void onDisabled(Context context) {
        // The last widget is gone: stop the repeated updates
        Intent iWidget = new Intent(context, MyWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0, iWidget, 0));
    }
}
