/*
 * Loads an image from a content URI or a file path on a background task, shows it in a
 * touch-drawing view, and writes the composed result to the path given in the launching intent.
 * Loading, bitmap allocation and file writing run as Bolts background tasks whose continuations
 * return to the UI thread, where a progress overlay is hidden and errors become toasts. The nested
 * drawing view shares the activity's paint and draw-mode flag: touches are ignored until draw mode
 * is toggled on, and color picks change the shared paint for later strokes. Finished strokes sit
 * on an undo stack that is replayed on every draw, and undone ones wait on a redo stack. The
 * screen ends through a delayed result carrying whether anything was drawn and the source URI.
 */
package com.renrirel.knownuggetssdk.imageAnnotation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.views.CircleView;

import views.colorpicker.ColorPickerAdapter;

import java.util.Stack;
import java.util.concurrent.Callable;

/**
* Screen that enables drawing on top of an image and saving it to storage.
*/

public class ImageAnnotationActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView clearButton;
    private ImageView saveButton;
    private ImageView drawButton;
    /**
     * Destination file for the saved drawing, read from the intent and also written to and
     * restored from the instance-state bundle.
     */
    private String editedImagePath;
    /**
     * Set only on the gallery branch of onCreate; on the file-path branch it stays null, so the
     * final result then carries a null URI.
     */
    private Uri imageUri;
    /**
     * Decoded source image, kept so onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private DrawingView drawingView;
    /**
     * Read by the drawing view's touch handler; while false, touches are not consumed and no
     * strokes are recorded.
     */
    private boolean drawMode = false;
    private RecyclerView colorPicker;
    private CircleView colorPreview;
    private FrameLayout progressLayout;
    private TextView loadingText;
    /**
     * Shared brush created by the drawing view's initPaint, so it stays null until an image has
     * loaded and the drawing view exists; the color picker guards against that.
     */
    private Paint paint;

    /**
    * Applies window insets to the root view.
    */

    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insetsCompat) {
        Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        // Pads the root by the system-bar insets so content is not laid out under the status or
        // navigation bars once edge-to-edge is on; the insets are returned unconsumed.
        view.setPadding(insets.left,insets.top,insets.right,insets.bottom);
        return insetsCompat;
    }

    /**
    * Finalizes the save flow on the UI thread.
    */

    private void onSaveTaskDone(Task<Boolean> task){
        // The overlay is hidden before the outcome is checked, so it disappears on every path,
        // including cancel and fault.
        hideProgress();
        if (task.isCancelled()){
            LogUtils.LOGE("ImageAnnotationActivity","Task is cancelled");
            showToast(R.string.error_saving_image);
            return;
        }
        if (task.isFaulted()){
            LogUtils.LOGE("ImageAnnotationActivity","Task is faulted");
            showToast(R.string.error_saving_image);
            return;
        }
        // A successful write ends the screen with an edited result; a false return keeps the user
        // on the screen with a toast.
        boolean result = task.getResult();
        if (result){
            finishWithResult(true);
        }else{
            showToast(R.string.error_saving_image);
        }
    }

    /**
    * Applies the loaded bitmap to the drawing surface.
    */

    private void onLoadTaskDone(Task<Bitmap> task){
        hideProgress();
        if (task.isCancelled()){
            LogUtils.LOGE("ImageAnnotationActivity","Task is cancelled");
            showToast(R.string.error_loading_image);
            return;
        }
        if (task.isFaulted()){
            LogUtils.LOGE("ImageAnnotationActivity","Task is faulted");
            showToast(R.string.error_loading_image);
            return;
        }
        // The gallery loader turns exceptions into a null result, so a null here covers its
        // failures, while exceptions from the file-path loader arrive as a faulted task instead.
        bitmap = task.getResult();
        if (bitmap!=null){
            // The drawing view is created only once a bitmap exists, which is also when the shared
            // paint is built; until then undo, redo, clear and save see a null view.
            drawingView = new DrawingView(ImageAnnotationActivity.this);
            drawingView.setAdjustViewBounds(true);
            drawingView.setImageBitmap(bitmap);
            ((LinearLayout) findViewById(R.id.llDrawing)).addView(drawingView);
        }else{
            showToast(R.string.error_loading_image);
        }
    }

    /**
    * Binds views and initializes click listeners.
    */

    private void bindViews(){
        progressLayout = (FrameLayout) findViewById(R.id.flProgress);
        loadingText = (TextView) findViewById(R.id.tvLoadingText);
        backButton = (ImageView) findViewById(R.id.ivBack);
        drawButton = (ImageView) findViewById(R.id.ivDraw);
        clearButton = (ImageView) findViewById(R.id.ivClear);
        undoButton = (ImageView) findViewById(R.id.ivUndo);
        redoButton = (ImageView) findViewById(R.id.ivRedo);
        saveButton = (ImageView) findViewById(R.id.ivSave);
        colorPicker = (RecyclerView) findViewById(R.id.rvColorPicker);
        colorPreview = (CircleView) findViewById(R.id.cvDraw);
        // One listener, the activity itself, serves the six buttons and dispatches on view id in
        // onClick.
        backButton.setOnClickListener(ImageAnnotationActivity.this);
        drawButton.setOnClickListener(ImageAnnotationActivity.this);
        clearButton.setOnClickListener(ImageAnnotationActivity.this);
        undoButton.setOnClickListener(ImageAnnotationActivity.this);
        redoButton.setOnClickListener(ImageAnnotationActivity.this);
        saveButton.setOnClickListener(ImageAnnotationActivity.this);
        setupColorPicker();
    }

    /**
    * Handles back navigation.
    */

    private void onBackClicked(){
        onBackPressed();
    }

    /**
    * Clears all drawing strokes.
    */

    private void onClearClicked(){
        clearDrawing();
    }

    /**
    * Toggles drawing mode and updates color picker visibility.
    */

    private void toggleDrawMode(){
        // The hidden state uses GONE for the preview but INVISIBLE for the picker, so the picker
        // keeps its layout space while hidden.
        drawMode = !drawMode;
        if (drawMode){
            colorPreview.setVisibility(View.VISIBLE);
            colorPicker.setVisibility(View.VISIBLE);
        }else{
            colorPreview.setVisibility(View.GONE);
            colorPicker.setVisibility(View.INVISIBLE);
        }
    }

    /**
    * Reapplies the last undone stroke.
    */

    private void onRedoClicked(){
        if (drawingView!=null)drawingView.redo();
    }

    /**
    * Undoes the last stroke.
    */

    private void onUndoClicked(){
        if (drawingView!=null)drawingView.undo();
    }

    /**
    * Saves the annotated image or returns unchanged when empty.
    */

    public void onSaveClicked() {
        // A view with an empty undo stack writes nothing and reports unedited; for example,
        // drawing one stroke and undoing it leaves the stack empty. A null view falls through to
        // saveAnnotatedImage, which shows a generic error.
        if (drawingView != null && drawingView.getUndoStack().isEmpty()) {
            finishWithResult(false);
        } else {
            saveAnnotatedImage();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack){
            onBackClicked();
        } else if (v.getId() == R.id.ivClear) {
            onClearClicked();
        } else if (v.getId() == R.id.ivUndo) {
            onUndoClicked();
        } else if (v.getId() == R.id.ivRedo) {
            onRedoClicked();
        } else if (v.getId() == R.id.ivDraw) {
            toggleDrawMode();
        } else if (v.getId() == R.id.ivSave) {
            onSaveClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, and the insets listener below compensates
        // with padding.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        hideSystemUi();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_annotation);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> applyInsets(view, insets));
        // bindViews must run before either loading branch because showProgress uses the overlay
        // and text views it looks up.
        bindViews();
        editedImagePath = getIntent().getStringExtra("edited_image_path");
        // The intent flag picks the source: a content URI from the gallery, or a file path read by
        // the resize helper.
        if (getIntent().getBooleanExtra("is_gallery_img",false)){
            showProgress(R.string.loading_text);
            imageUri = getIntent().getParcelableExtra("image_uri");
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    // Any exception from the URI decode becomes a null bitmap, which
                    // onLoadTaskDone reports as a load error.
                    try {
                        return BitmapHelper.getImageBitmapFromUri(ImageAnnotationActivity.this,imageUri);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) {
                    // UI_THREAD_EXECUTOR runs this continuation on the main thread, where
                    // onLoadTaskDone adds the view to the layout.
                    onLoadTaskDone(task);
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);

        } else {
            showProgress(R.string.loading_text);
            String imagePath = getIntent().getStringExtra("image_path");
            // Copied into a final local so the anonymous Callable can capture it.
            final String path = imagePath;
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    // Exceptions thrown here are not caught, so they surface as a faulted task.
                    return BitmapHelper.getResizedBitmapFromPath(path);
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) throws Exception {
                    onLoadTaskDone(task);
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the decoded pixels once the screen is gone; the field is nulled so the
        // bitmap is not recycled twice.
        if (bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState, and the current values serve as
            // defaults when a key is absent.
            editedImagePath = savedInstanceState.getString("editImagePath", editedImagePath);
            drawMode = savedInstanceState.getBoolean("isDrawMode",drawMode);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("editImagePath", editedImagePath);
        outState.putBoolean("isDrawMode",drawMode);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
    * Saves the current drawing to the edited image path.
    */

    private void saveAnnotatedImage() {

        if (drawingView != null) {

            showProgress(R.string.crop__saving);
            // Turning the cache off here discards any earlier snapshot of the view.
            drawingView.setDrawingCacheEnabled(false);

            // A blank bitmap sized to the view's current layout is allocated off the main thread,
            // and composing onto it happens back on the UI thread in composeAndSave.
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return BitmapHelper.createBitmap(drawingView.getWidth(),drawingView.getHeight());
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) throws Exception {
                    composeAndSave(task);
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);

        } else {
            showToast(R.string.something_went_wrong);
        }
    }

    /**
     * Sets up the horizontal color picker.
     */
    private void setupColorPicker() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorPicker.setLayoutManager(layoutManager);
        colorPicker.setHasFixedSize(true);
        ColorPickerAdapter colorAdapter = new ColorPickerAdapter(this);
        colorAdapter.setListener(new ColorPickerAdapter.ColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
                // Finished strokes keep their own paint copy, so a pick affects the stroke in
                // progress and those drawn afterwards, plus the preview circle.
                if (paint != null) paint.setColor(color);
                colorPreview.setCircleColor(color);
            }
        });
        colorPicker.setAdapter(colorAdapter);
    }

    /**
     * Emptying both stacks removes every stroke from onDraw's replay and leaves nothing to redo;
     * the offscreen canvas is wiped as well and invalidate redraws just the image.
     */
    private void clearDrawing() {
        if (drawingView != null) {
            drawingView.getUndoStack().clear();
            drawingView.getRedoStack().clear();
            drawingView.drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawingView.invalidate();
        }
    }

    private void composeAndSave(Task<Bitmap> task){
        // On cancel or fault the overlay is hidden here, because onSaveTaskDone is not reached on
        // these paths.
        if (task.isCancelled()){
            hideProgress();
            LogUtils.LOGE("ImageAnnotationActivity","Task is cancelled");
            showToast(R.string.error_saving_image);
            return;
        }
        if (task.isFaulted()){
            hideProgress();
            LogUtils.LOGE("ImageAnnotationActivity","Task is faulted");
            showToast(R.string.error_saving_image);
            return;
        }
        final Bitmap result = task.getResult();
        if (result!=null){
            // Drawing the whole view onto the blank bitmap renders the image and, through onDraw,
            // every stroke on the undo stack, so the saved file matches the screen at the view's
            // size.
            Canvas canvas = new Canvas(result);
            drawingView.draw(canvas);
            if (drawingView!=null){
                drawingView.setDrawingCacheEnabled(true);
                // The file write runs in the background; onSaveTaskDone then hides the overlay and
                // either finishes or shows the error.
                Task.callInBackground(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return BitmapHelper.saveBitmapToFile(editedImagePath,result);
                    }
                }).continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        onSaveTaskDone(task);
                        return null;
                    }
                },Task.UI_THREAD_EXECUTOR);
            }else {
                showToast(R.string.error_saving_image);
            }

        }else{
            showToast(R.string.error_saving_image);
        }
    }

    private void hideProgress(){
        progressLayout.setVisibility(View.GONE);
    }

    private void showToast(int msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    private void hideSystemUi(){
        // Sets the fullscreen system-UI flag on the decor view; onCreate also adds the
        // window-level fullscreen flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Class to draw on the canvas
     */
    public class DrawingView extends AppCompatImageView {

        /**
         * Offscreen canvas that finished strokes are drawn into and that clearDrawing wipes; what
         * appears on screen comes from onDraw's replay of the undo stack.
         */
        private Canvas drawCanvas;
        /**
         * Last accepted touch point, used both as the curve control point and to measure the
         * movement tolerance.
         */
        private float lastX, lastY;
        /**
         * Path of the stroke in progress, reused for every stroke: it is reset at each touch-down
         * and after its copy is pushed.
         */
        private Path currentPath;

        // Stack to store the drawing paths
        private Stack<StrokeEntry> undoStack = new Stack<>();
        /**
         * Holds strokes removed by undo, newest on top; starting a new stroke empties it.
         */
        private Stack<StrokeEntry> redoStack = new Stack<>();

        public DrawingView(Context context) {
            this(context, null);
        }

        public DrawingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // initPaint assigns the activity's shared paint field, replacing any earlier paint.
            initPaint();
        }

        /**
         * Initialize the paint instance and other variables
         */
        private void initPaint() {

            setAdjustViewBounds(true);
            setScaleType(ScaleType.CENTER_INSIDE);

            currentPath = new Path();

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Width 10 with round joins and caps gives strokes smooth corners and ends.
            paint.setStrokeWidth(10);

            drawCanvas = new Canvas();
        }

        private void startStroke(float x, float y) {
            // A new stroke discards the redo history, so undone strokes cannot come back after
            // drawing again.
            redoStack.clear();
            currentPath.reset();
            currentPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Minimum movement, in view pixels along either axis, before a move event extends the
         * path.
         */
        private static final float TOUCH_TOLERANCE = 4;

        /**
         * Extends the current path with a smoothed curve once the touch has moved far enough
         */
        private void extendStroke(float x, float y) {

            float deltaX = Math.abs(x - lastX);
            float deltaY = Math.abs(y - lastY);

            if (deltaX >= TOUCH_TOLERANCE || deltaY >= TOUCH_TOLERANCE) {
                // Curves to the midpoint of the last and new points with the last point as
                // control: from (10,10), a touch at (20,10) gives deltaX 10 ≥ 4 and curves to
                // (15,10), while a touch at (12,11) is skipped and leaves lastX and lastY
                // unchanged.
                currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
        }

        private void finishStroke() {
            // Ends the stroke at the last accepted point, which can trail the final touch by less
            // than the tolerance.
            currentPath.lineTo(lastX, lastY);
            drawCanvas.drawPath(currentPath, paint);
            // The entry is pushed before the reset below, so it captures the finished shape rather
            // than an empty path.
            undoStack.push(new StrokeEntry(currentPath, paint));
            currentPath.reset();
        }

        /**
         * Returns the live stack, not a copy; the activity empties it in clearDrawing and checks
         * it for emptiness before saving.
         */
        public Stack<StrokeEntry> getUndoStack() {
            return undoStack;
        }

        public Stack<StrokeEntry> getRedoStack() {
            return redoStack;
        }

        public void  undo() {

            if (undoStack.empty()){
                return;
            }

            // Moving the top entry to the redo stack and invalidating makes onDraw skip it;
            // nothing is erased directly.
            StrokeEntry entry = undoStack.pop();
            redoStack.push(entry);
            invalidate();
        }

        public void redo() {

            if (redoStack.empty()) {
                return;
            }

            // Puts the most recently undone stroke back on top of the undo stack.
            StrokeEntry entry = redoStack.pop();
            undoStack.push(entry);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Stack iterates from bottom to top, so strokes replay oldest first and newer ones
            // paint over older ones.
            for (StrokeEntry entry : undoStack) {
                canvas.drawPath(entry.getPath(), entry.getPaint());
            }
            // The in-progress path uses the live shared paint, so it shows in the currently picked
            // color.
            canvas.drawPath(currentPath, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // When ACTION_DOWN is not consumed, the rest of that gesture is not delivered to this
            // view.
            if (!drawMode) {
                return false;
            }

            float x = event.getX();
            float y = event.getY();

            // Other actions, such as cancel, leave the path unchanged but still trigger the redraw
            // below.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    break;

                case MotionEvent.ACTION_UP:
                    finishStroke();
                    break;
            }

            invalidate();
            return true;
        }

        // Class to hold the stroke information
        private class StrokeEntry {

            private Path path;
            private Paint paint;

            StrokeEntry(Path path, Paint paint) {
                // Copying the paint and path keeps each stroke's color and shape fixed after the
                // shared paint and currentPath change.
                this.paint = new Paint(paint);
                this.path = new Path(path);
            }

            Paint getPaint() {
                return paint;
            }

            Path getPath() {
                return path;
            }
        }
    }

    private void finishWithResult(final boolean isEdited){
        // The listed controls are disabled so they cannot be triggered while the delayed finish is
        // pending.
        showProgress(R.string.please_wait);
        if (saveButton!=null){
            saveButton.setClickable(false);
            saveButton.setEnabled(false);
        }
        if (colorPreview!=null){
            colorPreview.setClickable(false);
            colorPreview.setEnabled(false);
        }
        if (undoButton!=null){
            undoButton.setClickable(false);
            undoButton.setEnabled(false);
        }
        if (redoButton!=null){
            redoButton.setClickable(false);
            redoButton.setEnabled(false);
        }
        if (clearButton!=null){
            clearButton.setClickable(false);
            clearButton.setEnabled(false);
        }
        if (backButton!=null){
            backButton.setClickable(false);
            backButton.setEnabled(false);
        }
        // After 2000 ms on a handler bound to the calling main thread, returns RESULT_OK with the
        // edited flag and the source URI, then finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("is_edited",isEdited);
                intent.putExtra("orig_img_uri",imageUri);
                setResult(RESULT_OK, intent);
                finish();
                hideProgress();
            }
        },2000);
    }

    private void showProgress(int msg){
        // Shows the overlay and replaces its message; used for loading, saving and the final wait.
        progressLayout.setVisibility(View.VISIBLE);
        loadingText.setText(msg);
    }

}
