/*
 * Shows a bottom sheet that cannot be cancelled, starts recording microphone audio to an
 * MPEG-4/AAC file as soon as it is built, and counts down a three-minute limit on screen. The
 * constructor runs initView, which sets the output path, wires the views and then calls
 * startRecording. On the Handler, tickRunnable updates the label until the deadline passes, and
 * then finishRunnable stops the recording and closes the dialog. Stop, confirmed delete and
 * timeout all go through releaseRecorder, which stops and frees the MediaRecorder and cancels
 * pending callbacks through resetState. The YesClickListener is told on stop only when the file
 * exists, and always on timeout.
 */
package app.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordDialog extends BottomSheetDialog implements View.OnClickListener {

    private TextView timerText;
    private ImageView stopButton;
    private ImageView deleteButton;
    /**
     * Only called after a stop or a timeout; the delete path never calls it.
     */
    private YesClickListener yesClickListener;

    private Context context;

    /**
     * All four hold milliseconds. accumulatedMillis is only ever set to 0, so elapsedMillis equals
     * remainingMillis and the label shows time left, not time recorded.
     */
    private long deadline = 0, remainingMillis = 0, accumulatedMillis = 0, elapsedMillis = 0;
    private int seconds = 0, minutes = 0, millisPart = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the dialog, and both runnables run there.
     */
    private Handler handler = new Handler();
    private MediaRecorder recorder;
    /**
     * Static, so each new dialog overwrites the one path seen by every instance and by any reader
     * of this field.
     */
    public static String outputPath;

    private boolean dismissible = true;


    public void setYesClickListener(YesClickListener yesClickListener) {
        this.yesClickListener = yesClickListener;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    /**
     * Recording begins during construction, so there is no separate start call.
     */
    public AudioRecordDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        String sdCard = Environment.DIRECTORY_MOVIES;
        // Placed in the app-specific external Movies directory under a fixed name, so every dialog
        // writes to the same file.
        outputPath = context.getExternalFilesDir(sdCard).toString() + File.separator + "AudioSample.mp3";

        View contentView = getLayoutInflater().inflate(R.layout.audio_record_layout, null);
        setContentView(contentView);
        // With cancel disabled, back presses and outside taps do not close the sheet on their own;
        // the key listener below sends back presses to the delete confirmation instead.
        setCancelable(false);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true for every event consumes all keys while the sheet is open. Only
                // the back key's ACTION_DOWN acts, so each press opens the confirmation once.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    deleteRecording();
                }

                return true;
            }
        });


        // The sheet container is the parent of the content view and only exists after
        // setContentView. The callback just logs state changes.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    LogUtils.LOGD("BS", "Collapsed");
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    LogUtils.LOGD("BS", "Dragging");
                } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    LogUtils.LOGD("BS", "Settling");
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    LogUtils.LOGD("BS", "Hidden");
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        timerText = contentView.findViewById(R.id.tvTimer);
        stopButton = contentView.findViewById(R.id.ivStop);
        deleteButton = contentView.findViewById(R.id.ivDelete);

        stopButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Must come after the views are found, because it shows stopButton on success and hides it
        // on failure.
        startRecording();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ivStop) {
            // Stopping first matters, because a failed stop deletes the file and the exists check
            // then skips the listener.
            releaseRecorder();
            if (yesClickListener != null && new File(outputPath).exists()) yesClickListener.onYesClicked();
            dismiss();
        } else if (view.getId() == R.id.ivDelete) {
            deleteRecording();
        }
    }


    public interface YesClickListener {
        void onYesClicked();
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputPath);
        // If prepare or start throws, abandonRecorder frees the recorder and hides stop, and the
        // dialog stays open with only delete usable.
        try {
            recorder.prepare();
            recorder.start();

            stopButton.setVisibility(View.VISIBLE);

            // The deadline is 180000 ms, three minutes, on the SystemClock.uptimeMillis clock.
            deadline = SystemClock.uptimeMillis() + 180000;
            handler.postDelayed(tickRunnable, 0);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            abandonRecorder();
        } catch (IOException e) {
            e.printStackTrace();
            abandonRecorder();
        }

    }

    /**
     * Used only when start fails. It releases without calling stop and nulls recorder so later
     * calls see no recorder.
     */
    private void abandonRecorder() {
        recorder.release();
        recorder = null;
        stopButton.setVisibility(View.GONE);
    }

    /**
     * IllegalStateException is caught first because it is also a RuntimeException. Any other
     * RuntimeException from stop deletes the file. A null recorder makes stop throw
     * NullPointerException, which lands in that branch, and the null check keeps it from deleting.
     */
    private void releaseRecorder() {
        try {
            recorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (recorder != null) FileHelper.deleteFile(outputPath);
        } finally {
            if (recorder != null) recorder.release();
            recorder = null;
            resetState();
        }
    }

    /**
     * Runs one second after the countdown goes negative. Unlike the stop button, it notifies the
     * listener without checking that the file exists.
     */
    private Runnable finishRunnable = new Runnable() {
        public void run() {
            releaseRecorder();
            if (yesClickListener != null) yesClickListener.onYesClicked();
            dismiss();
        }
    };

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The previous remaining time is checked before it is refreshed
            if (remainingMillis >= 0) {
                // Example: with 125400 ms left, seconds is 125, which gives minutes 2 and seconds
                // 5, and the label reads 2:05.
                remainingMillis = deadline - SystemClock.uptimeMillis();
                elapsedMillis = accumulatedMillis + remainingMillis;
                seconds = (int) (elapsedMillis / 1000);
                minutes = seconds / 60;
                seconds = seconds % 60;
                millisPart = (int) (elapsedMillis % 1000);
                timerText.setText(minutes + ":" + String.format("%02d", seconds));

                // Reposts with no delay, so the label refreshes as often as the looper allows.
                handler.postDelayed(this, 0);
            } else {
                // Reached on the tick after remainingMillis turned negative. The self-repost stops
                // here, so finishRunnable is posted once.
                handler.postDelayed(finishRunnable, 1000);
            }
        }
    };

    private void resetState() {
        // Zeroing remainingMillis restores the >= 0 condition that a later tickRunnable run
        // checks.
        deadline = remainingMillis = accumulatedMillis = elapsedMillis = 0;
        seconds = minutes = millisPart = 0;
        // Cancels any pending tick or finish so nothing runs again after release.
        handler.removeCallbacks(tickRunnable);
        handler.removeCallbacks(finishRunnable);
    }

    private void deleteRecording() {
        try {
            // Recording keeps running while the confirmation shows, and cancel leaves everything
            // as it was.
            AlertDialogHelper.showTitleMessageDialog(context, R.string.yes, R.string.no, R.string.delete_recording, R.string.delete_recording_msg, true, false, new AlertDialogHelper.OkCancelListener() {
                @Override
                public void onOkClicked() {
                    // The recorder is released before the file is deleted so it has closed the
                    // file first.
                    releaseRecorder();
                    FileHelper.deleteFile(outputPath);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
