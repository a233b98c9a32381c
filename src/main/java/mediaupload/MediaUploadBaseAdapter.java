/*
 * Abstract, empty subclass of UploadNotificationService that adds no members.
 */
package mediaupload;

import com.renrirel.knownuggetssdk.mediaUploadService.UploadNotificationService;

public abstract class MediaUploadBaseAdapter  extends UploadNotificationService {


}
