/*
 * Runs logcat as a child process, collects its output in readLog and shows it in a scrollable text
 * view, then scrolls to the end.
 */
package com.renrirel.knownuggets.service.activities.log;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Shows this app's log, as logcat holds it, scrolled to the newest line.
 */
public class LogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_log);
        setToolbarTitle(AppResources.string.logs);
        TextView logsView = findViewById(AppResources.id.logsView);
        ScrollView logsScroll = findViewById(AppResources.id.logsScroll);
        logsView.setText(readLog());
        // Posting waits until the text has been laid out; scrolling right away would use the old
        // content height and stop short of the end.
        logsScroll.post(() -> logsScroll.fullScroll(ScrollView.FOCUS_DOWN));
    }

    private String readLog() {
        StringBuilder log = new StringBuilder();
        try {
            // "-d" makes logcat print what it holds and exit, so the read loop ends; "-v time"
            // prefixes each line with its timestamp.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            // On failure the exception message is appended after any lines already read, so the
            // screen shows the partial log followed by the error text.
            log.append(e.getMessage());
        }
        return log.toString();
    }
}
