// Stand-in for SiliCompressor: compressVideo copies the source video into destDir unchanged
// (no transcoding here) and returns the new file's path.
package com.iceteck.silicompressorr;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate)
            throws URISyntaxException {
        File dest = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try {
            dest.getParentFile().mkdirs();
            Files.copy(new File(videoFilePath).toPath(), dest.toPath());
        } catch (IOException e) {
            throw new RuntimeException("Could not copy " + videoFilePath, e);
        }
        return dest.getAbsolutePath();
    }
}
