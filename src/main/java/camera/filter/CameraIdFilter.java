package camera.filter;

import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;

import java.util.Collections;
import java.util.List;

/**
 * Camera filter bound to one id: keeps the camera with that id. The id is its only state.
 */
public final class CameraIdFilter implements CameraFilter {

    public final String cameraId;

    public CameraIdFilter(String cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public final List<CameraInfo> filter(List<CameraInfo> cameraInfos) {
        for (CameraInfo cameraInfo : cameraInfos) {
            if (cameraId.equals(Camera2CameraInfo.from(cameraInfo).getCameraId())) {
                return Collections.singletonList(cameraInfo);
            }
        }
        throw new IllegalArgumentException("No camera can be found for id: " + cameraId);
    }
}
