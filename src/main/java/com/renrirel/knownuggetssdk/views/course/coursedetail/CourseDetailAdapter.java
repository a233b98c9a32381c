package com.renrirel.knownuggetssdk.views.course.coursedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;

import java.util.ArrayList;

/**
 * Lists the nuggets of one course. When statusVisible is true, a row stays locked until the
 * previous nugget is completed, and also agreed if that nugget requires agreement.
 */
public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailViewHolder> {

    Context context;
    /**
     * This is null until setCourseDetailNuggetList is called. That call must happen before the
     * list is shown, because getItemCount reads its size.
     */
    ArrayList nuggetList;
    String courseStatus;
    boolean statusVisible =false;
    CourseNuggetClickListener clickListener;

    public CourseDetailAdapter(Context context, CourseNuggetClickListener clickListener, String courseStatus){
        this.context = context;
        this.clickListener = clickListener;
        this.courseStatus = courseStatus;
    }

    @NonNull
    @Override
    public CourseDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //Inflate the layout
        View view = LayoutInflater.from(context).inflate(AppResources.layout.row_course_nugget, parent, false);

        return new CourseDetailViewHolder(view);
    }

    /**
     * Returns "completed" only when the progress status equals "completed" (ignoring case) and,
     * for nuggets that must be agreed, agreedAt is above 0. Every other case returns "start", so
     * this never marks a row as locked.
     */
    private String computeCompletionStatus(int i){
        //check if this nugget is completed
        if (((CourseDetailNugget)nuggetList.get(i)).getProgress() != null && ((CourseDetailNugget)nuggetList.get(i)).getProgress().getStatus() != null ) {
            if(((CourseDetailNugget)nuggetList.get(i)).getProgress().getStatus().equalsIgnoreCase("completed")){
                //check if it should agree
                if(((CourseDetailNugget)nuggetList.get(i)).getNugget().isShouldAgree()){
                    if(((CourseDetailNugget)nuggetList.get(i)).getProgress().getAgreedAt() > 0){
                        //The user has completed and agreed
                        return "completed";
                    }else{
                        //The user has completed but not agreed
                        return "start";
                    }
                }else{
                    //the user has completd and does not need to agree
                    return "completed";
                }
            }else{
                return "start";
            }
        }else{
            return "start";
        }
    }

    /**
     * Returns "completed", "start" or "" (locked). For example, rows [completed, no progress, no
     * progress] give ["completed", "start", ""]. A row that is completed but not yet agreed gives
     * "start", whatever the state of the previous row.
     */
    private String computeRowStatus(int i){
        //this nugget is completed
        if(((CourseDetailNugget)nuggetList.get(i)).getProgress()!=null&&((CourseDetailNugget)nuggetList.get(i)).getProgress().getStatus()!=null&&((CourseDetailNugget)nuggetList.get(i)).getProgress().getStatus().equalsIgnoreCase("completed")){
            //check if it should agree
            if(((CourseDetailNugget)nuggetList.get(i)).getNugget().isShouldAgree()){
                if(((CourseDetailNugget)nuggetList.get(i)).getProgress().getAgreedAt() > 0){
                    //The user has completed and agreed
                    return "completed";
                }else{
                    //The user has completed but not agreed
                    return "start";
                }
            }else{
                //the user has completd and does not need to agree
                return "completed";
            }
        }

        //the row is unlocked once the previous nugget is completed (and agreed, if needed)
        if(i > 0){
            // If the previous row has no progress or no status, this check is skipped and the
            // method falls through to the final check, which returns "" for any row after the
            // first.
            if(((CourseDetailNugget)nuggetList.get(i-1)).getProgress()!=null && ((CourseDetailNugget)nuggetList.get(i-1)).getProgress().getStatus()!=null){
                if(((CourseDetailNugget)nuggetList.get(i-1)).getProgress().getStatus().equalsIgnoreCase("completed")){
                    //check if previous nugget should agree
                    if(((CourseDetailNugget)nuggetList.get(i-1)).getNugget().isShouldAgree()){
                        if(((CourseDetailNugget)nuggetList.get(i-1)).getProgress().getAgreedAt() > 0){
                            return  "start";
                        }else{
                            return "";
                        }
                    }else{
                        return "start";
                    }
                }else{
                    return "";
                }
            }
        }

        //the first nugget is always unlocked
        if(i == 0){
            return "start";
        }else{
            return "";
        }
    }

    @Override
    public int getItemCount() {
        // This throws if the list was never set.
        return nuggetList.size();
    }

    /**
     * This only stores the list and the flag. The caller must notify the adapter before the rows
     * redraw.
     */
    public void setCourseDetailNuggetList(ArrayList<CourseDetailNugget> courseDetailNuggetList, boolean statusVisible){
        this.nuggetList = courseDetailNuggetList;
        this.statusVisible = statusVisible;
    }

    @Override
    public void onBindViewHolder(@NonNull CourseDetailViewHolder holder, int position) {
        if(nuggetList!=null){
            if(nuggetList.get(position)!=null&& ((CourseDetailNugget)nuggetList.get(position)).getNugget()!=null){
                //Set the nugget name
                holder.titleView.setText(((CourseDetailNugget)nuggetList.get(position)).getNugget().getName());

                //Set the progress and tick visibility
                //If the course is in completed state

                if(courseStatus.equalsIgnoreCase("completed")){
                    // In a completed course, neither the status nor the tick is shown on any row,
                    // whatever each nugget's progress is.
                    holder.tickView.setVisibility(View.INVISIBLE);
                    holder.statusView.setVisibility(View.INVISIBLE);
                }
                else if(statusVisible){
                    // The click handler reads this text to decide whether the row opens. An empty
                    // string means the row is locked.
                    holder.statusView.setText(computeRowStatus(position));
                    // computeRowStatus only reads the list, so calling it again for each
                    // comparison gives the same value.
                    if(computeRowStatus(position).equalsIgnoreCase("start")){
                        holder.statusView.setTextColor(context.getResources().getColor(AppResources.color.course_started));
                        holder.tickView.setVisibility(View.INVISIBLE);
                    }else if(computeRowStatus(position).equalsIgnoreCase("completed")){
                        holder.statusView.setTextColor(context.getResources().getColor(AppResources.color.course_completed));
                        holder.tickView.setVisibility(View.VISIBLE);
                    }else{
                        // A locked row shows no text, uses the "started" colour and has no tick.
                        holder.statusView.setTextColor(context.getResources().getColor(AppResources.color.course_started));
                        holder.tickView.setVisibility(View.INVISIBLE);
                    }
                }
                else{

                    //If the nugget has a progress object, set the completion status
                    if(((CourseDetailNugget)nuggetList.get(position)).getProgress()!=null&&((CourseDetailNugget)nuggetList.get(position)).getProgress().getStatus()!=null){
                        // Rows are never locked in this mode. The status is either "start" or
                        // "completed".
                        holder.statusView.setText(computeCompletionStatus(position));

                        if(computeCompletionStatus(position).equalsIgnoreCase("completed")){
                            holder.tickView.setVisibility(View.VISIBLE);
                            holder.statusView.setTextColor(context.getResources().getColor(AppResources.color.course_completed));
                        }else{
                            holder.tickView.setVisibility(View.INVISIBLE);
                            holder.statusView.setTextColor(context.getResources().getColor(AppResources.color.course_started));
                        }
                    }
                    //If the nugget does not have a progress object, set the status as "start" (not started)
                    else{
                        // This text never controls clicks, because this branch runs only when
                        // statusVisible is false and those clicks always open the row.
                        holder.statusView.setText(AppResources.string.start);
                        holder.statusView.setTextColor(context.getResources().getColor(AppResources.color.course_started));
                        holder.tickView.setVisibility(View.INVISIBLE);
                    }
                }


                //Set the thumbnail if available
                if(((CourseDetailNugget)nuggetList.get(position)).getNugget().getMiniThumbnail()!=null&&!((CourseDetailNugget)nuggetList.get(position)).getNugget().getMiniThumbnail().isEmpty()){
                    UIUtils.dp2px(holder.itemView.getContext().getResources(), 2.0F);

                    // The mini thumbnail is preferred over the full one. If loading fails, the
                    // error is printed and the view keeps whatever image it already had.
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(holder.thumbnailView, ((CourseDetailNugget)nuggetList.get(position)).getNugget().getMiniThumbnail());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(((CourseDetailNugget)nuggetList.get(position)).getNugget().getThumbnail() !=null&&!((CourseDetailNugget)nuggetList.get(position)).getNugget().getThumbnail().isEmpty()){
                    UIUtils.dp2px(holder.itemView.getContext().getResources(), 2.0F);

                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(holder.thumbnailView, ((CourseDetailNugget)nuggetList.get(position)).getNugget().getThumbnail());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    //Set a placeholder as the image
                    try {
                        // This runs only when neither thumbnail URL is set or non-empty.
                        ImageLoaderUtils.setImageFromDrawable(holder.thumbnailView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                //Setup the parent layout onclick listener
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener!=null){

                            //if the status is visble,
                            if(statusVisible){
                                //if its completed, let the user access the this
                                if(courseStatus.equalsIgnoreCase("completed")){
                                    // The position is read when the click happens, not when the
                                    // row was bound. It is RecyclerView.NO_POSITION (-1) if the
                                    // row is being removed.
                                    clickListener.onCourseNuggetClicked(nuggetList, holder.getAdapterPosition(), courseStatus);
                                }
                                //else, let the user access the row if the status is an actual modulr status (example - "start", "completed")
                                else if (holder.statusView.getText().toString().equalsIgnoreCase("start")||holder.statusView.getText().toString().equalsIgnoreCase("completed")){
                                    clickListener.onCourseNuggetClicked(nuggetList, holder.getAdapterPosition(), courseStatus);
                                }

                                    //here if its empty, do nothing
                            }
                            //if the satus is not visble, let the user click the row
                            else{
                                clickListener.onCourseNuggetClicked(nuggetList, holder.getAdapterPosition(), courseStatus);
                            }

                        }
                    }
                });


            }
        }
    }
}
