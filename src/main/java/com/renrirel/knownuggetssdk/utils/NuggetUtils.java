/*
 * Turns a tap on a nugget into an activity launch chosen by its classification type, and copies
 * overriding fields from feed items onto nuggets. onNuggetItemClicked first offers the bundle to
 * launchSocialFeed. For 'general' nuggets, when the social feed preference is on, that method
 * builds a Feed and opens the social feed detail screen. Otherwise a switch on the type forwards
 * the bundle to the matching screen, adding a 'type' extra for some types. Course and form nuggets
 * are converted into the models their screens take. Task and incident nuggets move out of the
 * bundle into NuggetPayloadHolder, and the nuggetFromHolder flag tells the receiving screen to
 * look there.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.PDFNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.ScormActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextImageNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubeNuggetIFrameActivity;
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity;
import com.renrirel.knownuggetssdk.announcementsnew.AnnouncementV2Activity;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Payload;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedDetailActivity;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

import java.util.ArrayList;
import java.util.HashMap;

public class NuggetUtils {

    /**
     * Guard against opening the social feed screen twice from quick repeated taps. It is set when
     * a launch starts and cleared by a main-looper task 2000 ms later, or at once if the launch
     * throws. It is read and written without synchronization.
     */
    static boolean socialFeedLaunching = false;

    /**
     * Converts the course's child map, keyed by nugget key, into CourseDetailNugget items. Each
     * field is read in its own try block. A value of the wrong type, such as an Integer where a
     * Long is cast, or a null child map, throws; the exception is caught and logged, only that
     * field is left unset, and the item is still added. The result follows HashMap key iteration
     * order and is not sorted by the order field.
     */
    private static ArrayList<CourseDetailNugget> getCourseDetailNugget(HashMap<String, HashMap<String, Object>> nuggetList) {
        ArrayList<CourseDetailNugget> arrayList = new ArrayList<>();
        for (String key : nuggetList.keySet()) {
            CourseDetailNugget nugget = new CourseDetailNugget();
            nugget.setKey(key);
            try {
                nugget.setClassificationType((String) nuggetList.get(key).get("classificationType"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setCreatedAt((Long) nuggetList.get(key).get("createdAt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setMandatory((Boolean) nuggetList.get(key).get("mandatory"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setOrder((Long) nuggetList.get(key).get("order"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            arrayList.add(nugget);
        }
        return arrayList;
    }

    /**
     * Returns true when at least one content field of the payload is non-null, and false for a
     * null payload. Only null is tested, never emptiness, so an empty value in any field still
     * counts as present. overrideHotAttachments uses this to decide whether a feed item's payload
     * replaces the nugget's.
     */
    public static boolean isPayloadPresent(Payload payload) {
        if (payload == null) {
            return false;
        }
        if (payload.getAudio() != null) return true;
        if (payload.getCommands() != null) return true;
        if (payload.getComplexTasks() != null) return true;
        if (payload.getImages() != null) return true;
        if (payload.getNuggetIds() != null) return true;
        if (payload.getVideo() != null) return true;
        if (payload.getQuestions() != null) return true;
        if (payload.getYoutubeItems() != null) return true;
        if (payload.getTasks() != null) return true;
        if (payload.getSections() != null) return true;
        if (payload.getUrl() != null) return true;
        if (payload.getFilePath() != null) return true;
        if (payload.getLaunchFile() != null) return true;
        return payload.getPdfAttachment() != null;
    }

    /**
     * Returns true only after it has started SocialFeedDetailActivity, which tells
     * onNuggetItemClicked to stop there. It needs the kn_social_feed preference to be on, a
     * classificationType of 'general' in the bundle, and no launch started within the last 2000
     * ms. A missing classificationType or a null bundle, when the preference is on, throws inside
     * the try. The exception is logged and the method returns false, so the caller falls back to
     * its switch.
     */
    public static boolean launchSocialFeed(Context context, Bundle bundle) {
        boolean socialFeed = SharePrefUtils.getBoolean(context, "Knownuggets", "kn_social_feed", false);
        // Records whether this call set the guard, so the catch clears only a guard it set itself
        // and leaves one set by an earlier call.
        boolean flagSetHere = false;

        try {
            Log.d("SocialTest", "D");
            if (socialFeed && bundle.getString("classificationType").equals("general") && !socialFeedLaunching) {
                socialFeedLaunching = true;
                flagSetHere = true;
                Feed feed = new Feed();
                // These casts throw ClassCastException if the extras hold other types. Missing
                // extras give null, false and 0L.
                feed.setNugget((Nugget) bundle.getSerializable("nugget"));
                feed.setAuthor((User) bundle.getSerializable("author"));
                feed.setLiked(bundle.getBoolean("isLiked"));
                feed.setConsumedAt(bundle.getLong("consumedAt"));
                Intent i = new Intent(context, SocialFeedDetailActivity.class);
                i.putExtra("feed", feed);
                i.putExtra("isConsumed", bundle.getBoolean("isConsumed", false));
                context.startActivity(i);

                // Allow the next launch after a short delay to ignore repeated taps
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        socialFeedLaunching = false;
                    }
                }, 2000);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (flagSetHere) {
                socialFeedLaunching = false;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds a CourseDetail from the bundle's nugget and opens CourseDetailActivity with
     * courseType 'myCourses'. A non-empty mini thumbnail takes precedence, and the full thumbnail
     * is copied only when the mini one is null or empty. The sub-course total is the size of the
     * nugget's child map, so that map must be non-null here. Without a nugget in the bundle, an
     * empty CourseDetail is still sent.
     */
    private static void onCourseClicked(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        CourseDetail courseDetail = new CourseDetail();
        MyCourses myCourses = new MyCourses();
        if (bundle != null && bundle.containsKey("nugget")) {
            // Unlike onFormClicked, there is no null check here, so a null stored under 'nugget'
            // throws on the next line.
            Nugget nugget = (Nugget) bundle.get("nugget");
            myCourses.setClassificationType(nugget.getClassificationType());
            if (nugget.getMiniThumbnail() != null && !nugget.getMiniThumbnail().isEmpty()) {
                courseDetail.setMiniThumbnail(nugget.getMiniThumbnail());
                myCourses.setMiniThumbnail(nugget.getMiniThumbnail());
            } else if (nugget.getThumbnail() != null && !nugget.getThumbnail().isEmpty()) {
                courseDetail.setThumbnail(nugget.getThumbnail());
                myCourses.setThumbnail(nugget.getThumbnail());
            }
            myCourses.setKey(nugget.getKey());
            myCourses.setCreatedAt(nugget.getCreatedAt());
            courseDetail.setTitle(nugget.getName());
            courseDetail.setDescription(nugget.getDescription());
            courseDetail.setTotalSubCourse(nugget.getNuggets().size());
            // These raw casts throw ClassCastException if the maps are not HashMap instances.
            courseDetail.setNuggets(getCourseDetailNugget((HashMap) nugget.getNuggets()));
            courseDetail.setCourseId(nugget.getNuggetId());
            // createdAt comes through myCourses, which holds the nugget's value copied above.
            courseDetail.setCreatedAt(myCourses.getCreatedAt());
            courseDetail.setIsScorm(nugget.isIsScorm());
            courseDetail.setLanguageEnabled(nugget.isLanguageEnabled());
            courseDetail.setLanguages((HashMap) nugget.getLanguages());
            courseDetail.setShouldConsumeInSequence(nugget.isShouldConsumeInSequence());
        }

        intent.putExtra("courseDetail", courseDetail);
        intent.putExtra("courseType", "myCourses");
        context.startActivity(intent);
    }

    /**
     * Opens FormViewActivity for a new submission of the form whose key is the nugget key, passing
     * a UserForm with only key and name set. With no nugget, or a null one, no activity starts and
     * the tap is ignored.
     */
    private static void onFormClicked(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FormViewActivity.class);
        if (bundle != null && bundle.containsKey("nugget")) {
            Nugget n = (Nugget) bundle.get("nugget");
            if (n != null) {
                UserForm form = new UserForm();
                form.setKey(n.getKey());
                form.setName(n.getName());
                intent.putExtra("form_id", n.getKey());
                intent.putExtra("isNew", true);
                intent.putExtra("user_form", form);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Dispatches a nugget tap, running the social feed check first for every type. Extras are
     * added to and removed from the caller's Bundle object itself, so the caller sees the changes.
     * An unlisted classificationType starts nothing.
     */
    public static void onNuggetItemClicked(Context context, String classificationType, Bundle bundle) {
        if (launchSocialFeed(context, bundle)) return;
        // A string switch on a null classificationType throws NullPointerException.
        switch (classificationType) {
            case "playlist":
                context.startActivity(new Intent(context, PlaylistActivity.class).putExtras(bundle));
                break;
            case "text-only":
                bundle.putString("type", "TXT");
                context.startActivity(new Intent(context, TextNuggetActivity.class).putExtras(bundle));
                break;
            case "image-text":
                bundle.putString("type", "IMGTXT");
                context.startActivity(new Intent(context, TextImageNuggetActivity.class).putExtras(bundle));
                break;
            // Both audio types open MediaNuggetActivity and differ only in the 'type' extra, AUD
            // or AI.
            case "audio-only":
                bundle.putString("type", "AUD");
                context.startActivity(new Intent(context, MediaNuggetActivity.class).putExtras(bundle));
                break;
            case "image-audio":
                bundle.putString("type", "AI");
                context.startActivity(new Intent(context, MediaNuggetActivity.class).putExtras(bundle));
                break;
            // The task nugget goes through NuggetPayloadHolder instead of the Intent. The 'nugget'
            // extra is removed and nuggetFromHolder is set. With no nugget in the bundle, the
            // screen opens without the flag.
            case "shared_task":
                Nugget taskNugget = (Nugget) bundle.getSerializable("nugget");
                if (taskNugget != null) {
                    NuggetPayloadHolder.put(taskNugget);
                    bundle.remove("nugget");
                    bundle.putBoolean("nuggetFromHolder", true);
                }
                context.startActivity(new Intent(context, TaskDetailNewActivity.class).putExtras(bundle));
                break;
            case "video-only":
                bundle.putString("type", "VID");
                context.startActivity(new Intent(context, VideoNuggetActivity.class).putExtras(bundle));
                break;
            case "pdf-only":
                context.startActivity(new Intent(context, PDFNuggetActivity.class).putExtras(bundle));
                break;
            case "banner-image":
                bundle.putString("type", "banner-image");
                context.startActivity(new Intent(context, VerticalNuggetActivity.class).putExtras(bundle));
                break;
            // Both spellings go to the same form handler.
            case "forms":
            case "form":
                onFormClicked(context, bundle);
                break;
            case "course":
                onCourseClicked(context, bundle);
                break;
            // All four incident variants open IssueActivity with type 'issue' and pass the nugget
            // through the holder the same way as shared tasks.
            case "incident-text-only":
            case "incident-image-text":
            case "incident-video-only":
            case "incident-audio-only":
                bundle.putString("type", "issue");
                Nugget issueNugget = (Nugget) bundle.getSerializable("nugget");
                if (issueNugget != null) {
                    NuggetPayloadHolder.put(issueNugget);
                    bundle.remove("nugget");
                    bundle.putBoolean("nuggetFromHolder", true);
                }
                context.startActivity(new Intent(context, IssueActivity.class).putExtras(bundle));
                break;
            case "youtube":
                context.startActivity(new Intent(context, YoutubeNuggetIFrameActivity.class).putExtras(bundle));
                break;
            case "scorm":
                context.startActivity(new Intent(context, ScormActivity.class).putExtras(bundle));
                break;
        }
    }

    /**
     * Opens AnnouncementV2Activity for every pinned item, whatever its type, with no social feed
     * check, and adds the tapped position as POSITION.
     */
    public static void onPinnedNuggetItemClicked(Context context, String classificationType, Bundle bundle, int position) {
        context.startActivity(new Intent(context, AnnouncementV2Activity.class)
                .putExtras(bundle)
                .putExtra("POSITION", position));
    }

    /**
     * Copies fields from a feed item onto the nugget in place, so values set on the feed entry
     * take precedence. A field is copied only when it is non-null and non-empty. The payload is
     * copied only when isPayloadPresent finds some content; otherwise the nugget keeps its own
     * value. Nothing happens if either argument is null. For example, a feed item with the name
     * 'Intro' and empty notes renames the nugget but leaves its notes as they were.
     */
    public static void overrideHotAttachments(FeedItemModel feedItemModel, Nugget nugget) {

        if (feedItemModel != null && nugget != null) {

            if (feedItemModel.getName() != null && !feedItemModel.getName().isEmpty()) {
                nugget.setName(feedItemModel.getName());
            }
            if (feedItemModel.getPayload() != null && isPayloadPresent(feedItemModel.getPayload())) {
                nugget.setPayload(feedItemModel.getPayload());
            }
            if (feedItemModel.getPdfAttachment() != null && !feedItemModel.getPdfAttachment().isEmpty()) {
                nugget.setPdfAttachment(feedItemModel.getPdfAttachment());
            }
            if (feedItemModel.getNotes() != null && !feedItemModel.getNotes().isEmpty()) {
                nugget.setNotes(feedItemModel.getNotes());
            }
            if (feedItemModel.getThumbnail() != null && !feedItemModel.getThumbnail().isEmpty()) {
                nugget.setThumbnail(feedItemModel.getThumbnail());
            }
            if (feedItemModel.getMiniThumbnail() != null && !feedItemModel.getMiniThumbnail().isEmpty()) {
                nugget.setMiniThumbnail(feedItemModel.getMiniThumbnail());
            }
            if (feedItemModel.getTags() != null && !feedItemModel.getTags().isEmpty()) {
                nugget.setTags(feedItemModel.getTags());
            }

        }
    }

    /**
     * Applies the same rules as the FeedItemModel overload, for FeedItemData.
     */
    public static void overrideHotAttachments(FeedItemData feedItemModel, Nugget nugget) {

        if (feedItemModel != null && nugget != null) {

            if (feedItemModel.getName() != null && !feedItemModel.getName().isEmpty()) {
                nugget.setName(feedItemModel.getName());
            }
            if (feedItemModel.getPayload() != null && isPayloadPresent(feedItemModel.getPayload())) {
                nugget.setPayload(feedItemModel.getPayload());
            }
            if (feedItemModel.getPdfAttachment() != null && !feedItemModel.getPdfAttachment().isEmpty()) {
                nugget.setPdfAttachment(feedItemModel.getPdfAttachment());
            }
            if (feedItemModel.getNotes() != null && !feedItemModel.getNotes().isEmpty()) {
                nugget.setNotes(feedItemModel.getNotes());
            }
            if (feedItemModel.getThumbnail() != null && !feedItemModel.getThumbnail().isEmpty()) {
                nugget.setThumbnail(feedItemModel.getThumbnail());
            }
            if (feedItemModel.getMiniThumbnail() != null && !feedItemModel.getMiniThumbnail().isEmpty()) {
                nugget.setMiniThumbnail(feedItemModel.getMiniThumbnail());
            }
            if (feedItemModel.getTags() != null && !feedItemModel.getTags().isEmpty()) {
                nugget.setTags(feedItemModel.getTags());
            }

        }
    }

    /**
     * Applies the same rules again, for FeedItem. A change to one overload needs the same change
     * in all three to keep their results consistent.
     */
    public static void overrideHotAttachments(FeedItem feedItemModel, Nugget nugget) {

        if (feedItemModel != null && nugget != null) {

            if (feedItemModel.getName() != null && !feedItemModel.getName().isEmpty()) {
                nugget.setName(feedItemModel.getName());
            }
            if (feedItemModel.getPayload() != null && isPayloadPresent(feedItemModel.getPayload())) {
                nugget.setPayload(feedItemModel.getPayload());
            }
            if (feedItemModel.getPdfAttachment() != null && !feedItemModel.getPdfAttachment().isEmpty()) {
                nugget.setPdfAttachment(feedItemModel.getPdfAttachment());
            }
            if (feedItemModel.getNotes() != null && !feedItemModel.getNotes().isEmpty()) {
                nugget.setNotes(feedItemModel.getNotes());
            }
            if (feedItemModel.getThumbnail() != null && !feedItemModel.getThumbnail().isEmpty()) {
                nugget.setThumbnail(feedItemModel.getThumbnail());
            }
            if (feedItemModel.getMiniThumbnail() != null && !feedItemModel.getMiniThumbnail().isEmpty()) {
                nugget.setMiniThumbnail(feedItemModel.getMiniThumbnail());
            }
            if (feedItemModel.getTags() != null && !feedItemModel.getTags().isEmpty()) {
                nugget.setTags(feedItemModel.getTags());
            }

        }
    }

}
