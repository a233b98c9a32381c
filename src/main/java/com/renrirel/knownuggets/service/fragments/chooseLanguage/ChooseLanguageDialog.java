/*
 * Shows a dialog that lists language names and switches the app language when one is tapped.
 * onViewCreated finds the list and attaches an adapter over the fixed name array. A tap maps the
 * name to a locale through LanguageUtils, saves it, updates the resources of the activity's base
 * context, recreates the activity and dismisses the dialog. Rows are built by an inner BaseAdapter
 * that reuses recycled rows through a view holder.
 */
package com.renrirel.knownuggets.service.fragments.chooseLanguage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.utils.LanguageUtils;

public class ChooseLanguageDialog extends DialogFragment {

    private static final String TAG = "ChooseLanguageDialog";
    private ListView lvLanguages;
    /**
     * Display names in list order; a tapped row's position indexes this array, and the name found
     * there is what LanguageUtils.getLocale receives.
     */
    private String[] languagesEng = {"English", "Indonesian"};
    private String sLang = "English";

    private void initViews(View view) {
        lvLanguages = view.findViewById(AppResources.id.lvLanguages);
    }

    public static ChooseLanguageDialog newInstance() {
        Bundle args = new Bundle();
        ChooseLanguageDialog fragment = new ChooseLanguageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void setLanguages() {
        LanguageAdapter languageAdapter = new LanguageAdapter(languagesEng);
        lvLanguages.setAdapter(languageAdapter);
        lvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from a list whose adapter shows this same array, so it always
                // lies inside it: tapping the second row yields "Indonesian".
                sLang = languagesEng[position];
                setSelectedLanguage(sLang);
                dismiss();
            }
        });
    }

    private void setSelectedLanguage(String lang) {
        String locale = LanguageUtils.getLocale(lang);
        LanguageUtils.saveLocale(locale);

        LanguageUtils.updateResources(getActivity().getBaseContext(), locale);

        // recreate() rebuilds the activity, so its views load their text again after the resources
        // were updated for the new locale.
        getActivity().recreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog takes this view as its content once it is created, and a window feature can
        // only be requested before that. getWindow() can be null, so the title feature is only
        // requested when a window exists.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(AppResources.layout.choose_language, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setLanguages();
    }

    /**
     * Adapter over the name array; getItem returns the position rather than the name, and row ids
     * are positions too.
     */
    private class LanguageAdapter extends BaseAdapter {

        private String[] languagesEng;

        public LanguageAdapter(String[] languagesEng) {
            this.languagesEng = languagesEng;
        }

        @Override
        public int getCount() {
            return languagesEng.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder is stored as the tag; otherwise the tag yields the holder and the
            // TextView lookup is skipped.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.language_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvLanguageName.setText(languagesEng[position]);
            return convertView;
        }

        /**
         * Caches the row's name TextView so that reused rows are not searched again.
         */
        private class ViewHolder {

            private TextView tvLanguageName;

            public ViewHolder(View itemView) {
                tvLanguageName = itemView.findViewById(AppResources.id.tvLanguageName);
            }
        }
    }
}
