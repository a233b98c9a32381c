/*
 * Records from the microphone to a fixed file in the app's external movies folder while a bottom
 * sheet shows a countdown from three minutes. The stop button ends the recording and tells the
 * listener only if the file exists. The delete button, or the back key, asks for confirmation and
 * then stops, deletes the file and closes. When the countdown passes zero, the recording stops on
 * its own a second later, and the listener is told without any check. Only the constructor that
 * takes a theme calls init, so only it builds the views, sets the path and starts recording.
 */
package com.renrirel.knownuggetssdk.bottomSheetDialogs;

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
    /**
     * startTime is an uptime deadline, and timeInMilliseconds holds the time left until it, not
     * the time elapsed.
     */
    private long startTime = 0L , timeInMilliseconds = 0L, timeSwapBuff = 0L, updatedTime = 0L;
    private int secs = 0, mins = 0, milliSeconds = 0;
    private Handler handler = new Handler();
    private TextView tvTimer;
    private ImageView ivStop, ivDelete;
    private Context mContext;
    private boolean promptRequired = true;
    /**
     * Static, so every instance writes to and deletes the same path, and other classes can read it
     * after the listener fires.
     */
    public static String AUD_PATH = null;
    private AudioRecordDialogListener listener;
    private MediaRecorder mediaRecorder;


    public AudioRecordDialog(@NonNull Context context) {
        super(context);
    }


    private void init(Context context) {
        mContext = context;
        // The name is fixed, so each new recording overwrites the previous file.
        AUD_PATH = mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "AudioSample.mp3";
        View view = getLayoutInflater().inflate(R.layout.audio_record_layout, null);
        setContentView(view);
        // Tapping outside cannot close the sheet; leaving goes through the buttons, the back key
        // handling or the automatic stop.
        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onDeleteClicked();
                    }
                }
                // Returns true for every key, so no key reaches the dialog's default handling,
                // including closing on back.
                return true;
            }
        });
        //set BottomSheetBehavior callback and views
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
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

        tvTimer = view.findViewById(R.id.tvTimer);
        ivStop = view.findViewById(R.id.ivStop);
        ivDelete = view.findViewById(R.id.ivDelete);


        //set Click listeners
        ivStop.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        setRecorder();
    }

    /**
     * Choosing no only closes the prompt; recording and the countdown carry on.
     */
    private void onDeleteClicked() {
        try {
            AlertDialogHelper.showTitleMessageDialog(mContext, R.string.yes, R.string.no, R.string.delete_recording, R.string.delete_recording_msg, true, false, new AlertDialogHelper.OkCancelListener() {
                @Override
                public void onOkClicked() {
                    stopRecording();
                    FileHelper.deleteFile(AUD_PATH);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the time left and posts itself again with no delay until it turns negative.
     * Example: 65000 ms left gives secs 65, then mins 1 and secs 5, shown as "1:05".
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            // The check uses the value from the previous run, so the first run passes with the
            // initial 0, and the run after the value goes negative schedules autoStop instead of
            // itself.
            if (timeInMilliseconds >= 0) {
                timeInMilliseconds = startTime - SystemClock.uptimeMillis();
                updatedTime = timeSwapBuff + timeInMilliseconds;
                secs = (int) (updatedTime / 1000);
                mins = secs / 60;
                secs = secs % 60;
                milliSeconds = (int) (updatedTime % 1000);
                tvTimer.setText("" + mins + ":"
                        + String.format("%02d", secs));
                handler.postDelayed(this, 0);
            } else {
                handler.postDelayed(autoStop, 1000);
            }
        }
    };

    /**
     * Unlike the stop button, it notifies the listener without checking that the file exists.
     */
    private Runnable autoStop = new Runnable() {
        @Override
        public void run() {
            stopRecording();
            if (listener != null) {
                listener.onYesClicked();
            }
            dismiss();
        }
    };

    /**
     * Also removes updateTimer, which ends the countdown loop, and a pending automatic stop.
     */
    private void resetTimer() {
        startTime = 0L;
        timeInMilliseconds = 0L;
        timeSwapBuff = 0L;
        updatedTime = 0L;
        secs = 0;
        mins = 0;
        milliSeconds = 0;
        handler.removeCallbacks(updateTimer);
        handler.removeCallbacks(autoStop);
    }


    /**
     * MediaRecorder needs this order: source, output format, encoder, file, prepare, start.
     * Setting the encoder before the format throws IllegalStateException. If prepare or start
     * fails, the recorder is released, the stop button hidden and no countdown starts.
     */
    private void setRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AUD_PATH);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            ivStop.setVisibility(View.VISIBLE);
            // 6000 * 30 = 180000 ms, so the countdown starts at three minutes.
            startTime = SystemClock.uptimeMillis() + 6000 * 30;
            handler.postDelayed(updateTimer, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            abandonRecorder();
        } catch (IOException e) {
            e.printStackTrace();
            abandonRecorder();
        }

    }

    /**
     * Leaves mediaRecorder null; a later stopRecording then hits a NullPointerException on stop,
     * which the RuntimeException branch catches without deleting the file.
     */
    private void abandonRecorder() {
        mediaRecorder.release();
        mediaRecorder = null;
        ivStop.setVisibility(View.GONE);
    }

    public interface AudioRecordDialogListener {
        void onYesClicked();
    }


    private void showConfirmationDialog() {
        // When a prompt is needed, yes keeps the file and notifies the listener, and no deletes
        // the file; both close the dialog. Exceptions raised while showing the prompt are ignored.
        if (promptRequired) {
            try {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.yes, R.string.no, R.string.save_recording, R.string.save_recording_msg, true, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        if (listener != null) {
                            listener.onYesClicked();
                        }
                        dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        FileHelper.deleteFile(AUD_PATH);
                        dismiss();
                    }
                });
            } catch (Exception e) {

            }
        } else {
            if (listener != null) {
                listener.onYesClicked();
            }
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivStop) {
            stopRecording();
            // Notifies only when the output file exists.
            if (listener != null && new File(AUD_PATH).exists()) {
                listener.onYesClicked();
            }
            dismiss();
        } else if (v.getId() == R.id.ivDelete) {
            onDeleteClicked();
        }
    }

    /**
     * IllegalStateException must be caught before its superclass RuntimeException. The
     * RuntimeException branch covers a stop that arrives before the recorder has usable data, and
     * the partial file is then deleted.
     */
    private void stopRecording() {
        try {
            mediaRecorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (mediaRecorder != null) FileHelper.deleteFile(AUD_PATH);
        } finally {
            if (mediaRecorder != null) mediaRecorder.release();
            mediaRecorder = null;
            resetTimer();
        }
    }

    public void setListener(AudioRecordDialogListener listener) {
        this.listener = listener;
    }

    public void setPromptRequired(boolean promptRequired) {
        this.promptRequired = promptRequired;
    }

    /**
     * The one construction path that runs init, so recording starts here as soon as the dialog is
     * built, before it is shown.
     */
    public AudioRecordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }
}
