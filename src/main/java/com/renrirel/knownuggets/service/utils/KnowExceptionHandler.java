/*
 * Turns an uncaught exception into a readable crash report and shows it on a dedicated screen. The
 * handler builds text from the stack trace, exception message, thread name and the Build device
 * and firmware fields. It launches ErrorActivity with that text as the "error" extra, then ends
 * the process.
 */
package com.renrirel.knownuggets.service.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.renrirel.knownuggets.service.activities.ErrorActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class KnowExceptionHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Used only as the Context for building and starting the error Intent.
     */
    private Activity activity;

    public KnowExceptionHandler(Activity a){
        activity = a;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e){
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();

        // A null exception message is concatenated as the text "null", so the section is never
        // missing.
        stacktrace = "CAUSE OF ERROR :\n\n"+stacktrace +
                "\n\nEXCEPTION MESSAGE :\n\n" +e.getMessage()+"\n\n"
                +"THREAD :\n\n"+t.getName()+"\n\n"
                +"DEVICE INFORMATION :\n\n"+"Brand: "
                +android.os.Build.BRAND+"\n"
                +"Device: "
                +android.os.Build.DEVICE+"\n"
                +"Model: "
                +android.os.Build.MODEL+"\n"
                +"Id: "
                +android.os.Build.ID+"\n"
                +"Product: "
                +android.os.Build.PRODUCT+"\n"
                +"\n\n"
                +"FIRMWARE :\n\n"+
                "SDK: "
                + Build.VERSION.SDK_INT +"\n"
                +"Release: "
                +Build.VERSION.RELEASE+"\n"
                +"Incremental: "
                +Build.VERSION.INCREMENTAL+"\n";

        Intent intent =new Intent (activity,ErrorActivity.class);
        intent.putExtra("error",stacktrace);
        // NEW_TASK together with CLEAR_TASK makes ErrorActivity the root of a fresh task, so no
        // activity from the crashed state is left beneath it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        // The start request has already been handed to the system, so the process can be ended
        // without the broken state running on.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
