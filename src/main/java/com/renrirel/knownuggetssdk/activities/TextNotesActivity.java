/*
 * Shows a nugget received as the Serializable "nugget" extra, with its name as the title and its
 * notes rendered from HTML with tappable links. When the nugget lists hotwords, each {name}
 * placeholder in the notes is filled from a hotword collection fetched by the nugget key, and the
 * text is rendered again. A tapped link is posted as a LinkMovementEvent on the default EventBus
 * and the screen closes. The link listener sits on the shared UrlLinkMovementMethod instance, so
 * onResume attaches it and onPause removes it.
 */
package com.renrirel.knownuggetssdk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.LinkMovementEvent;
import com.renrirel.knownuggetssdk.customViews.UrlLinkMovementMethod;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class TextNotesActivity extends BaseToolbarActivity {

    private TextView notesView, titleView;

    private void displayNugget(final Nugget nugget) {
        // The title is set only when the name is non-null and non-empty; if the font fails to
        // load, the error is ignored and the title keeps its default typeface.
        if (nugget.getName() != null && !nugget.getName().isEmpty()) {
            titleView.setText(nugget.getName());
            try {
                titleView.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));
            } catch (Exception e) {
            }
        }
        String notes = "";
        try {
            // <del> tags are swapped for <strike>, which Html.fromHtml renders as strikethrough;
            // any exception while reading or mapping the notes is only printed.
            notes = nugget.getNotes();
            //for struck through tag mapping
            notes = notes.replace("<del>", "<strike>");
            notes = notes.replace("</del>", "</strike>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The overload that takes FROM_HTML_MODE_LEGACY exists from API 24 (N), so older versions
        // use the one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notesView.setText(Html.fromHtml(notes));
        } else {
            notesView.setText(Html.fromHtml(notes, Html.FROM_HTML_MODE_LEGACY));
        }
        // Hotwords are resolved only when the nugget lists some. A progress dialog covers the
        // fetch by nugget key. On failure, cancellation or a null result, the dialog is dismissed
        // and the first rendering stays on screen.
        if (nugget.getHotwords().size() > 0) {
            final ProgressDialog progress = new ProgressDialog(TextNotesActivity.this);
            progress.setMessage(getString(AppResources.string.loading_text));
            progress.show();
            Helper.getHotWords(this, nugget.getKey()).continueWith(new Continuation<HotwordCollection, Object>() {
                @Override
                public Object then(Task<HotwordCollection> task) throws Exception {
                    if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                        if (task.isFaulted()) {
                            task.getError().printStackTrace();
                        }
                        progress.dismiss();
                        return null;
                    }
                    HotwordCollection hotwordCollection = task.getResult();
                    HashMap<String, String> hotwords = new HashMap<>();
                    for (String hotword : nugget.getHotwords()) {
                        hotwords.put(hotword, hotwordCollection.getValueByKey(hotword));
                    }
                    // Each placeholder needs at least one character between the braces, so "{}" is
                    // not matched. For example, notes "Call {phone}" with phone mapped to "555"
                    // become "Call 555". A placeholder whose name has no value stays as written.
                    // The matcher scans the unchanged notes, so editing textNotes does not disturb
                    // it, and String.replace swaps every copy of the same placeholder at once.
                    String regExp = "\\{([^\\}]+)\\}";
                    Pattern p = Pattern.compile(regExp);
                    Matcher m = p.matcher(nugget.getNotes());
                    String textNotes = nugget.getNotes();
                    while (m.find()) {
                        String match = m.group().replace("{", "").replace("}", "");
                        String value = hotwords.get(match);
                        if (value != null) {
                            textNotes = textNotes.replace(m.group(), value);
                        }
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notesView.setText(Html.fromHtml(String.valueOf(textNotes)));
                    } else {
                        notesView.setText(Html.fromHtml(String.valueOf(textNotes), Html.FROM_HTML_MODE_LEGACY));
                    }
                    progress.dismiss();
                    return null;
                }
            });
        }
        // Link handling is attached to the TextView itself, so the later re-render from the
        // hotword task keeps it.
        if (this.notesView != null) {
            setLinkMovementMethod(this.notesView);
        }
    }

    private void initViews() {
        titleView = findViewById(AppResources.id.title);
        notesView = findViewById(AppResources.id.tvNotes);
    }

    private void setLinkMovementMethod(TextView tv) {
        UrlLinkMovementMethod textLinkMovementMethod = UrlLinkMovementMethod.INSTANCE;
        tv.setMovementMethod(textLinkMovementMethod);
        textLinkMovementMethod.setUrlListener(this::postLinkEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(AppResources.color.colorBlack);
        setContentView(AppResources.layout.activity_text_notes);

        initViews();

        // The screen finishes at once when the intent, its extras or the "nugget" entry is
        // missing.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Nugget nugget = (Nugget) bundle.getSerializable("nugget");
                if (nugget != null) {
                    displayNugget(nugget);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UrlLinkMovementMethod.INSTANCE.setUrlListener(this::postLinkEvent);
    }

    @Override
    protected void onPause() {
        UrlLinkMovementMethod.INSTANCE.setUrlListener(null);
        super.onPause();
    }

    private void postLinkEvent(String url) {
        LinkMovementEvent event = new LinkMovementEvent();
        event.setUrl(url);
        EventBus.getDefault().post(event);
        finish();
    }
}
