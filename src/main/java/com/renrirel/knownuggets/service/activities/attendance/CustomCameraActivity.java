/*
 * Provides a second camera screen around CustomCameraView, drawn edge to edge. Like
 * AttendanceCameraActivity, it returns a confirmed picture through the static attendanceImageBytes
 * fields and finishes with RESULT_OK. It forwards onPause and onResume to the view, and it also
 * offers a static helper that inflates zlib-compressed bytes.
 */
package com.renrirel.knownuggets.service.activities.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.shiftSchedule.ShiftDetailActivity;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.views.customcamera.CustomCameraView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CustomCameraActivity extends AppCompatActivity implements CustomCameraView.CustomCameraViewListener{

    CustomCameraView cameraView;
    private Intent intent;
    private boolean isCheckIn;
    private static final String LOG_FILE_NAME="know camera log.txt";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge is enabled before super.onCreate. The listener below then pads the content
        // root by the system-bar insets so that views do not sit under the status or navigation
        // bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        intent = getIntent();
        if (intent != null) {
            isCheckIn = intent.getBooleanExtra("is_check_in", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cameraView is looked up again on every pause and resume; it is not assigned in onCreate,
        // so the field stays null until the first onResume.
        cameraView = findViewById(R.id.customCameraView);
        cameraView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView = findViewById(R.id.customCameraView);
        cameraView.onResume();
    }

    @Override
    public void onOkayButtonSelected(byte[] attendanceImageBytes) {
        // Appends a line to the log file named by LOG_FILE_NAME before the result is returned.
        FileWriteUtils.writeToFile("CCA OnOkayClicked",LOG_FILE_NAME);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        com.renrirel.knownuggets.service.activities.MainActivity.attendanceImageBytes = attendanceImageBytes;
        ShiftDetailActivity.attendanceImageBytes = attendanceImageBytes;
        finish();
    }

    /**
     * Inflates zlib-format data in 1024-byte chunks into a stream whose starting size is the input
     * length. The loop ends when the inflater reports finished, on a DataFormatException, or when
     * a pass yields 0 bytes while more input or a dictionary is needed. In the last two cases it
     * returns whatever was inflated so far. For example, with truncated input the last pass yields
     * 0, needsInput() is true, the loop breaks and only the partial output is returned.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = 0;
            try {
                count = inflater.inflate(buffer);
            } catch (DataFormatException e) {
                e.printStackTrace();
                break;
            }
            // A pass that inflates nothing writes nothing.
            outputStream.write(buffer, 0, count);
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
        }
        try {
            // Closing a ByteArrayOutputStream has no effect, and toByteArray still works
            // afterwards.
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] output = outputStream.toByteArray();
        // end() frees the inflater's native memory; it runs after the output has been copied out.
        inflater.end();
        return output;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onBackPressed() {
        // super then finishes without a result, so the caller sees RESULT_CANCELED.
        if (isCheckIn) {
            showToast(getString(R.string.take_picture_to_checkin));
        } else {
            showToast(getString(R.string.take_picture_to_checkout));
        }
        super.onBackPressed();
    }

    @Override
    public void onCameraFindError(String errorMessage) {

    }
}
