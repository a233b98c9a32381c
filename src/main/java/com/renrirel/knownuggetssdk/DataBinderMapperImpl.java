/*
 * Maps layout resource ids and view tags to the binding objects that wrap inflated views for the
 * androidx data binding library. A static lookup turns a layout resource id into a local number
 * from 1 to 63. getDataBinder then checks the root view's tag and picks one of two switch methods
 * by that number. Each case builds its binding class only when the tag string matches its layout.
 * getLayoutId goes the other way, from a tag string back to a layout resource id, and
 * convertBrIdToString turns a binding variable id into its name; every table is static and filled
 * once, so no setup call is needed.
 */
package com.renrirel.knownuggetssdk;

import app.databinding.ActivityOnboardingTransitionBinding;
import app.databinding.ActivitySocialDetailsBindingImpl;
import app.databinding.CertificateViewBinding;
import app.databinding.ChecklistItemBindingImpl;
import app.databinding.CourseSectionBinding;
import app.databinding.DayViewBinding;
import app.databinding.FragmentImageAnnouncementBindingImpl;
import app.databinding.FrameLayoutBinding;
import app.databinding.HotspotBinding;
import app.databinding.InstructionBinding;
import app.databinding.InstructionPagerImplBinding;
import app.databinding.KnCategoriesItemBindingImpl;
import app.databinding.KnCategoriesViewBindingImpl;
import app.databinding.KnDayViewBinding;
import app.databinding.KnViewHorizontalImageBinding;
import app.databinding.KnViewHorizontalItemBindingImpl;
import app.databinding.KnViewPdfListBinding;
import app.databinding.KnViewSocialMultimediaBinding;
import app.databinding.KnViewYoutubeLayoutBinding;
import app.databinding.LmsAudioCustomViewBinding;
import app.databinding.LmsAudioProgressBorderViewBinding;
import app.databinding.LmsAudioProgressCustomViewBinding;
import app.databinding.LmsQuizDragNDropItemViewBinding;
import app.databinding.LmsQuizDragNMatchViewBinding;
import app.databinding.LmsQuizMultiselectViewBinding;
import app.databinding.LmsQuizTextOptionListItemBinding;
import app.databinding.LmsViewCertificateBinding;
import app.databinding.NuggetActionBarBindingImpl;
import app.databinding.NuggetActionBarNewBindingImpl;
import app.databinding.NuggetActionsBindingImpl;
import app.databinding.NuggetPdfBindingImpl;
import app.databinding.NuggetPinnedListBindingImpl;
import app.databinding.PollCardItemBindingImpl;
import app.databinding.QuizMatchBinding;
import app.databinding.RoleSelectItemBindingImpl;
import app.databinding.RolesListViewBindingImpl;
import app.databinding.SocialItemBindingImpl;
import app.databinding.StoriesCardsFragmentBindingImpl;
import app.databinding.StoriesInstructionBindingImpl;
import app.databinding.StoriesPollsBindingImpl;
import app.databinding.StoriesPollsMcqItemBindingImpl;
import app.databinding.StoryCardContainerBindingImpl;
import app.databinding.StoryItemBindingImpl;
import app.databinding.StoryListBindingImpl;
import app.databinding.SurveyImageBindingImpl;
import app.databinding.SurveyMcqQuestionBindingImpl;
import app.databinding.SurveyNpsBinding;
import app.databinding.SurveyTextQuestionBinding;
import app.databinding.SurveyTitleDescriptionQuestionBinding;
import app.databinding.TextListItemBinderBinding;
import app.databinding.UsersListBinding;
import app.databinding.VerticalViewPagerBinding;
import app.databinding.VideoAnnouncementBindingImpl;
import app.databinding.ViewCertificateBinding;
import app.databinding.ViewCertificateListItemV2Binding;
import app.databinding.ViewCommentsItemBindingImpl;
import app.databinding.ViewCourseLibraryBinding;
import app.databinding.ViewCourseLibraryItemBinding;
import app.databinding.ViewMediaDetailViewBinding;
import app.databinding.ViewSocialDescriptionBinding;
import app.databinding.ViewSocialFeedAttrBinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DataBinderMapper so the data binding runtime can ask it for bindings. The local ids
 * below must stay unique and start at 1. They must also keep the split that getDataBinder relies
 * on: ids 1 to 50 have their cases in internalGetViewDataBinding0, and ids 51 to 63 have theirs in
 * internalGetViewDataBinding1.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because a SparseIntArray lookup of a missing key yields 0, and
   * getDataBinder treats any value not above 0 as an unmapped layout.
   */
  private static final int LAYOUT_ACTIVITYANNOUNCEMENTV2 = 1;

  private static final int LAYOUT_ACTIVITYCERTIFICATEVIEW = 2;

  private static final int LAYOUT_ACTIVITYFORMLIST = 3;

  private static final int LAYOUT_ACTIVITYONBOARDINGTRANSITION = 4;

  private static final int LAYOUT_ACTIVITYSOCIALDETAILS = 5;

  private static final int LAYOUT_ACTIVITYSTORIES = 6;

  private static final int LAYOUT_FRAGMENTIMAGEANNOUNCEMENT = 7;

  private static final int LAYOUT_FRAGMENTPDFANNOUNCEMENT = 8;

  private static final int LAYOUT_FRAGMENTSTORIES = 9;

  private static final int LAYOUT_FRAGMENTSTORIESCARDS = 10;

  private static final int LAYOUT_FRAGMENTTEXTANNOUNCEMENT = 11;

  private static final int LAYOUT_FRAGMENTVIDEOANNOUNCEMENT = 12;

  private static final int LAYOUT_ITEMDAYVIEW = 13;

  private static final int LAYOUT_KNCATEGOTIESITEM = 14;

  private static final int LAYOUT_KNCATEGOTIESVIEW = 15;

  private static final int LAYOUT_KNDAYVIEW = 16;

  private static final int LAYOUT_KNVIEWHORIZONTALIMAGE = 17;

  private static final int LAYOUT_KNVIEWHORIZONTALITEM = 18;

  private static final int LAYOUT_KNVIEWPDFLIST = 19;

  private static final int LAYOUT_KNVIEWSOCIALMULTIMEDIA = 20;

  private static final int LAYOUT_KNVIEWYOUTUBELAYOUT = 21;

  private static final int LAYOUT_LMSAUDIOCUSTOMVIEW = 22;

  private static final int LAYOUT_LMSAUDIOPROGRESSBORDERVIEW = 23;

  private static final int LAYOUT_LMSAUDIOPROGRESSCUSTOMVIEW = 24;

  private static final int LAYOUT_LMSQUIZDRAGNDROPITEMVIEW = 25;

  private static final int LAYOUT_LMSQUIZDRAGNMATCHVIEW = 26;

  private static final int LAYOUT_LMSQUIZHOTSPOTVIEW = 27;

  private static final int LAYOUT_LMSQUIZMATCHITEMVIEW = 28;

  private static final int LAYOUT_LMSQUIZMULTISELECTVIEW = 29;

  private static final int LAYOUT_LMSQUIZTEXTOPTIONLISTITEM = 30;

  private static final int LAYOUT_LMSVIEWCERTIFICATE = 31;

  private static final int LAYOUT_NUGGETATTRIBUTESLAYOUT = 32;

  private static final int LAYOUT_NUGGETATTRIBUTESLAYOUTNEW = 33;

  private static final int LAYOUT_NUGGETATTRIBUTESPINNEDLAYOUT = 34;

  private static final int LAYOUT_RADIOITEMROWVIEW = 35;

  private static final int LAYOUT_ROLESLISTITEMVIEW = 36;

  private static final int LAYOUT_ROLESLISTVIEW = 37;

  private static final int LAYOUT_STORIESPOLLSMCQITEM = 38;

  private static final int LAYOUT_STORIESPOLLSPOPUP = 39;

  private static final int LAYOUT_SURVEYIMAGE = 40;

  private static final int LAYOUT_SURVEYMCQQUESTION = 41;

  private static final int LAYOUT_SURVEYNPS = 42;

  private static final int LAYOUT_SURVEYTEXTQUESTION = 43;

  private static final int LAYOUT_SURVEYTITLEDESCRIPTIONQUESTION = 44;

  private static final int LAYOUT_TEXTLISTITEMBINDER = 45;

  private static final int LAYOUT_USERSLIST = 46;

  private static final int LAYOUT_VIEWCERTIFICATE = 47;

  private static final int LAYOUT_VIEWCERTIFICATELISTITEMV2 = 48;

  private static final int LAYOUT_VIEWCOMMENTSITEM = 49;

  /**
   * Id 50 is the last one handled by internalGetViewDataBinding0, because (50 - 1) / 50 is 0.
   */
  private static final int LAYOUT_VIEWCOURSELIBRARY = 50;

  /**
   * Id 51 is the first one handled by internalGetViewDataBinding1, because (51 - 1) / 50 is 1. Any
   * id from here up must get its case in that second method, not the first.
   */
  private static final int LAYOUT_VIEWCOURSELIBRARYITEM = 51;

  private static final int LAYOUT_VIEWCOURSELIBRARYSECTION = 52;

  private static final int LAYOUT_VIEWINSTRUCTIONITEMVIEW = 53;

  private static final int LAYOUT_VIEWINSTRUCTIONPAGERVIEW = 54;

  private static final int LAYOUT_VIEWMEDIADETAILVIEW = 55;

  private static final int LAYOUT_VIEWSOCIALDESCRIPTION = 56;

  private static final int LAYOUT_VIEWSOCIALFEEDATTR = 57;

  private static final int LAYOUT_VIEWSOCIALFEEDVIEW = 58;

  private static final int LAYOUT_VIEWSOCIALITEMVIEW = 59;

  private static final int LAYOUT_VIEWSOCIALPOLLS = 60;

  private static final int LAYOUT_VIEWSTORYITEMVIEW = 61;

  private static final int LAYOUT_VIEWSTORYLISTVIEW = 62;

  /**
   * Id 63 comes after the alphabetical run instead of inside it. (63 - 1) / 50 is 1, so its case
   * lives in internalGetViewDataBinding1, next to the other ids above 50.
   */
  private static final int LAYOUT_VIEWCOURSELIBRARYOVERLAY = 63;

  /**
   * Keyed by layout resource id, with the local ids above as values. Filled once in the static
   * block below and read by both getDataBinder overloads; a key absent here makes getDataBinder
   * return null without reading the view.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(62);

  static {
    // Each entry must pair with a case in the right switch method and with the same layout's tag
    // in InnerLayoutIdLookup. If a layout is added here without a case, getDataBinder still
    // demands a tag and then falls through to null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_announcement_v2, LAYOUT_ACTIVITYANNOUNCEMENTV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_certificate_view, LAYOUT_ACTIVITYCERTIFICATEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_form_list, LAYOUT_ACTIVITYFORMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_onboarding_transition, LAYOUT_ACTIVITYONBOARDINGTRANSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_social_details, LAYOUT_ACTIVITYSOCIALDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_stories, LAYOUT_ACTIVITYSTORIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.fragment_image_announcement, LAYOUT_FRAGMENTIMAGEANNOUNCEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.fragment_pdf_announcement, LAYOUT_FRAGMENTPDFANNOUNCEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.fragment_stories, LAYOUT_FRAGMENTSTORIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.fragment_stories_cards, LAYOUT_FRAGMENTSTORIESCARDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.fragment_text_announcement, LAYOUT_FRAGMENTTEXTANNOUNCEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.fragment_video_announcement, LAYOUT_FRAGMENTVIDEOANNOUNCEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.item_day_view, LAYOUT_ITEMDAYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.kn_categoties_item, LAYOUT_KNCATEGOTIESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.kn_categoties_view, LAYOUT_KNCATEGOTIESVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.kn_day_view, LAYOUT_KNDAYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.kn_view_horizontal_image, LAYOUT_KNVIEWHORIZONTALIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.kn_view_horizontal_item, LAYOUT_KNVIEWHORIZONTALITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.kn_view_pdf_list, LAYOUT_KNVIEWPDFLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.kn_view_social_multimedia, LAYOUT_KNVIEWSOCIALMULTIMEDIA);
    // This key comes from R.layout while its neighbours use AppResources.layout.
    // InnerLayoutIdLookup stores the same field for kn_view_youtube_layout, so a tag resolved by
    // getLayoutId and passed back to getDataBinder lands on this entry.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.kn_view_youtube_layout, LAYOUT_KNVIEWYOUTUBELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_audio_custom_view, LAYOUT_LMSAUDIOCUSTOMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_audio_progress_border_view, LAYOUT_LMSAUDIOPROGRESSBORDERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_audio_progress_custom_view, LAYOUT_LMSAUDIOPROGRESSCUSTOMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_quiz_drag_n_drop_item_view, LAYOUT_LMSQUIZDRAGNDROPITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_quiz_drag_n_match_view, LAYOUT_LMSQUIZDRAGNMATCHVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_quiz_hotspot_view, LAYOUT_LMSQUIZHOTSPOTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_quiz_match_item_view, LAYOUT_LMSQUIZMATCHITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_quiz_multiselect_view, LAYOUT_LMSQUIZMULTISELECTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_quiz_text_option_list_item, LAYOUT_LMSQUIZTEXTOPTIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.lms_view_certificate, LAYOUT_LMSVIEWCERTIFICATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.nugget_attributes_layout, LAYOUT_NUGGETATTRIBUTESLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.nugget_attributes_layout_new, LAYOUT_NUGGETATTRIBUTESLAYOUTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.nugget_attributes_pinned_layout, LAYOUT_NUGGETATTRIBUTESPINNEDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.radio_item_row_view, LAYOUT_RADIOITEMROWVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.roles_list_item_view, LAYOUT_ROLESLISTITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.roles_list_view, LAYOUT_ROLESLISTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.stories_polls_mcq_item, LAYOUT_STORIESPOLLSMCQITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.stories_polls_popup, LAYOUT_STORIESPOLLSPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.survey_image, LAYOUT_SURVEYIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.survey_mcq_question, LAYOUT_SURVEYMCQQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.survey_nps, LAYOUT_SURVEYNPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.survey_text_question, LAYOUT_SURVEYTEXTQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.survey_title_description_question, LAYOUT_SURVEYTITLEDESCRIPTIONQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.text_list_item_binder, LAYOUT_TEXTLISTITEMBINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.users_list, LAYOUT_USERSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_certificate, LAYOUT_VIEWCERTIFICATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_certificatelist_item_v2, LAYOUT_VIEWCERTIFICATELISTITEMV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_comments_item, LAYOUT_VIEWCOMMENTSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_course_library, LAYOUT_VIEWCOURSELIBRARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_course_library_item, LAYOUT_VIEWCOURSELIBRARYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_course_library_section, LAYOUT_VIEWCOURSELIBRARYSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_instruction_item_view, LAYOUT_VIEWINSTRUCTIONITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_instruction_pager_view, LAYOUT_VIEWINSTRUCTIONPAGERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_media_detail_view, LAYOUT_VIEWMEDIADETAILVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_social_description, LAYOUT_VIEWSOCIALDESCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_social_feed_attr, LAYOUT_VIEWSOCIALFEEDATTR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_social_feed_view, LAYOUT_VIEWSOCIALFEEDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_social_item_view, LAYOUT_VIEWSOCIALITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_social_polls, LAYOUT_VIEWSOCIALPOLLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_story_item_view, LAYOUT_VIEWSTORYITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.view_story_list_view, LAYOUT_VIEWSTORYLISTVIEW);
    // Like kn_view_youtube_layout, this key is read from R.layout, and InnerLayoutIdLookup uses
    // the same field for its tag, keeping the two tables in step.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_course_library_overlay, LAYOUT_VIEWCOURSELIBRARYOVERLAY);
  }

  /**
   * Builds the binding for local ids 1 to 50. Each case accepts only the exact tag string of its
   * own layout and creates one binding class from the component and the root view. Any other tag,
   * including the tag of a different layout, throws IllegalArgumentException naming the expected
   * layout and the received value. An id with no case here returns null.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int internalId, Object tag) {
    switch(internalId) {
      case  LAYOUT_ACTIVITYANNOUNCEMENTV2: {
        // The tag must be the layout path with a _0 suffix. Calling equals on the literal means a
        // non-String tag simply fails the test rather than throwing, and the throw below then
        // reports it.
        if ("layout/activity_announcement_v2_0".equals(tag)) {
          // The binding class does not share the layout's name, so this case is the only place
          // that pairs activity_announcement_v2 with VerticalViewPagerBinding.
          return new VerticalViewPagerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_announcement_v2 is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCERTIFICATEVIEW: {
        if ("layout/activity_certificate_view_0".equals(tag)) {
          // activity_certificate_view is bound by CertificateViewBinding. The lms_view_certificate
          // and view_certificate layouts have their own classes further down, so these three
          // bindings are not interchangeable.
          return new CertificateViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_certificate_view is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYFORMLIST: {
        if ("layout/activity_form_list_0".equals(tag)) {
          // activity_form_list yields a FrameLayoutBinding; code that inflates this layout must
          // expect that type.
          return new FrameLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_form_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYONBOARDINGTRANSITION: {
        if ("layout/activity_onboarding_transition_0".equals(tag)) {
          return new ActivityOnboardingTransitionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_onboarding_transition is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSOCIALDETAILS: {
        if ("layout/activity_social_details_0".equals(tag)) {
          return new ActivitySocialDetailsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_social_details is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSTORIES: {
        if ("layout/activity_stories_0".equals(tag)) {
          // activity_stories is bound by StoriesInstructionBindingImpl, not by a class named after
          // the layout.
          return new StoriesInstructionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_stories is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTIMAGEANNOUNCEMENT: {
        if ("layout/fragment_image_announcement_0".equals(tag)) {
          return new FragmentImageAnnouncementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_image_announcement is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPDFANNOUNCEMENT: {
        if ("layout/fragment_pdf_announcement_0".equals(tag)) {
          // The PDF announcement layout is paired with NuggetPdfBindingImpl; a caller casting the
          // result must use that class.
          return new NuggetPdfBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pdf_announcement is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSTORIES: {
        if ("layout/fragment_stories_0".equals(tag)) {
          // fragment_stories maps to StoryCardContainerBindingImpl, while the similarly named
          // fragment_stories_cards below maps to StoriesCardsFragmentBindingImpl. Swapping their
          // tags would make each case throw.
          return new StoryCardContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_stories is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSTORIESCARDS: {
        if ("layout/fragment_stories_cards_0".equals(tag)) {
          return new StoriesCardsFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_stories_cards is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTEXTANNOUNCEMENT: {
        // Unlike its neighbours, this case builds a class by its fully qualified name from the
        // package's own databinding subpackage instead of an imported app.databinding class.
        if ("layout/fragment_text_announcement_0".equals(tag)) {
          // MediaAnnouncementFragment inflates this layout through the SDK's binding class.
          return new com.renrirel.knownuggetssdk.databinding.FragmentTextAnnouncementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_text_announcement is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTVIDEOANNOUNCEMENT: {
        if ("layout/fragment_video_announcement_0".equals(tag)) {
          return new VideoAnnouncementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_video_announcement is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMDAYVIEW: {
        if ("layout/item_day_view_0".equals(tag)) {
          // item_day_view yields DayViewBinding, and kn_day_view further down yields
          // KnDayViewBinding; the two layouts are kept apart by their local ids 13 and 16.
          return new DayViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_day_view is invalid. Received: " + tag);
      }
      case  LAYOUT_KNCATEGOTIESITEM: {
        // The spelling kn_categoties appears the same way in the constant, the resource field and
        // the tag. All three must match character for character, or the lookup or the tag test
        // fails.
        if ("layout/kn_categoties_item_0".equals(tag)) {
          return new KnCategoriesItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_categoties_item is invalid. Received: " + tag);
      }
      case  LAYOUT_KNCATEGOTIESVIEW: {
        if ("layout/kn_categoties_view_0".equals(tag)) {
          return new KnCategoriesViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_categoties_view is invalid. Received: " + tag);
      }
      case  LAYOUT_KNDAYVIEW: {
        if ("layout/kn_day_view_0".equals(tag)) {
          return new KnDayViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_day_view is invalid. Received: " + tag);
      }
      case  LAYOUT_KNVIEWHORIZONTALIMAGE: {
        if ("layout/kn_view_horizontal_image_0".equals(tag)) {
          return new KnViewHorizontalImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_view_horizontal_image is invalid. Received: " + tag);
      }
      case  LAYOUT_KNVIEWHORIZONTALITEM: {
        if ("layout/kn_view_horizontal_item_0".equals(tag)) {
          return new KnViewHorizontalItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_view_horizontal_item is invalid. Received: " + tag);
      }
      case  LAYOUT_KNVIEWPDFLIST: {
        if ("layout/kn_view_pdf_list_0".equals(tag)) {
          return new KnViewPdfListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_view_pdf_list is invalid. Received: " + tag);
      }
      case  LAYOUT_KNVIEWSOCIALMULTIMEDIA: {
        if ("layout/kn_view_social_multimedia_0".equals(tag)) {
          return new KnViewSocialMultimediaBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_view_social_multimedia is invalid. Received: " + tag);
      }
      case  LAYOUT_KNVIEWYOUTUBELAYOUT: {
        if ("layout/kn_view_youtube_layout_0".equals(tag)) {
          return new KnViewYoutubeLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for kn_view_youtube_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSAUDIOCUSTOMVIEW: {
        if ("layout/lms_audio_custom_view_0".equals(tag)) {
          return new LmsAudioCustomViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_audio_custom_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSAUDIOPROGRESSBORDERVIEW: {
        if ("layout/lms_audio_progress_border_view_0".equals(tag)) {
          return new LmsAudioProgressBorderViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_audio_progress_border_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSAUDIOPROGRESSCUSTOMVIEW: {
        if ("layout/lms_audio_progress_custom_view_0".equals(tag)) {
          return new LmsAudioProgressCustomViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_audio_progress_custom_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSQUIZDRAGNDROPITEMVIEW: {
        if ("layout/lms_quiz_drag_n_drop_item_view_0".equals(tag)) {
          return new LmsQuizDragNDropItemViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_quiz_drag_n_drop_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSQUIZDRAGNMATCHVIEW: {
        if ("layout/lms_quiz_drag_n_match_view_0".equals(tag)) {
          return new LmsQuizDragNMatchViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_quiz_drag_n_match_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSQUIZHOTSPOTVIEW: {
        if ("layout/lms_quiz_hotspot_view_0".equals(tag)) {
          // The hotspot quiz layout is bound by HotspotBinding, whose name drops the lms_quiz
          // prefix that the layout carries.
          return new HotspotBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_quiz_hotspot_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSQUIZMATCHITEMVIEW: {
        if ("layout/lms_quiz_match_item_view_0".equals(tag)) {
          // lms_quiz_match_item_view pairs with QuizMatchBinding, and lms_quiz_drag_n_match_view
          // above pairs with its own class. A match item view tagged for the drag layout would be
          // rejected here.
          return new QuizMatchBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_quiz_match_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSQUIZMULTISELECTVIEW: {
        if ("layout/lms_quiz_multiselect_view_0".equals(tag)) {
          return new LmsQuizMultiselectViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_quiz_multiselect_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSQUIZTEXTOPTIONLISTITEM: {
        if ("layout/lms_quiz_text_option_list_item_0".equals(tag)) {
          return new LmsQuizTextOptionListItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_quiz_text_option_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_LMSVIEWCERTIFICATE: {
        if ("layout/lms_view_certificate_0".equals(tag)) {
          return new LmsViewCertificateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for lms_view_certificate is invalid. Received: " + tag);
      }
      case  LAYOUT_NUGGETATTRIBUTESLAYOUT: {
        if ("layout/nugget_attributes_layout_0".equals(tag)) {
          // The three nugget attributes layouts map to three different classes: this one to
          // NuggetActionBarBindingImpl, the _new variant to NuggetActionBarNewBindingImpl, and the
          // pinned variant to NuggetActionsBindingImpl.
          return new NuggetActionBarBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for nugget_attributes_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_NUGGETATTRIBUTESLAYOUTNEW: {
        if ("layout/nugget_attributes_layout_new_0".equals(tag)) {
          return new NuggetActionBarNewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for nugget_attributes_layout_new is invalid. Received: " + tag);
      }
      case  LAYOUT_NUGGETATTRIBUTESPINNEDLAYOUT: {
        if ("layout/nugget_attributes_pinned_layout_0".equals(tag)) {
          return new NuggetActionsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for nugget_attributes_pinned_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_RADIOITEMROWVIEW: {
        if ("layout/radio_item_row_view_0".equals(tag)) {
          // radio_item_row_view is bound by ChecklistItemBindingImpl; only this case ties the two
          // together.
          return new ChecklistItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for radio_item_row_view is invalid. Received: " + tag);
      }
      case  LAYOUT_ROLESLISTITEMVIEW: {
        if ("layout/roles_list_item_view_0".equals(tag)) {
          return new RoleSelectItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for roles_list_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_ROLESLISTVIEW: {
        if ("layout/roles_list_view_0".equals(tag)) {
          return new RolesListViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for roles_list_view is invalid. Received: " + tag);
      }
      case  LAYOUT_STORIESPOLLSMCQITEM: {
        if ("layout/stories_polls_mcq_item_0".equals(tag)) {
          return new StoriesPollsMcqItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for stories_polls_mcq_item is invalid. Received: " + tag);
      }
      case  LAYOUT_STORIESPOLLSPOPUP: {
        if ("layout/stories_polls_popup_0".equals(tag)) {
          // The popup layout stories_polls_popup yields StoriesPollsBindingImpl. Its item layout,
          // stories_polls_mcq_item, is handled by the case just above with a separate class.
          return new StoriesPollsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for stories_polls_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_SURVEYIMAGE: {
        if ("layout/survey_image_0".equals(tag)) {
          return new SurveyImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for survey_image is invalid. Received: " + tag);
      }
      case  LAYOUT_SURVEYMCQQUESTION: {
        if ("layout/survey_mcq_question_0".equals(tag)) {
          return new SurveyMcqQuestionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for survey_mcq_question is invalid. Received: " + tag);
      }
      case  LAYOUT_SURVEYNPS: {
        if ("layout/survey_nps_0".equals(tag)) {
          return new SurveyNpsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for survey_nps is invalid. Received: " + tag);
      }
      case  LAYOUT_SURVEYTEXTQUESTION: {
        if ("layout/survey_text_question_0".equals(tag)) {
          return new SurveyTextQuestionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for survey_text_question is invalid. Received: " + tag);
      }
      case  LAYOUT_SURVEYTITLEDESCRIPTIONQUESTION: {
        if ("layout/survey_title_description_question_0".equals(tag)) {
          return new SurveyTitleDescriptionQuestionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for survey_title_description_question is invalid. Received: " + tag);
      }
      case  LAYOUT_TEXTLISTITEMBINDER: {
        if ("layout/text_list_item_binder_0".equals(tag)) {
          return new TextListItemBinderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for text_list_item_binder is invalid. Received: " + tag);
      }
      case  LAYOUT_USERSLIST: {
        if ("layout/users_list_0".equals(tag)) {
          return new UsersListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for users_list is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWCERTIFICATE: {
        if ("layout/view_certificate_0".equals(tag)) {
          return new ViewCertificateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_certificate is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWCERTIFICATELISTITEMV2: {
        if ("layout/view_certificatelist_item_v2_0".equals(tag)) {
          return new ViewCertificateListItemV2Binding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_certificatelist_item_v2 is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWCOMMENTSITEM: {
        if ("layout/view_comments_item_0".equals(tag)) {
          return new ViewCommentsItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_comments_item is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWCOURSELIBRARY: {
        if ("layout/view_course_library_0".equals(tag)) {
          return new ViewCourseLibraryBinding(component, view);
        }
        // Case 50 is the last one in this method; view_course_library_item, which follows it
        // alphabetically, has id 51 and is handled in internalGetViewDataBinding1.
        throw new IllegalArgumentException("The tag for view_course_library is invalid. Received: " + tag);
      }
    }
    // Reached only when internalId has no case in this method, such as an id above 50.
    // getDataBinder passes this null back to its caller.
    return null;
  }

  /**
   * Builds the binding for local ids 51 to 63 with the same rule as internalGetViewDataBinding0.
   * An exact tag match creates the binding, any other tag throws IllegalArgumentException, and an
   * id without a case returns null.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    switch(internalId) {
      case  LAYOUT_VIEWCOURSELIBRARYITEM: {
        if ("layout/view_course_library_item_0".equals(tag)) {
          return new ViewCourseLibraryItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_course_library_item is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWCOURSELIBRARYSECTION: {
        if ("layout/view_course_library_section_0".equals(tag)) {
          // view_course_library_section is bound by CourseSectionBinding, while
          // view_course_library and its item layout use classes named after the layout.
          return new CourseSectionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_course_library_section is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWINSTRUCTIONITEMVIEW: {
        if ("layout/view_instruction_item_view_0".equals(tag)) {
          // The instruction item and pager layouts map to InstructionBinding and
          // InstructionPagerImplBinding. The Impl sits before Binding in the second name, so look
          // both up here rather than by pattern.
          return new InstructionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_instruction_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWINSTRUCTIONPAGERVIEW: {
        if ("layout/view_instruction_pager_view_0".equals(tag)) {
          return new InstructionPagerImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_instruction_pager_view is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWMEDIADETAILVIEW: {
        if ("layout/view_media_detail_view_0".equals(tag)) {
          return new ViewMediaDetailViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_media_detail_view is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSOCIALDESCRIPTION: {
        if ("layout/view_social_description_0".equals(tag)) {
          return new ViewSocialDescriptionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_social_description is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSOCIALFEEDATTR: {
        if ("layout/view_social_feed_attr_0".equals(tag)) {
          return new ViewSocialFeedAttrBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_social_feed_attr is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSOCIALFEEDVIEW: {
        if ("layout/view_social_feed_view_0".equals(tag)) {
          // view_social_feed_view yields NuggetPinnedListBindingImpl; the layout name and class
          // name share no words, so this case is the reference for that pairing.
          return new NuggetPinnedListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_social_feed_view is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSOCIALITEMVIEW: {
        if ("layout/view_social_item_view_0".equals(tag)) {
          return new SocialItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_social_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSOCIALPOLLS: {
        if ("layout/view_social_polls_0".equals(tag)) {
          // view_social_polls pairs with PollCardItemBindingImpl.
          return new PollCardItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_social_polls is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSTORYITEMVIEW: {
        if ("layout/view_story_item_view_0".equals(tag)) {
          return new StoryItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_story_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSTORYLISTVIEW: {
        if ("layout/view_story_list_view_0".equals(tag)) {
          return new StoryListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_story_list_view is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWCOURSELIBRARYOVERLAY: {
        if ("layout/view_course_library_overlay_0".equals(tag)) {
          // This class is named through a package called databinding by its qualified name, since
          // it is not among the imports.
          return new databinding.CourseLibraryOverlayBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_course_library_overlay is invalid. Received: " + tag);
      }
    }
    // Reached when internalId has no case here, for example an id of 50 or below sent to this
    // method.
    return null;
  }

  /**
   * Returns one further mapper, the base adapters mapper from androidx, so the data binding
   * runtime can also consult it for layouts and ids this class does not list. A new list and a new
   * mapper instance are created on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves a layout resource id to a binding for a single root view. An unmapped id gives null
   * without touching the view. A mapped id needs a non-null tag on the view, and the switch case
   * then throws if that tag belongs to another layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key that was never put, which the next test reads as not
    // mapped.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A mapped layout whose root view has no tag fails here with RuntimeException, before any
        // case runs, since every case decides by the tag alone.
        throw new RuntimeException("view must have a tag");
      }
      // Splits local ids into groups of 50. Ids 1 and 50 give 0 / 50 = 0 and 49 / 50 = 0, so both
      // go to the first method; ids 51 and 63 give 50 / 50 = 1 and 62 / 50 = 1, so they go to the
      // second. An id of 101 or more would give 2, match no case and end at the null below.
      switch((localizedLayoutId - 1) / 50) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Returned for layout ids absent from the lookup, and also when the chosen switch method has
    // no case for the id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a mapped layout, an untagged first view throws
      // RuntimeException, just as the single-view overload does.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Works in reverse of the tag test in the switch methods: it turns a tag such as
   * layout/survey_nps_0 into the layout resource id stored for it. A null tag or a tag missing
   * from the table gives 0. Because of that, 0 can never stand for a real layout here.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The ternary unboxes the Integer only when it is not null; unboxing a missing entry directly
    // would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the name of a binding variable id. The table holds only id 0, as _all, and
   * SparseArray.get returns null for any other id, so callers must allow for a null name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Keeping the table in a nested class means its static block runs on the first access to sKeys,
   * not when DataBinderMapperImpl loads. Being abstract, the holder cannot be instantiated.
   */
  private abstract static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is the only variable id this mapper names; every other id returns null.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Maps each tag string to its layout resource id and is built on first access to sKeys, for the
   * same reason as InnerBrLookup. Entries must mirror INTERNAL_LAYOUT_ID_LOOKUP and the switch
   * literals. Otherwise a tag that getLayoutId recognises could still be rejected by getDataBinder
   * for the layout id it returns.
   */
  private abstract static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(62);

    static {
      // Every key has the form layout/ followed by the layout name and _0, the same string the
      // matching switch case compares against. A renamed layout needs the new key here, the new
      // literal in its case and the new resource field in both tables.
      sKeys.put("layout/activity_announcement_v2_0", AppResources.layout.activity_announcement_v2);
      sKeys.put("layout/activity_certificate_view_0", AppResources.layout.activity_certificate_view);
      sKeys.put("layout/activity_form_list_0", AppResources.layout.activity_form_list);
      sKeys.put("layout/activity_onboarding_transition_0", AppResources.layout.activity_onboarding_transition);
      sKeys.put("layout/activity_social_details_0", AppResources.layout.activity_social_details);
      sKeys.put("layout/activity_stories_0", AppResources.layout.activity_stories);
      sKeys.put("layout/fragment_image_announcement_0", AppResources.layout.fragment_image_announcement);
      sKeys.put("layout/fragment_pdf_announcement_0", AppResources.layout.fragment_pdf_announcement);
      sKeys.put("layout/fragment_stories_0", AppResources.layout.fragment_stories);
      sKeys.put("layout/fragment_stories_cards_0", AppResources.layout.fragment_stories_cards);
      sKeys.put("layout/fragment_text_announcement_0", AppResources.layout.fragment_text_announcement);
      sKeys.put("layout/fragment_video_announcement_0", AppResources.layout.fragment_video_announcement);
      sKeys.put("layout/item_day_view_0", AppResources.layout.item_day_view);
      sKeys.put("layout/kn_categoties_item_0", AppResources.layout.kn_categoties_item);
      sKeys.put("layout/kn_categoties_view_0", AppResources.layout.kn_categoties_view);
      sKeys.put("layout/kn_day_view_0", AppResources.layout.kn_day_view);
      sKeys.put("layout/kn_view_horizontal_image_0", AppResources.layout.kn_view_horizontal_image);
      sKeys.put("layout/kn_view_horizontal_item_0", AppResources.layout.kn_view_horizontal_item);
      sKeys.put("layout/kn_view_pdf_list_0", AppResources.layout.kn_view_pdf_list);
      sKeys.put("layout/kn_view_social_multimedia_0", AppResources.layout.kn_view_social_multimedia);
      // Uses the same R.layout field as the kn_view_youtube_layout entry in
      // INTERNAL_LAYOUT_ID_LOOKUP, so the id returned for this tag maps back to local id 21.
      sKeys.put("layout/kn_view_youtube_layout_0", R.layout.kn_view_youtube_layout);
      sKeys.put("layout/lms_audio_custom_view_0", AppResources.layout.lms_audio_custom_view);
      sKeys.put("layout/lms_audio_progress_border_view_0", AppResources.layout.lms_audio_progress_border_view);
      sKeys.put("layout/lms_audio_progress_custom_view_0", AppResources.layout.lms_audio_progress_custom_view);
      sKeys.put("layout/lms_quiz_drag_n_drop_item_view_0", AppResources.layout.lms_quiz_drag_n_drop_item_view);
      sKeys.put("layout/lms_quiz_drag_n_match_view_0", AppResources.layout.lms_quiz_drag_n_match_view);
      sKeys.put("layout/lms_quiz_hotspot_view_0", AppResources.layout.lms_quiz_hotspot_view);
      sKeys.put("layout/lms_quiz_match_item_view_0", AppResources.layout.lms_quiz_match_item_view);
      sKeys.put("layout/lms_quiz_multiselect_view_0", AppResources.layout.lms_quiz_multiselect_view);
      sKeys.put("layout/lms_quiz_text_option_list_item_0", AppResources.layout.lms_quiz_text_option_list_item);
      sKeys.put("layout/lms_view_certificate_0", AppResources.layout.lms_view_certificate);
      sKeys.put("layout/nugget_attributes_layout_0", AppResources.layout.nugget_attributes_layout);
      sKeys.put("layout/nugget_attributes_layout_new_0", AppResources.layout.nugget_attributes_layout_new);
      sKeys.put("layout/nugget_attributes_pinned_layout_0", AppResources.layout.nugget_attributes_pinned_layout);
      sKeys.put("layout/radio_item_row_view_0", AppResources.layout.radio_item_row_view);
      sKeys.put("layout/roles_list_item_view_0", AppResources.layout.roles_list_item_view);
      sKeys.put("layout/roles_list_view_0", AppResources.layout.roles_list_view);
      sKeys.put("layout/stories_polls_mcq_item_0", AppResources.layout.stories_polls_mcq_item);
      sKeys.put("layout/stories_polls_popup_0", AppResources.layout.stories_polls_popup);
      sKeys.put("layout/survey_image_0", AppResources.layout.survey_image);
      sKeys.put("layout/survey_mcq_question_0", AppResources.layout.survey_mcq_question);
      sKeys.put("layout/survey_nps_0", AppResources.layout.survey_nps);
      sKeys.put("layout/survey_text_question_0", AppResources.layout.survey_text_question);
      sKeys.put("layout/survey_title_description_question_0", AppResources.layout.survey_title_description_question);
      sKeys.put("layout/text_list_item_binder_0", AppResources.layout.text_list_item_binder);
      sKeys.put("layout/users_list_0", AppResources.layout.users_list);
      sKeys.put("layout/view_certificate_0", AppResources.layout.view_certificate);
      sKeys.put("layout/view_certificatelist_item_v2_0", AppResources.layout.view_certificatelist_item_v2);
      sKeys.put("layout/view_comments_item_0", AppResources.layout.view_comments_item);
      sKeys.put("layout/view_course_library_0", AppResources.layout.view_course_library);
      sKeys.put("layout/view_course_library_item_0", AppResources.layout.view_course_library_item);
      sKeys.put("layout/view_course_library_section_0", AppResources.layout.view_course_library_section);
      sKeys.put("layout/view_instruction_item_view_0", AppResources.layout.view_instruction_item_view);
      sKeys.put("layout/view_instruction_pager_view_0", AppResources.layout.view_instruction_pager_view);
      sKeys.put("layout/view_media_detail_view_0", AppResources.layout.view_media_detail_view);
      sKeys.put("layout/view_social_description_0", AppResources.layout.view_social_description);
      sKeys.put("layout/view_social_feed_attr_0", AppResources.layout.view_social_feed_attr);
      sKeys.put("layout/view_social_feed_view_0", AppResources.layout.view_social_feed_view);
      sKeys.put("layout/view_social_item_view_0", AppResources.layout.view_social_item_view);
      sKeys.put("layout/view_social_polls_0", AppResources.layout.view_social_polls);
      sKeys.put("layout/view_story_item_view_0", AppResources.layout.view_story_item_view);
      sKeys.put("layout/view_story_list_view_0", AppResources.layout.view_story_list_view);
      // Last entry, matching local id 63. Its value comes from R.layout, as in the static block of
      // the outer class, so the round trip from tag to layout id to local id stays consistent.
      sKeys.put("layout/view_course_library_overlay_0", R.layout.view_course_library_overlay);
    }
  }
}
