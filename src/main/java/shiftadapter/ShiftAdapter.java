/*
 * getItemCount, onBindViewHolder and each getter all go through shownList. A non-empty list higher
 * in the order hides the lists below it without clearing them. The getters return null unless
 * their list is the one shown, so a tapped position resolves only against the visible rows. The
 * WithoutNotify setters change data silently, so the caller must notify afterwards.
 */
package shiftadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.adapters.projects.viewHolder.ProjectVH;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.LeaveData;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line rows of ShiftSearchDialog. It holds locations, slots, leaves and names, and shows the
 * first non-empty list in that order, as the dialog searches them.
 */
public class ShiftAdapter extends RecyclerView.Adapter<ProjectVH> {

    /**
     * The lists start empty, but the setters accept null, which shownList skips like an empty
     * list.
     */
    private List<ShiftLocation> locations = new ArrayList<>();
    private List<ShiftSlot> slots = new ArrayList<>();
    private List<LeaveData> leaves = new ArrayList<>();
    private List<String> names = new ArrayList<>();

    /**
     * RecyclerView is not told; the caller must call notifyDataSetChanged, or a notifying setter,
     * before the next layout, or the rows on screen can disagree with getItemCount.
     */
    public void setLocationsWithoutNotify(List<ShiftLocation> locations) {
        this.locations = locations;
    }

    public void setSlotsWithoutNotify(List<ShiftSlot> slots) {
        this.slots = slots;
    }

    public void setLeavesWithoutNotify(List<LeaveData> leaves) {
        this.leaves = leaves;
    }

    public void setNamesWithoutNotify(List<String> names) {
        this.names = names;
    }

    /**
     * The whole list is refreshed because changing one list can switch which list is shown.
     */
    public void setLocations(List<ShiftLocation> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    public void setSlots(List<ShiftSlot> slots) {
        this.slots = slots;
        notifyDataSetChanged();
    }

    public void setLeaves(List<LeaveData> leaves) {
        this.leaves = leaves;
        notifyDataSetChanged();
    }

    public void setNames(List<String> names) {
        this.names = names;
        notifyDataSetChanged();
    }

    /** The list shown: the first non-empty of locations, slots, leaves, names. */
    private List<?> shownList() {
        // For example, with locations empty, slots holding 3 and names holding 5, slots is shown
        // and the count is 3.
        if (locations != null && !locations.isEmpty()) return locations;
        if (slots != null && !slots.isEmpty()) return slots;
        if (leaves != null && !leaves.isEmpty()) return leaves;
        // names is the fallback even when it is empty or null.
        return names;
    }

    /** The item at position when that list is the one shown, else null. */
    private <T> T itemOf(List<T> list, int position) {
        // != compares identity: with slots holding 2 items and names 4, getName(1) returns null
        // because names is not the shown list.
        if (list == null || list != shownList() || position < 0 || position >= list.size()) return null;
        return list.get(position);
    }

    public ShiftLocation getLocation(int position) {
        return itemOf(locations, position);
    }

    public ShiftSlot getSlot(int position) {
        return itemOf(slots, position);
    }

    public LeaveData getLeave(int position) {
        return itemOf(leaves, position);
    }

    public String getName(int position) {
        return itemOf(names, position);
    }

    @Override
    public int getItemCount() {
        List<?> list = shownList();
        // A null names list with every other list empty gives 0 rows.
        return list == null ? 0 : list.size();
    }

    @NonNull
    @Override
    public ProjectVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.layout.text_list_item, parent, false);
        return new ProjectVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectVH holder, int position) {
        // position is below getItemCount, so the list is non-null here; the element's runtime type
        // decides which name is shown.
        Object item = shownList().get(position);
        if (item instanceof ShiftLocation) {
            holder.setProject(((ShiftLocation) item).getName());
        } else if (item instanceof ShiftSlot) {
            holder.setProject(((ShiftSlot) item).getName());
        } else if (item instanceof LeaveData) {
            holder.setProject(((LeaveData) item).getName());
        } else if (item instanceof String) {
            holder.setProject((String) item);
        }
    }
}
