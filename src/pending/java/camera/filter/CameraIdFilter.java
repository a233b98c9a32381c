package camera.filter;

import androidx.camera.camera2.internal.concurrent.Camera2CameraCoordinator;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.e_2;
import androidx.camera.core.impl.Identifier;

import java.util.List;

/**
 * Camera filter bound to one id. Matching and the identifier are both delegated, and the id is its
 * only state.
 */
public final class CameraIdFilter implements CameraFilter {

    public final String cameraId;

    public CameraIdFilter(String cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public final List<CameraInfo> filter(List<CameraInfo> cameraInfos) {
        return Camera2CameraCoordinator.a(cameraId, cameraInfos);
    }

    @Override
    public Identifier getIdentifier() {
        return e_2.a(this);
    }
}
