/*
 * Drives a course's nugget list between a CourseDetailModel and the view. attachView creates the
 * model and registers itself with it. getNuggets stores the course settings, pairs each entry with
 * its Progress by key and asks the model to fetch the nuggets. The model answers through
 * onNuggetFetchSuccess or onNuggetFailed. On success, fetched Nugget objects are matched to
 * entries by key and given their progress overrides; entries left without a nugget are dropped,
 * and the rest are appended to the shared nuggets list, sorted by order and sent to the view,
 * after which media are prefetched if caching is on. onProgressChanged later rewrites progress on
 * that stored list and pushes it again, and detachView clears view and model so later callbacks do
 * nothing.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.presenter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import bolts.Task;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.scorm.ScormHelper;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.CourseDetailModel;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.CourseDetailModelContract;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailViewContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class CourseDetailPresenter implements CourseDetailPresenterContract {

    CourseDetailViewContract view;
    CourseDetailModelContract model;
    Context context;
    /**
     * Raw list that holds only CourseDetailNugget entries, so every pass casts its elements; it
     * grows only through addAll in onNuggetFetchSuccess and is never cleared here.
     */
    ArrayList nuggets = new ArrayList();
    String courseId = "";
    String courseStatus = "";
    boolean shouldCache = false;
    boolean scormPayloadEnabled = false;
    HashMap scormData = new HashMap();
    /**
     * Name handed to CacheMediaUtil.getDownloadCache, so the audio and video prefetched by
     * cacheMedia land in one named cache.
     */
    private String cacheName = "courseScormData";

    private CourseDetailModelContract getModel() {
        return model;
    }

    private CourseDetailViewContract getView() {
        return view;
    }

    @Override
    public void addProgressListener(Context context, String id) {
        if (getModel() != null) {
            getModel().addCourseProgressListener(context, id);
        }
    }

    /**
     * Must run before getNuggets or addProgressListener; until it does, model is null and both
     * return without doing anything.
     */
    @Override
    public void attachView(CourseDetailView view, Context context) {
        this.context = context;
        this.view = view;
        this.model = new CourseDetailModel();
        this.model.attachPresenter(this);
    }

    /**
     * The model is told to drop its presenter before the reference is cleared, so it stops calling
     * back into this instance.
     */
    @Override
    public void detachView() {
        this.view = null;
        if (model != null) {
            model.detachPresenter();
        }
        model = null;
    }

    /**
     * Settings are saved even when the model is null, but matching and fetching happen only with a
     * model. For each entry the last Progress with an equal key wins: with progress keys a, b and
     * entry keys a, c, entry a gets progress a and entry c keeps whatever it had. Progress keys
     * must be non-null, since equals is called on them.
     */
    @Override
    public void getNuggets(ArrayList<Progress> progresses, ArrayList<CourseDetailNugget> courseNuggets,
                           String status, String id, boolean shouldCache, boolean scormPayloadEnabled,
                           HashMap<String, HashMap<String, Object>> scormData, Context context) {
        this.courseId = id;
        this.courseStatus = status;
        this.shouldCache = shouldCache;
        this.scormPayloadEnabled = scormPayloadEnabled;
        this.scormData = scormData;
        if (getModel() != null) {
            for (int i = 0; i < courseNuggets.size(); i++) {
                for (int j = 0; j < progresses.size(); j++) {
                    if (progresses.get(j).getKey().equals(courseNuggets.get(i).getKey())) {
                        courseNuggets.get(i).setProgress(progresses.get(j));
                    }
                }
            }

            getModel().getNuggets(courseNuggets, context);
        }
    }

    /**
     * Failure reaches the view only while nothing has been loaded, so a failed later fetch leaves
     * an already shown list in place.
     */
    @Override
    public void onNuggetFailed() {
        if (getView() != null && nuggets != null && nuggets.isEmpty()) {
            getView().onNuggetListFailed();
        }
    }

    /**
     * Entries and nuggets are matched by exact key. Each Nugget is mutated with the entry's
     * progress overrides before being attached. An exception for one nugget is printed and the
     * loop moves on to the next.
     */
    @Override
    public void onNuggetFetchSuccess(List<Nugget> nuggets, ArrayList<CourseDetailNugget> courseDetailNuggets) {
        if (getView() != null && nuggets != null && this.nuggets != null) {
            for (Nugget nugget : nuggets) {
                if (nugget != null) {
                    try {
                        if (indexOfNugget(courseDetailNuggets, nugget.getKey()) != -1) {
                            applyProgressOverrides(nugget, courseDetailNuggets.get(indexOfNugget(courseDetailNuggets, nugget.getKey())));
                            courseDetailNuggets.get(indexOfNugget(courseDetailNuggets, nugget.getKey())).setNugget(nugget);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

            // Entries whose key matched no fetched nugget still have a null nugget and are removed
            // here; the sort, agreement check and caching below call getNugget() on entries
            // without checking it.
            removeNullNuggets(courseDetailNuggets);
            // Appends rather than replaces, so each successful fetch adds its entries to those
            // already held.
            this.nuggets.addAll(courseDetailNuggets);
            Collections.sort(this.nuggets, new Comparator<CourseDetailNugget>() {
                @Override
                public int compare(CourseDetailNugget courseDetailNugget, CourseDetailNugget t1) {
                    // Ascending by order: orders 3 and 7 give 3 - 7 = -4, so the entry with order
                    // 3 comes first.
                    return (int) (courseDetailNugget.getOrder() - t1.getOrder());
                }
            });
            // Walks only this batch, not the whole stored list, so agreement status is requested
            // once per newly added entry.
            for (CourseDetailNugget courseDetailNugget : courseDetailNuggets) {
                addShouldAgreeStatusIfNeeded(courseDetailNugget);
            }

            getView().onNuggetListSuccess(this.nuggets);
            // Runs after the view has the list, and over the whole stored list rather than only
            // this batch.
            if (this.shouldCache) {
                cacheNuggetMedia();
            }
        }
    }

    /**
     * Chooses work by the nugget type, ignoring case: "video-only" caches the first video URL,
     * "banner-image" prefetches every image URL into Fresco and then every audio URL into the
     * media cache, and "scorm" fetches the package. Entries with no type or payload are skipped,
     * as are blank URLs.
     */
    private void cacheNuggetMedia() {
        for (int i = 0; i < nuggets.size(); i++) {
            if (nuggets.get(i) != null && ((CourseDetailNugget) nuggets.get(i)).getNugget() != null
                    && ((CourseDetailNugget) nuggets.get(i)).getNugget().getType() != null) {
                if (((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload() != null) {
                    if (((CourseDetailNugget) nuggets.get(i)).getNugget().getType().equalsIgnoreCase("video-only")) {
                        if (((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getVideo() != null
                                && !((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getVideo().isEmpty()
                                && ((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getVideo().get(0) != null
                                && ((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getVideo().get(0).getUrl() != null
                                && !((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getVideo().get(0).getUrl().isEmpty()) {
                            cacheMedia(((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getVideo().get(0).getUrl(), context, cacheName);
                        }
                    } else if (((CourseDetailNugget) nuggets.get(i)).getNugget().getType().equalsIgnoreCase("banner-image")) {
                        if (((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages() != null) {
                            for (int j = 0; j < ((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().size(); j++) {
                                if (((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j) != null
                                        && ((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j).getUrl() != null
                                        && !((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j).getUrl().isEmpty()) {
                                    cacheImageUrl(((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j).getUrl(), context);
                                }
                            }
                        }
                        if (((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages() != null) {
                            for (int j = 0; j < ((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().size(); j++) {
                                if (((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j) != null
                                        && ((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j).getAudioUrl() != null
                                        && !((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j).getAudioUrl().isEmpty()) {
                                    cacheMedia(((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getImages().get(j).getAudioUrl(), context, cacheName);
                                }
                            }
                        }
                    } else if (((CourseDetailNugget) nuggets.get(i)).getNugget().getType().equalsIgnoreCase("scorm")) {
                        // The SCORM override path runs only when SharePrefUtils returns a
                        // non-empty string for courseId, the payload map exists and
                        // scormPayloadEnabled is set. Otherwise the package is downloaded straight
                        // from the payload filePath when that is non-empty.
                        if (!SharePrefUtils.getString(context, "", courseId, "").equals("")
                                && ((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getPayloadMap() != null
                                && scormPayloadEnabled) {
                            applyScormData(((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getPayloadMap(), ((CourseDetailNugget) nuggets.get(i)).getNugget(), SharePrefUtils.getString(context, "", courseId, ""), i);
                        } else if (((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getFilePath() != null
                                && !((CourseDetailNugget) nuggets.get(i)).getNugget().getPayload().getFilePath().isEmpty()) {
                            downloadScormFile(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * The target folder is the nugget key joined to the last path segment of filePath without its
     * extension. For example, key n1 with path /pkg/abc.zip gives idStr abc and folder
     * knowScorm/n1abc. If the launch file already exists there, nothing is downloaded; otherwise
     * the file is saved as scorm.zip in that folder. A filePath that is not a valid URI stops the
     * method early.
     */
    private void downloadScormFile(int j) {
        URI uri = null;
        try {
            uri = new URI(((CourseDetailNugget) nuggets.get(j)).getNugget().getPayload().getFilePath());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        String[] str = uri.getPath().split("/");
        String idStr = str[str.length - 1];
        // Keeps only the text before the first dot, so abc.v2.zip also gives abc.
        if (idStr.contains(".")) {
            idStr = idStr.split("\\.")[0];
        }
        Log.d("idStr", "" + idStr);
        File zipFile = new File(context.getFilesDir() + "/knowScorm/" + ((CourseDetailNugget) nuggets.get(j)).getNugget().getKey() + idStr + "/" + ((CourseDetailNugget) nuggets.get(j)).getNugget().getPayload().getLaunchFile());
        Log.d("idStr", "" + zipFile.getPath());
        if (!zipFile.exists() && ((CourseDetailNugget) nuggets.get(j)).getNugget().getPayload() != null
                && ((CourseDetailNugget) nuggets.get(j)).getNugget().getPayload().getFilePath() != null
                && !((CourseDetailNugget) nuggets.get(j)).getNugget().getPayload().getFilePath().isEmpty()) {
            ScormHelper.downloadFile(((CourseDetailNugget) nuggets.get(j)).getNugget().getPayload().getFilePath(), context.getFilesDir() + "/knowScorm/" + ((CourseDetailNugget) nuggets.get(j)).getNugget().getKey() + idStr + "/scorm.zip", null);
        }
    }

    /**
     * Uses the sub-map stored under idString in the payload map. Its filePath, and its launchFile
     * only when filePath is present, and its url are copied onto the nugget payload when each is a
     * String. The download then runs whether or not anything was copied, so it uses the overridden
     * paths when they exist and the original ones when they don't.
     */
    private void applyScormData(HashMap payloadMap, Nugget nugget, String idString, int j) {
        if (payloadMap != null && nugget != null && nugget.getPayload() != null
                && nugget.getPayload().getPayloadMap() != null && idString != null
                && !idString.isEmpty() && payloadMap.get(idString) != null
                && payloadMap.get(idString) instanceof HashMap) {
            HashMap specificMap = (HashMap) payloadMap.get(idString);
            if (specificMap.containsKey("filePath") && specificMap.get("filePath") instanceof String) {
                nugget.getPayload().setFilePath((String) specificMap.get("filePath"));
                if (specificMap.containsKey("launchFile") && specificMap.get("launchFile") instanceof String) {
                    nugget.getPayload().setLaunchFile((String) specificMap.get("launchFile"));
                }
            }
            if (specificMap.containsKey("url") && specificMap.get("url") instanceof String) {
                nugget.getPayload().setUrl((String) specificMap.get("url"));
            }

        }
        downloadScormFile(j);

    }

    /**
     * Removes through the iterator, so entries can be deleted during the walk without a
     * ConcurrentModificationException.
     */
    private void removeNullNuggets(ArrayList data) {
        if (data != null && data.size() > 0) {
            Iterator iterator = data.iterator();
            while (iterator.hasNext()) {
                CourseDetailNugget next = ((CourseDetailNugget) iterator.next());
                if (next.getNugget() == null) {
                    iterator.remove();
                }
            }
        }

    }

    @Override
    public void onNuggetSuccess(CourseDetailNugget courseDetailNugget) {
    }

    /**
     * Requests agreement tracking only for nuggets that require agreement while the course status
     * stored by getNuggets is not "completed", ignoring case. Relies on a non-null nugget, which
     * removeNullNuggets guarantees beforehand.
     */
    private void addShouldAgreeStatusIfNeeded(CourseDetailNugget courseDetailNugget) {
        if (courseDetailNugget.getNugget().isShouldAgree() && !courseStatus.equalsIgnoreCase("completed")) {
            getModel().addShouldAgreeStatus(context, courseId, courseDetailNugget.getNugget().getKey());
        }
    }

    /**
     * Linear search that returns the first entry whose key equals key exactly, or -1 for a null
     * key, a null list or an empty list. The entry keys themselves must be non-null.
     */
    private int indexOfNugget(ArrayList list, String key) {
        if (key != null && list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (((CourseDetailNugget) list.get(i)).getKey().equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null progress throws inside the try and is caught, leaving attempted unchanged; the
     * overrides below are then skipped. Each override is copied only when its value has the
     * expected boxed type. For example, {attempts: 3L, passMark: "80"} sets attempts to 3 and
     * ignores passMark because it is a String. An Integer attempts value would be ignored too.
     */
    private void applyProgressOverrides(Nugget nugget, CourseDetailNugget courseDetailNugget) {
        try {
            nugget.setAttempted(courseDetailNugget.getProgress().getAttempted());
        }catch (Exception e){
           e.printStackTrace();
        }

        if(courseDetailNugget.getProgress() != null){
            HashMap<String, Object> hashMap = courseDetailNugget.getProgress().getOverrides();
            if(hashMap != null){
                if(hashMap.containsKey("attempts") && hashMap.get("attempts") instanceof Long)
                {
                    nugget.setAttempts((Long) hashMap.get("attempts"));
                }
                if(hashMap.containsKey("isTimer") && hashMap.get("isTimer") instanceof Boolean)
                {
                    nugget.setIsTimer((Boolean) hashMap.get("isTimer"));
                }
                if(hashMap.containsKey("passMark") && hashMap.get("passMark") instanceof Long)
                {
                    nugget.setPassMark((Long) hashMap.get("passMark"));
                }
                if(hashMap.containsKey("showAnswer") && hashMap.get("showAnswer") instanceof Boolean)
                {
                    nugget.setShowAnswer((Boolean) hashMap.get("showAnswer"));
                }if(hashMap.containsKey("deadline") && hashMap.get("deadline") instanceof Long)
                {
                    nugget.setDeadline((Long) hashMap.get("deadline"));
                }if(hashMap.containsKey("instruction") && hashMap.get("instruction") instanceof String)
                {
                    nugget.setInstruction((String) hashMap.get("instruction"));
                }
            }

        }
    }

    /**
     * Queues a Fresco prefetch of the non-progressive image into its disk cache and returns
     * without waiting for the result.
     */
    public static void cacheImageUrl(String url, Context context) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(false)
                .build();
        final DataSource<Void> dataSource =
                Fresco.getImagePipeline()
                        .prefetchToDiskCache(imageRequest, context);

        BaseDataSubscriber<CloseableReference<CloseableImage>> subscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> source) {
                CloseableReference<CloseableImage> result = source.getResult();
                if (result != null) {
                    CloseableReference.closeSafely(result);
                }
                // closes the prefetch data source, not the one delivering the result
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource source) {
                source.close();
                Log.d("imageFailure", "" + source);
            }
        };
    }

    /**
     * Returns immediately; the download runs on a bolts background thread. Each failure is printed
     * and dropped, with no retry.
     */
    public static void cacheMedia(String url, Context context, String cacheName) {
        Log.d("cacheProgress", "cacheCalled");
         Task.callInBackground(new Callable<Object>() {
             @OptIn(markerClass = UnstableApi.class)
            @Override
            public Object call() throws Exception {
                 try {
                     DataSpec dataSpec = new DataSpec(Uri.parse(url));
                     DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                             .setUserAgent(Util.getUserAgent(context, "KnowNuggetsSDK"))
                             .setConnectTimeoutMs(10000)
                             .setReadTimeoutMs(10000)
                             .setAllowCrossProtocolRedirects(true);

                     // Reads go through the named cache with HTTP as the upstream, using 10-second
                     // connect and read timeouts. FLAG_IGNORE_CACHE_ON_ERROR sends reads to the
                     // network when the cache fails.
                     CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                             .setCache(CacheMediaUtil.getDownloadCache(context, cacheName))
                             .setUpstreamDataSourceFactory(httpDataSourceFactory)
                             .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

                     CacheDataSource dataSource = cacheDataSourceFactory.createDataSource();

                     // Passes no temporary buffer and no progress listener, so progress is never
                     // reported.
                     CacheWriter cacheWriter = new CacheWriter(dataSource, dataSpec, null, null);

                     // Blocks until the whole resource has been read and written into the cache,
                     // which is why it runs off the calling thread.
                     cacheWriter.cache();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 return null;
             }
         });
    }

    /**
     * For each Progress, only the first stored entry whose nugget key matches is updated, since
     * the loop breaks there. The keys are compared ignoring case, unlike the exact match in
     * getNuggets. The view then receives the full list and, after it, the changed progresses
     * alongside that list.
     */
    @Override
    public void onProgressChanged(ArrayList<Progress> progresses) {
        if (getView() != null) {

            for (int i = 0; i < progresses.size(); i++) {
                for (int j = 0; j < nuggets.size(); j++) {
                    if (((CourseDetailNugget) nuggets.get(j)).getNugget() != null && ((CourseDetailNugget) nuggets.get(j)).getNugget().getKey().equalsIgnoreCase(progresses.get(i).getKey())) {
                        applyProgressToNugget(progresses, i, j);
                        ((CourseDetailNugget) nuggets.get(j)).setProgress(progresses.get(i));
                        break;
                    }
                }
            }
            getView().onNuggetListSuccess(nuggets);
            getView().onProgressChanged(progresses, nuggets);
        }
    }

    /**
     * Applies the same attempted value and typed overrides as applyProgressOverrides, but reads
     * them from the incoming Progress. It runs before the caller replaces the entry's stored
     * progress with that Progress.
     */
    private void applyProgressToNugget(ArrayList<Progress> progresses, int i, int j) {
        if (nuggets != null && nuggets.get(j) != null && ((CourseDetailNugget) nuggets.get(j)).getNugget() != null){
            try {
                ((CourseDetailNugget) nuggets.get(j)).getNugget().setAttempted(progresses.get(i).getAttempted());
            }catch (Exception e){
                e.printStackTrace();
            }

            HashMap<String, Object> hashMap = progresses.get(i).getOverrides();
            if(hashMap != null){
                if(hashMap.containsKey("attempts") && hashMap.get("attempts") instanceof Long)
                {
                    ((CourseDetailNugget) nuggets.get(j)).getNugget().setAttempts((Long) hashMap.get("attempts"));
                }
                if(hashMap.containsKey("isTimer") && hashMap.get("isTimer") instanceof Boolean)
                {
                    ((CourseDetailNugget) nuggets.get(j)).getNugget().setIsTimer((Boolean) hashMap.get("isTimer"));
                }
                if(hashMap.containsKey("passMark") && hashMap.get("passMark") instanceof Long)
                {
                    ((CourseDetailNugget) nuggets.get(j)).getNugget().setPassMark((Long) hashMap.get("passMark"));
                }
                if(hashMap.containsKey("showAnswer") && hashMap.get("showAnswer") instanceof Boolean)
                {
                    ((CourseDetailNugget) nuggets.get(j)).getNugget().setShowAnswer((Boolean) hashMap.get("showAnswer"));
                }if(hashMap.containsKey("deadline") && hashMap.get("deadline") instanceof Long)
                {
                    ((CourseDetailNugget) nuggets.get(j)).getNugget().setDeadline((Long) hashMap.get("deadline"));
                }if(hashMap.containsKey("instruction") && hashMap.get("instruction") instanceof String)
                {
                    ((CourseDetailNugget) nuggets.get(j)).getNugget().setInstruction((String) hashMap.get("instruction"));
                }
            }

        }
    }
}
