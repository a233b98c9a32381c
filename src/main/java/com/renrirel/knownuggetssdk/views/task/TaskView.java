/*
 * Shows a nugget's tasks one at a time as a card, letting the assigned user start, pause, finish
 * and add remarks to each, and move between them with arrows or swipes. The host calls initialize
 * after construction; it inflates and binds the layout, builds the tasks list from either plain
 * task strings or complex TaskItems, then loads saved statuses asynchronously, drops finished
 * tasks and hands off to refreshTaskState. The tasks list, currentIndex and taskCount are shared
 * by the navigation methods, setTaskNugget and onClick, and every button action is gated on the
 * assigned flag set by an asynchronous check. When no tasks remain, refreshTaskState records
 * completion, deletes the nugget from the user's feed and backs out of the activity. Image upload
 * starts pickers on the host activity with request codes 10 and 100, and getPath exposes the
 * camera file path afterwards.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskItem;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.OnSwipeTouchListener;
import com.renrirel.knownuggetssdk.views.carouselView.CarouselView;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Fields such as nugget, user and activity stay null until initialize runs, and bindViews reads
 * nugget, so no other public method is usable before initialize.
 */
@Deprecated
public class TaskView extends LinearLayout implements View.OnClickListener {
    private View rootView;
    User user;
    Nugget nugget;
    ImageView thumbnail;
    CarouselView carousel;
    TextView taskText;
    TextView authorText;
    TextView timeStamp;
    TextView startButton;
    TextView pauseButton;
    TextView finishButton;
    Activity activity;
    /**
     * Raw copies of the payload's task lists; only one of the two is filled, depending on which
     * list the payload carries.
     */
    private List taskNames = new ArrayList();
    private List complexTasks = new ArrayList();
    /**
     * Working list of TaskObjects that shrinks as tasks finish. A task's position here can differ
     * from its TaskID after removals; the TaskID keeps the original payload position and is what
     * the Helper calls receive.
     */
    public List tasks = new ArrayList();
    /**
     * Stays false until the asynchronous share check returns, so clicks before then only show the
     * not-assigned toast.
     */
    public boolean assigned;

    /**
     * Index into tasks (not a TaskID) of the task shown on the card.
     */
    public int currentIndex = 0;
    /**
     * Cached size of tasks used by the navigation methods; it is refreshed in initialize and
     * refreshTaskState, not on every list change.
     */
    public int taskCount = 0;

    RelativeLayout taskCardView;
    ImageView prevButton;
    ImageView nextButton;
    public ImageButton uploadButton;
    public ImageButton viewImagesButton;
    public ImageButton addRemarkButton;
    TextView deadlineText;
    TextView plannedStartText;
    LinearLayout swipeableView;
    /**
     * Set by getFile to the path the camera writes to, read back through getPath.
     */
    String imagePath;


    /**
     * Only the two-argument constructor sets this, and only when the context implements the
     * interface.
     */
    OnAddRemarkButtonListener listener;

    /**
     * Sets up the whole card; the task text is shown synchronously from the payload, while task
     * statuses and the assigned flag arrive later through callbacks.
     */
    public void initialize(Nugget nugget, User user, Activity activity) {
        this.nugget = nugget;
        this.user = user;
        this.activity = activity;

        // Locks the host activity to portrait for as long as this view is used.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setOrientation(VERTICAL);
        // Inflated with attachToRoot true, so the layout's children become children of this view;
        // bindViews must come next because it uses findViewById.
        rootView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_tasks, this, true);
        bindViews();

        //mark as viewed
        if (this.nugget.getPayload().getTasks() != null) {
            // Only payloads with a plain task list are marked as seen here.
            Helper.markTaskListAsSeen(getContext(), this.nugget);
        }

        //set authorText Typeface
        authorText.setTypeface(Typefaces.get(getContext(), Config.FONT_LIGHT));
        //set timeStamp textview Typeface
        timeStamp.setTypeface(Typefaces.get(getContext(), Config.FONT_LIGHT));

        //set name
        authorText.setText(this.user.getFirstName() + " " + this.user.getLastName());
        timeStamp.setText(TimeAgo.getTimeAgo(getContext(), this.nugget.getCreatedAt()));

        // Result lands in assigned whenever the check completes; until then onClick rejects every
        // button.
        Helper.checkTaskIsShared(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                assigned = task.getResult();
                return null;
            }
        });


        // A plain task list takes priority; complex tasks are used only when the plain list is
        // null.
        if (this.nugget.getPayload().getTasks() != null) {
            //tasks given as a plain list

            if (this.nugget.getPayload().getImages() == null) {
                //set thumbnail
                setThumbnail();
            } else {
                //set carousel view
                setCarousel();
            }

            // Each string becomes a TaskObject whose TaskID is its payload position, e.g.
            // ["Sweep", "Mop"] gives IDs 0 and 1.
            taskNames.addAll(this.nugget.getPayload().getTasks());

            for (int i = 0; i < taskNames.size(); i++) {
                TaskObject taskObject = new TaskObject();
                taskObject.setTaskID(i);
                taskObject.setTask(taskNames.get(i).toString());
                tasks.add(taskObject);
            }

            // The next arrow is shown whenever any task exists; refreshTaskState later hides it
            // when only one task is left.
            if (taskNames.size() > 0) {
                nextButton.setVisibility(VISIBLE);
            } else {
                nextButton.setVisibility(GONE);
            }

            taskCount = tasks.size();
            // The first task's text appears at once, before statuses load; refreshTaskState
            // re-renders after the status callback.
            taskText.setText(((TaskObject) tasks.get(currentIndex)).getTask().toString());

            // swipe gestures
            swipeableView.setOnTouchListener(new OnSwipeTouchListener(activity) {
                public void onSwipeRight() {
                    showPreviousTask();
                }

                public void onSwipeLeft() {
                    showNextTask();
                }

            });

        } else if (this.nugget.getPayload().getComplexTasks() != null) {
            //tasks given as complex task items

            complexTasks.addAll(this.nugget.getPayload().getComplexTasks());

            for (int i = 0; i < complexTasks.size(); i++) {
                TaskObject taskObject = new TaskObject();
                taskObject.setTaskID(i);
                // The title becomes the card text, and the TaskItem is kept so setTaskNugget and
                // the remark action can read its download URL.
                taskObject.setTask(((TaskItem) complexTasks.get(i)).getTitle().toString());
                taskObject.set_taskItem((TaskItem) complexTasks.get(i));
                tasks.add(taskObject);
            }

            if (complexTasks.size() > 0) {
                nextButton.setVisibility(VISIBLE);
            } else {
                nextButton.setVisibility(GONE);
            }

            taskCount = tasks.size();
            taskText.setText(((TaskObject) tasks.get(currentIndex)).getTask().toString());

            // swipe gestures
            swipeableView.setOnTouchListener(new OnSwipeTouchListener(activity) {
                public void onSwipeRight() {
                    showPreviousTask();
                }

                public void onSwipeLeft() {
                    showNextTask();
                }

            });

        }

        //load the status of each task
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(getContext().getString(AppResources.string.please_wait));
        pd.show();

        Helper.getTaskStatus(getContext(), nugget.getKey()).continueWith(new Continuation<List<TaskStatus>, Object>() {
            @Override
            public Object then(Task<List<TaskStatus>> task) {

                List<TaskStatus> taskStatuses = task.getResult();
                pd.dismiss();
                List list = new ArrayList();

                // Statuses are matched to tasks by position i, so they line up only while tasks
                // still holds every task in payload order.
                for (int i = 0; i < taskStatuses.size(); i++) {
                    switch (taskStatuses.get(i).getStatus()) {
                        case "In Progress":
                            ((TaskObject) tasks.get(i)).setStarted(true);
                            startDisabled();
                            break;
                        case "Done":
                            //remove task from the task list that was finished previously
                            ((TaskObject) tasks.get(i)).setFinished(true);
                            // Set to null instead of removed so later positions keep lining up
                            // with the status list. Example: statuses [Done, In Progress, none]
                            // turn [T0, T1, T2] into [null, T1, T2], and after the null removal
                            // into [T1, T2] with T1 started.
                            tasks.set(i, null);

                            break;
                    }

                }

                // now removes the task from the task list
                 tasks.removeAll(Collections.singleton(null));

                // Shows the first remaining task, or finishes the screen if every task was already
                // done.
                refreshTaskState();

                return null;
            }
        });
    }

    /**
     * Fills the carousel with the payload images; each page loads its URL, and tapping a page
     * opens CarouselActivity with all image URLs and the tapped position.
     */
    public void setCarousel() {
        carousel.setVisibility(VISIBLE);
        // Only the first image's content type is checked. When it contains "gif", the carousel is
        // hidden again and the thumbnail is shown instead.
        if (!nugget.getPayload().getImages().get(0).getContentType().toLowerCase().contains("gif")) {
            ImageListener imageListener = new ImageListener() {
                @Override
                public void setImageForPosition(final int position, ImageView imageView, FrameLayout frameLayout) {
                    // A loader IllegalArgumentException is caught and ignored; the page still gets
                    // its click handler.
                    try {
                        ImageLoaderUtils.setProgressiveImageFitCenter((SimpleDraweeView) imageView, nugget.getPayload().getImages().get(position).getUrl());
                    } catch (IllegalArgumentException e) {

                    }
                    imageView.setAdjustViewBounds(true);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // CarouselActivity receives the nugget key as "nuggetId", the tapped
                            // page as "POS" and the URLs as "urls".
                            Intent intent = new Intent(activity, CarouselActivity.class);
                            intent.putExtra("nuggetId", nugget.getKey());

                            //collect image urls
                            ArrayList<String> imageUrls = new ArrayList<>();
                            for (ImageItem imageUrl : nugget.getPayload().getImages()) {
                                imageUrls.add(imageUrl.getUrl());
                            }

                            int currentPosition = position;

                            intent.putExtra("POS", currentPosition); //int representing current position
                            intent.putStringArrayListExtra("urls", imageUrls); //arraylist of image urls

                            getContext().startActivity(intent);
                        }
                    });
                }

                // Rotation and download are not handled for task images; both callbacks are empty.
                @Override
                public void rotateImage(int position, float rotation, ImageView imageView) {
                }

                @Override
                public void downloadImage(int position, ImageView imageView) {
                }
            };

            // One page per payload image.
            carousel.setPageCount(nugget.getPayload().getImages().size());
            carousel.setImageListener(imageListener);
            carousel.setFillColor(AppResources.attr.primaryColor);
            carousel.setStrokeColor(AppResources.attr.primaryColor);
        } else {
            carousel.setVisibility(GONE);
            setThumbnail();
        }
    }

    /**
     * This constructor never sets listener.
     */
    public TaskView(final Context context) {
        super(context);
    }


    public TaskView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


        // Lets a host activity receive remark clicks just by implementing
        // OnAddRemarkButtonListener.
        if (getContext() instanceof OnAddRemarkButtonListener) {
            listener = (OnAddRemarkButtonListener) getContext();
        }
    }


    /**
     * Shows the nugget thumbnail, falling back to the author's avatar when the thumbnail is an
     * empty string.
     */
    public void setThumbnail() {
        thumbnail.setVisibility(VISIBLE);

        String downloadURL = nugget.getThumbnail();

        if (downloadURL.equals("")) {
            downloadURL = user.getAvatar();
        }

        // A loader IllegalArgumentException is caught and ignored, leaving the thumbnail view as
        // it was.
        try {
            ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnail, downloadURL);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Per-task thumbnail for complex tasks. Choice order: the given URL, else the nugget
     * placeholder, else the nugget thumbnail; e.g. "" with placeholder "" loads
     * nugget.getThumbnail().
     */
    public void setThumbnail(String downloadURL) {
        thumbnail.setVisibility(VISIBLE);
        String url = nugget.getPlaceholder();

        try {
            if (downloadURL.equals("")) {
                if (!url.equals("")) {
                    ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnail, url);
                } else {
                    ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnail, nugget.getThumbnail());
                }

            } else {
                ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnail, downloadURL);
            }

        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Dispatches every bound button by view id, but only once the share check has set assigned;
     * otherwise a toast explains the task is not assigned.
     */
    @Override
    public void onClick(View v) {
        if (assigned) {
            if (v.getId() == AppResources.id.startTask) {

                // The task is captured before the asynchronous call so the result marks the task
                // that was clicked, and the buttons are only swapped if that same task is still on
                // screen.
                final TaskObject startedTask = (TaskObject) tasks.get(currentIndex);
                Helper.markTaskAsStarted(getContext(), nugget, startedTask.getTaskID()).continueWith(new Continuation<DatabaseReference, Object>() {
                    @Override
                    public Object then(Task<DatabaseReference> task) {
                        startedTask.setStarted(true);
                        if (tasks.get(currentIndex) == startedTask) {
                            startDisabled();
                        }
                        return null;
                    }
                });

            } else if (v.getId() == AppResources.id.finishTask) {
                // Finishing needs a Yes in a confirmation dialog; No just closes it.
                new AlertDialog.Builder(activity)
                        .setTitle(AppResources.string.are_you_sure)
                        .setMessage(AppResources.string.confirm_task_as_done)
                        .setPositiveButton(AppResources.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The task is read when Yes is pressed, so it is whichever task is
                                // on screen at that moment.
                                final TaskObject doneTask = (TaskObject) tasks.get(currentIndex);
                                Helper.markTaskAsDone(getContext(), nugget, doneTask.getTaskID()).continueWith(new Continuation<DatabaseReference, Object>() {
                                    @Override
                                    public Object then(Task<DatabaseReference> task) {
                                        // On failure or cancellation the task stays in the list
                                        // and the card is left unchanged.
                                        if (task.isFaulted() || task.isCancelled()) {
                                            return null;
                                        }
                                        // After the removal, refreshTaskState shows the first
                                        // remaining task or closes the screen.
                                        doneTask.setFinished(true);
                                        // Removes the confirmed task; refreshTaskState then jumps
                                        // back to the first remaining task, or leaves the screen
                                        // if none remain.
                                        tasks.remove(doneTask); //remove confirmed task from list

                                        refreshTaskState();
                                        return null;
                                    }

                                });
                            }
                        })
                        .setNegativeButton(AppResources.string.no, null)
                        .show();


            } else if (v.getId() == AppResources.id.nextTask) {

                showNextTask();

            } else if (v.getId() == AppResources.id.prevTask) {

                showPreviousTask();

            } else if (v.getId() == AppResources.id.pauseTask) {
                // Pausing clears the local started flag and swaps the buttons back.
                final TaskObject pausedTask = (TaskObject) tasks.get(currentIndex);
                // Same capture-and-check pattern as start, but clears the started flag and swaps
                // the start button back.
                Helper.markTaskAsPaused(getContext(), nugget, pausedTask.getTaskID()).continueWith(new Continuation<DatabaseReference, Object>() {
                    @Override
                    public Object then(Task<DatabaseReference> task) {
                        pausedTask.setStarted(false);
                        if (tasks.get(currentIndex) == pausedTask) {
                            startEnabled();
                        }
                        return null;
                    }
                });

            } else if (v.getId() == AppResources.id.uploadImage) {
                // Only opens the source chooser; the picked image comes back through the host
                // activity's result handling.
                ImageSelector();
            } else if (v.getId() == AppResources.id.viewImages) {

                final ProgressDialog pd = new ProgressDialog(activity);
                pd.setMessage(getContext().getString(AppResources.string.loading_img));
                pd.show();

            } else if (v.getId() == AppResources.id.addRemarkImage) {
                //notify the listener, falling back to the nugget thumbnail
                try {
                    // Passes the task item's download URL; if reading it throws, as it can for a
                    // plain-list task with no TaskItem set here, the call is repeated with the
                    // nugget thumbnail instead.
                    listener.OnAddRemarkButtonIsClicked(user, nugget, ((TaskObject) tasks.get(currentIndex)).getTask(), ((TaskObject) tasks.get(currentIndex)).get_taskItem().getDownloadUrl(), ((TaskObject) tasks.get(currentIndex)).getTaskID());
                } catch (Exception e) {
                    listener.OnAddRemarkButtonIsClicked(user, nugget, ((TaskObject) tasks.get(currentIndex)).getTask(), nugget.getThumbnail(), ((TaskObject) tasks.get(currentIndex)).getTaskID());
                }

            }
        } else {
            Toast.makeText(getContext(), AppResources.string.task_not_assigned_to_you, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * taskPos receives the TaskID, meaning the payload position, not the current index in tasks.
     */
    public interface OnAddRemarkButtonListener {
        void OnAddRemarkButtonIsClicked(User user, Nugget nugget, String taskName, String thumbnail, int taskPos);
    }

    /**
     * Shows pause in place of start for a task that is in progress.
     */
    public void startDisabled() {
        startButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        pauseButton.setBackground(getResources().getDrawable(AppResources.drawable.pause_button));
    }

    /**
     * Restores the start button's enabled state, background and white text, and hides pause.
     */
    public void startEnabled() {
        startButton.setEnabled(true);
        startButton.setBackground(getResources().getDrawable(AppResources.drawable.done_button));
        startButton.setTextColor(Color.WHITE);
        startButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 into memory and returns the bytes.
     */
    public byte[] BitmapToByte(Bitmap photo) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);

        return stream.toByteArray();
    }

    /**
     * Item 0 opens a gallery chooser with request code 10, item 1 opens the camera with request
     * code 100; the host activity must handle both codes in its result callback.
     */
    public void ImageSelector() {
        AlertDialog.Builder photoDialog = new AlertDialog.Builder(activity);
        photoDialog.setTitle(AppResources.string.choose_image_from);
        photoDialog.setItems(getContext().getResources().getStringArray(AppResources.array.photo_picker), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("image/*");
                        activity.startActivityForResult(Intent.createChooser(i, getContext().getString(AppResources.string.select_image)), 10);
                        break;
                    case 1:
                        Intent i_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // getFile also records imagePath, which the activity reads through getPath
                        // once the camera returns. The camera gets the file as a FileProvider uri
                        // (authority: package name plus ".provider").
                        i_camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", getFile()));
                        activity.startActivityForResult(i_camera, 100);
                        break;
                }
            }
        });
        photoDialog.show();
    }

    /**
     * Builds a timestamped file name such as image<millis>.jpg under a fixed /sdcard/TaskImage
     * folder, creating the folder when missing; the file itself is not created here.
     */
    public File getFile() {
        File folder = new File("/sdcard/TaskImage");
        if (!folder.exists()) {
            folder.mkdir();
        }
        String file = "image" + System.currentTimeMillis() + ".jpg";
        imagePath = "/sdcard/TaskImage/" + file;
        File imageFile = new File(folder, file);

        return imageFile;
    }

    /**
     * Returns null until getFile has run at least once.
     */
    public String getPath() {
        return imagePath;
    }

    /**
     * Looks up every child view, fills the deadline and planned-start labels from the nugget, and
     * routes all buttons to onClick.
     */
    private void bindViews() {

        // init swipeable view
        swipeableView = findViewById(AppResources.id.swipeableView);

        //init author name
        authorText = findViewById(AppResources.id.authorText);

        //init time stamp
        timeStamp = findViewById(AppResources.id.timeStamp);

        // init task text
        taskText = findViewById(AppResources.id.task);

        //init carousel
        carousel = findViewById(AppResources.id.carouselContainer);

        // init image display
        thumbnail = findViewById(AppResources.id.ivThumbnail);

        //buttons
        startButton = findViewById(AppResources.id.startTask);
        pauseButton = findViewById(AppResources.id.pauseTask);
        finishButton = findViewById(AppResources.id.finishTask);

        taskCardView = findViewById(AppResources.id.taskCardView);

        //task arrow buttons
        prevButton = findViewById(AppResources.id.prevTask);
        nextButton = findViewById(AppResources.id.nextTask);

        uploadButton = findViewById(AppResources.id.uploadImage);
        viewImagesButton = findViewById(AppResources.id.viewImages);
        addRemarkButton = findViewById(AppResources.id.addRemarkImage);

        //display deadline & planned start date
        deadlineText = findViewById(AppResources.id.deadline);
        plannedStartText = findViewById(AppResources.id.plannedStartDate);

        // Values of 0 or less mean no deadline and show "N/A"; otherwise the pattern gives a short
        // month, the day, a 12-hour time and an AM/PM marker in the device time zone.
        if (nugget.getDeadline() > 0) {
            Date deadline = new Date(nugget.getDeadline());
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd hh:mm aaa");
            formatter.setTimeZone(TimeZone.getDefault());
            String format = formatter.format(deadline);

            deadlineText.setText(format + "");
        } else {
            deadlineText.setText("N/A");
        }

        // Same formatting and "N/A" rule as the deadline.
        if (nugget.getPlannedStartDate() > 0) {
            Date plannedStart = new Date(nugget.getPlannedStartDate());
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd hh:mm aaa");
            formatter.setTimeZone(TimeZone.getDefault());
            String plannedStartFormat = formatter.format(plannedStart);

            plannedStartText.setText(plannedStartFormat + "");
        } else {
            plannedStartText.setText("N/A");
        }

        // Every button shares this view's onClick, which tells them apart by id.
        uploadButton.setOnClickListener(this);
        viewImagesButton.setOnClickListener(this);
        addRemarkButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Resets the card to the first task in the current list, or ends the whole nugget when the
     * list is empty.
     */
    private void refreshTaskState() {

        currentIndex = 0;

        if (tasks.size() > 0) {
            taskCount = tasks.size();

            //hide next if there is one task left
            if (taskCount == 1) {
                nextButton.setVisibility(GONE);
                prevButton.setVisibility(GONE);
            } else {
                nextButton.setVisibility(VISIBLE);
                prevButton.setVisibility(GONE);
            }

            preparePrevious();

            setTaskNugget(0);

        } else {
            // all tasks done: record completion and remove the nugget from the feed
            Helper.recordConsumptionEvent(getContext(), nugget);
            Helper.recordTaskCompletionEvent(getContext(), nugget.getKey());

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("feed")
                    .child(Helper.getUserUid()).child(nugget.getKey()).removeValue();

            activity.onBackPressed();
        }
    }

    /**
     * taskId is an index into tasks, not a TaskID; this renders that task's text, thumbnail and
     * start or pause state.
     */
    private void setTaskNugget(int taskId){
        taskText.setText(((TaskObject) tasks.get(taskId)).getTask().toString());

        //change thumbnail
        if (nugget.getPayload().getTasks() == null) {
            String downloadURL = ((TaskObject) tasks.get(taskId)).get_taskItem().getDownloadUrl();
            setThumbnail(downloadURL);
        }

        //show pause for a started task, start otherwise
        if (((TaskObject) tasks.get(taskId)).isStarted()) {
            // Buttons follow the task's own started flag, so moving between tasks shows each one's
            // state.
            startDisabled();
        } else {
            startEnabled();
        }

        // enabled for all tasks
        uploadButton.setVisibility(VISIBLE);
    }

    /**
     * Moves forward one task. Example with 3 tasks: index 1 becomes 2, the last, so next hides and
     * prev shows; a further tap makes it 3, which the clamp below returns to 2 and re-renders.
     */
    private void showNextTask() {

        if (taskCount > 0) {
            currentIndex++;

            if (currentIndex < taskCount) {

                // hide next on the last task
                if (currentIndex == taskCount - 1) {
                    nextButton.setVisibility(GONE);
                    prevButton.setVisibility(VISIBLE);
                } else {
                    nextButton.setVisibility(VISIBLE);
                    prevButton.setVisibility(VISIBLE);
                }

                prepareNext();

                setTaskNugget(currentIndex);


            }

            // When we reach the end of the list
            if (currentIndex >= taskCount) {
                // Clamps back onto the last task so currentIndex never points past the list.
                currentIndex = taskCount - 1;

                // Index 0 after the clamp means a single task.
                if (currentIndex == 0) {
                    nextButton.setVisibility(VISIBLE);
                    prevButton.setVisibility(GONE);
                    setTaskNugget(currentIndex);
                } else {
                    //don't  hide prev
                    nextButton.setVisibility(GONE);
                    prevButton.setVisibility(VISIBLE);
                    setTaskNugget(currentIndex);
                }
            }

            // a single task needs no navigation
            if (taskCount == 1) {
                nextButton.setVisibility(GONE);
                prevButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Moves back one task. Example: index 1 becomes 0, so prev hides and next shows; a swipe at
     * index 0 gives -1, which resets to 0 and re-renders the first task.
     */
    private void showPreviousTask() {

        if (taskCount > 0) {
            currentIndex--;

            if (currentIndex == 0) {
                nextButton.setVisibility(VISIBLE);
                prevButton.setVisibility(GONE);

                preparePrevious();

                setTaskNugget(0);

            } else if (currentIndex == -1) {
                //reset
                currentIndex = 0;
                nextButton.setVisibility(VISIBLE);
                prevButton.setVisibility(GONE);

                setTaskNugget(currentIndex);

            } else if (currentIndex > 0) {

                nextButton.setVisibility(VISIBLE);
                prevButton.setVisibility(VISIBLE);

                preparePrevious();

                setTaskNugget(currentIndex);

            } else {
                // Default position
                currentIndex = 0;
            }

            // a single task needs no navigation
            if (taskCount == 1) {
                // A single task hides both arrows, whatever the branches above set.
                nextButton.setVisibility(GONE);
                prevButton.setVisibility(GONE);
            }

        }
    }

    private void prepareNext() {
    }

    private void preparePrevious() {
    }

}
