/*
 * Shows a two-column grid of task images, with a progress overlay and a "no images" message.
 * showImages and showNoImages switch between the grid and the message. Images arrive in three
 * ways: a ready list through setImagesList, a fetch of a sub-task's progress images through
 * refreshImagesList (using the nugget and task object set beforehand), and new-remark events from
 * the default EventBus, which the view receives only while attached to a window. Event images
 * first get their author attached through Helper.getUser and are then prepended to the adapter.
 * Tapping an image opens CarouselActivity with every image URL in the grid and the tapped
 * position.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import adapters.TaskImageAdapter;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkImageEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskImagesGridView extends LinearLayout implements TaskImageAdapter.ImageClickListener {

    private FrameLayout progressFrame;
    private RecyclerView imagesRecycler;
    private TextView noImagesText;


    /**
     * Set through setNugget and setTaskObject. refreshImagesList does nothing while either is
     * null, and onImageClicked reads the nugget's key without a null check, so the nugget must be
     * set before the user can tap.
     */
    private Nugget nugget;
    private TaskObject taskObject;

    /**
     * Created during construction, so it is non-null for every later call.
     */
    private TaskImageAdapter imagesAdapter;


    public TaskImagesGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public TaskImagesGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TaskImagesGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Package-private so TaskImagesUserContinuation can hide the overlay and fill the adapter once
     * its user lookup finishes.
     */
    FrameLayout getProgressFrame() {
        return progressFrame;
    }

    TaskImageAdapter getImagesAdapter() {
        return imagesAdapter;
    }

    /**
     * The cast fails with ClassCastException unless the view was created with an Activity context,
     * and setupImagesRecycler calls this during construction.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }


    /**
     * Inflating with attachToRoot true makes the layout's children children of this LinearLayout.
     * Binding must run first because setupImagesRecycler uses imagesRecycler.
     */
    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.view_task_images_grid, this, true);

        bindViews(view);

        setupImagesRecycler();
    }

    private void setupImagesRecycler() {
        imagesAdapter = new TaskImageAdapter();
        // The adapter receives the screen width, while the grid's column count is fixed at 2 by
        // the layout manager below.
        imagesAdapter.setSpanCount(UIUtils.getScreenWidth(getActivity()));
        imagesAdapter.setOnImageClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imagesAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistration on detach, so a view that is no longer in a
        // window receives no remark events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no images in the adapter the user gets a toast. Otherwise the carousel gets all URLs in
     * adapter order plus the position the adapter reported, so with five images it always receives
     * all five URLs, whichever one was tapped.
     */
    @Override
    public void onImageClicked(TaskImage image, int position) {
        List<TaskImage> images = imagesAdapter.getImages();
        if (images == null || images.isEmpty()) {
            showToast(getContext().getString(R.string.no_images_found));
            return;
        }

        ArrayList<String> urls = toUrlList(images);
        Intent intent = new Intent(getContext(), CarouselActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("POS", position);
        intent.putExtra("nuggetId", nugget.getKey());
        getContext().startActivity(intent);
    }

    private void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies getUrl of each image in list order, one entry per image.
     */
    private ArrayList toUrlList(List<TaskImage> images) {
        ArrayList<String> urls = new ArrayList<>();
        for (TaskImage img : images) {
            urls.add(img.getUrl());
        }
        return urls;
    }

    /**
     * EventBus delivers this on the main thread. The author lookup runs first so every new image,
     * and the remark itself, carry their User before reaching the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewRemarkImagesEvent(SharedTaskNewRemarkImageEvent event) {
        Helper.getUser(getContext(), event.getRemark().getUserID())
                .onSuccess(new Continuation<User, Void>() {
                    @Override
                    public Void then(Task<User> task) throws Exception {
                        for (int i = 0; i < event.getImages().size(); i++) {
                            event.getImages().get(i).setUser(task.getResult());
                        }
                        event.getRemark().setUser(task.getResult());
                        setToAdapter(event);
                        return null;
                    }
                });
    }

    /**
     * If the grid was hidden, for example because the list was empty and the message was showing,
     * it is made visible before the new images are added.
     */
    private void setToAdapter(SharedTaskNewRemarkImageEvent event) {

        if (imagesAdapter == null) return;
        if (imagesRecycler.getVisibility() == GONE) {
            showImages();
        }

        if (event.getImages() != null && !event.getImages().isEmpty() && imagesAdapter != null) {
            List<TaskImage> imageList = new ArrayList<>();
            imageList.addAll(event.getImages());
            // Images are prepended one at a time in event order, and the scroll to position 0
            // brings the front of the list into view.
            addImages(imageList);
            imagesRecycler.scrollToPosition(0);
        }
    }


    public void refreshImagesList() {
        // Nuggets of type tasklist_shared are skipped entirely, so for them the grid keeps
        // whatever it already shows.
        if (nugget != null && taskObject != null && !nugget.getType().equals("tasklist_shared")) {
            progressFrame.setVisibility(VISIBLE);
            Helper
                    .getProgressImagesOfSubTask(getContext(), nugget.getKey(), taskObject.getTaskID())
                    .continueWith(new Continuation<ArrayList<TaskImage>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<TaskImage>> task) throws Exception {
                            // continueWith runs whatever the outcome, and a faulted fetch also
                            // gives a null result here, so failure ends with the no-images
                            // message.
                            if (task.getResult() == null) {
                                progressFrame.setVisibility(GONE);
                                showNoImages();
                                return null;
                            }
                            // Reverses the fetched list in place, so a result [a, b, c] is
                            // displayed c, b, a.
                            Collections.reverse(task.getResult());
                            progressFrame.setVisibility(GONE);
                            if (task.getResult().size() > 0) {
                                showImages();
                                imagesAdapter.setImages(task.getResult());
                                imagesAdapter.notifyDataSetChanged();
                            } else {
                                showNoImages();
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * Null and empty lists both show the message and leave the adapter's previous images
     * untouched.
     */
    public void setImagesList(ArrayList<TaskImage> list) {
        if (list == null) {
            showNoImages();
            return;
        }

        if (list.isEmpty()) {
            showNoImages();
            return;
        }

        showImages();
        // The caller's list goes to the adapter in its given order; it is not reversed as in
        // refreshImagesList.
        imagesAdapter.setImages(list);
        imagesAdapter.notifyDataSetChanged();
    }

    void showImages() {
        imagesRecycler.setVisibility(VISIBLE);
        noImagesText.setVisibility(GONE);
    }

    void showNoImages() {
        imagesRecycler.setVisibility(GONE);
        noImagesText.setVisibility(VISIBLE);
    }

    private void addImages(List<TaskImage> list) {
        for (TaskImage img : list)
            imagesAdapter.prependImage(img);
    }


    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setTaskObject(TaskObject tObj) {
        taskObject = tObj;
    }

    private void bindViews(View view) {
        progressFrame = view.findViewById(R.id.flProgress);
        imagesRecycler = view.findViewById(R.id.rvTaskImages);
        noImagesText = view.findViewById(R.id.tvNoImages);
    }
}
