package mediaselection;

import android.content.Intent;
import android.net.Uri;

import com.renrirel.knownuggetssdk.matisse.Matisse;

import java.util.List;

/**
 * Reads the selection the media picker (Matisse) returns in its result intent. The callers of the
 * picker name these reads differently, so each name they use is here; the Uri and the path reads
 * each come down to one Matisse call.
 */
public class PickedImages {

    public static List<Uri> obtainUris(Intent data) {
        return Matisse.obtainResult(data);
    }

    public static List<String> obtainPaths(Intent data) {
        return Matisse.obtainPathResult(data);
    }

    public static List<Uri> getUris(Intent data) {
        return obtainUris(data);
    }

    public static List<Uri> getImageUris(Intent data) {
        return obtainUris(data);
    }

    public static List<Uri> getPickedUris(Intent data) {
        return obtainUris(data);
    }

    public static List<Uri> getPickedImages(Intent data) {
        return obtainUris(data);
    }

    public static List<String> getPaths(Intent data) {
        return obtainPaths(data);
    }

    public static List<String> getPickedPaths(Intent data) {
        return obtainPaths(data);
    }
}
