package imagepicker;

import android.content.Intent;
import android.net.Uri;

import com.renrirel.knownuggetssdk.matisse.Matisse;

import java.util.List;

/** The image Uris a media picker returned in its result intent. */
public class PickedImages {

    public static List<Uri> getImageUris(Intent data) {
        return Matisse.obtainResult(data);
    }

    public static List<Uri> getPickedImages(Intent data) {
        return Matisse.obtainResult(data);
    }
}
