/*
 * Maps inflated layout views to their generated binding classes. A layout resource id is first
 * turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. The view's tag string is
 * then checked against the expected "layout/..._0" tag before the matching binding is built.
 * getLayoutId goes the other way, from tag string to resource id, through a nested holder class.
 * collectDependencies returns the mappers of the base adapters library and of the SDK module
 * alongside this one.
 */
package com.renrirel.knownuggets.service;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggets.service.databinding.ActivityCertificateBindingImpl;
import com.renrirel.knownuggets.service.databinding.ActivityCountBindingImpl;
import com.renrirel.knownuggets.service.databinding.ActivityCourseLibraryBindingImpl;
import com.renrirel.knownuggets.service.databinding.ActivityStaffBadgeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keys are layout resource ids and values are the local constants 1 to 4. SparseIntArray.get
     * returns 0 for a missing key, which is why the constants start at 1.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);
    private static final int LAYOUT_ACTIVITYCERTIFICATE = 1;
    private static final int LAYOUT_ACTIVITYCOUNT = 2;
    private static final int LAYOUT_ACTIVITYCOURSELIBRARY = 3;
    private static final int LAYOUT_ACTIVITYSTAFFBADGE = 4;

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_certificate, LAYOUT_ACTIVITYCERTIFICATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_count, LAYOUT_ACTIVITYCOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_course_library, LAYOUT_ACTIVITYCOURSELIBRARY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(AppResources.layout.activity_staff_badge, LAYOUT_ACTIVITYSTAFFBADGE);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id not listed here yields 0, so the method skips the switch and returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Each listed layout must carry a tag, so a missing tag is an error rather than an
            // unknown layout.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYCERTIFICATE: {
                    // Only the exact _0 tag is accepted; for example, an activity_count view
                    // tagged anything other than "layout/activity_count_0" throws.
                    if ("layout/activity_certificate_0".equals(tag)) {
                        return new ActivityCertificateBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_certificate is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYCOUNT: {
                    if ("layout/activity_count_0".equals(tag)) {
                        return new ActivityCountBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_count is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYCOURSELIBRARY: {
                    if ("layout/activity_course_library_0".equals(tag)) {
                        return new ActivityCourseLibraryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_course_library is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSTAFFBADGE: {
                    if ("layout/activity_staff_badge_0".equals(tag)) {
                        return new ActivityStaffBadgeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_staff_badge is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids absent from the lookup.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty arrays return null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked; for a known, tagged layout this overload still
            // ends at the null return below.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same value returned for any unknown tag.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
        // The null check avoids unboxing a missing entry, so unknown tags give 0.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 is registered; any other id gets null from SparseArray.get.
        String tmpVal = InnerBrLookup.names.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.renrirel.knownuggetssdk.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class whose static block runs only when names is first read.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> names = new SparseArray<String>(1);

        static {
            names.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * Tag string to resource id, the inverse of the tag checks in getDataBinder.
         */
        static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(4);

        static {
            layoutIds.put("layout/activity_certificate_0", AppResources.layout.activity_certificate);
            layoutIds.put("layout/activity_count_0", AppResources.layout.activity_count);
            layoutIds.put("layout/activity_course_library_0", AppResources.layout.activity_course_library);
            layoutIds.put("layout/activity_staff_badge_0", AppResources.layout.activity_staff_badge);
        }
    }
}
