/*
 * Builds a scrolling column of labelled text inputs, one per field of a form version fetched from
 * ConversationManager by id or by code. The inputs are prefilled from default values passed as
 * JSON text in the arguments. onResume calls refreshFormVersion, which builds the inputs once per
 * view and then runs the visibility pass; every text change runs that pass again. The host
 * activity must implement Callbacks and hears through it of a missing version, each load and each
 * validation. mRows and mInputs share field order and are linked by field code; getValues and
 * validate skip rows the visibility pass has hidden.
 */
package com.tordevio.sdk.messaging.forms;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.FormVisibilityComputedEvent;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The form of one stored FormVersion, found by id or by code: one input per field, filled from
 * the default values. A field with a condition shows only while the other field holds the value.
 */
public class FormFragment extends InjectingFragment {
    /**
     * Argument keys: a fragment carries either the id or the code, and carries the defaults only
     * when they were given.
     */
    private static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
    private static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    private static final String ARG_DEFAULT_VALUES = "ARG_DEFAULT_VALUES";

    /**
     * Lets a caller of determineAndToggleVisibility run code once every row has been shown or
     * hidden.
     */
    public interface IVisibilityComputationCallbacks {
        void onComplete();
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface Callbacks {
        void onValidated(boolean result);

        void onNoSuchFormVersion();

        void onFormVersionLoaded(FormVersion formVersion);

        FormVersion getFormVersion();
    }

    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected EventBus mEventBus;

    protected Callbacks mCallbacks;
    protected FormVersion mFormVersion;
    protected ScrollView mScrollView;
    protected LinearLayout mFieldContainer;
    /**
     * One row view per field, kept in definition order by the LinkedHashMap; a row's visibility is
     * what getValues and validate test.
     */
    protected final Map<FormVersion.Field, View> mRows = new LinkedHashMap<>();
    /**
     * One input per field code; if two fields share a code, only the last input stays here, and
     * lookups from either row reach that input.
     */
    protected final Map<String, EditText> mInputs = new LinkedHashMap<>();

    /**
     * Looks the form up by id; no code argument is set, so the code reads as null later.
     */
    public static FormFragment newInstance(long formVersionId, JsonObject defaultValues) {
        Bundle args = new Bundle();
        args.putLong(ARG_FORM_VERSION_ID, formVersionId);
        return withDefaults(args, defaultValues);
    }

    /**
     * Looks the form up by code; no id argument is set, so the id reads as -1 later.
     */
    public static FormFragment newInstance(String formCode, JsonObject defaultValues) {
        Bundle args = new Bundle();
        args.putString(ARG_FORM_CODE, formCode);
        return withDefaults(args, defaultValues);
    }

    /**
     * The defaults travel as JSON text in the Bundle and are parsed again in buildInputs; null
     * defaults leave the key out, so every field starts empty.
     */
    private static FormFragment withDefaults(Bundle args, JsonObject defaultValues) {
        if (defaultValues != null) {
            args.putString(ARG_DEFAULT_VALUES, defaultValues.toString());
        }
        FormFragment fragment = new FormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement Callbacks.
        mCallbacks = (Callbacks) activity;
    }

    /**
     * Injects mConversationManager and mEventBus through the application's component; the
     * application context must be an InjectingApplication, and both fields stay null until this
     * runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getActivity().getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScrollView = new ScrollView(inflater.getContext());
        mFieldContainer = new LinearLayout(inflater.getContext());
        mFieldContainer.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.form_padding);
        mFieldContainer.setPadding(padding, padding, padding, padding);
        mScrollView.addView(mFieldContainer);
        // A new view needs new rows; clearing the maps drops the old view's inputs and makes the
        // next refreshFormVersion build again.
        mRows.clear();
        mInputs.clear();
        return mScrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFormVersion();
    }

    public FormVersion getFormVersion() {
        return mFormVersion;
    }

    /**
     * Reads the form version from storage again; builds its inputs the first time it is found.
     */
    public void refreshFormVersion() {
        // Both lookups are passed at once: -1 when the fragment was made from a code, and a null
        // code when it was made from an id.
        FormVersion version = mConversationManager.getFormVersion(
            getArguments().getLong(ARG_FORM_VERSION_ID, -1), getArguments().getString(ARG_FORM_CODE));
        // Nothing found: the host is told, and the current inputs are left as they are.
        if (version == null) {
            mCallbacks.onNoSuchFormVersion();
            return;
        }
        // Build only when nothing is built yet, either on first load or after onCreateView emptied
        // the maps. Otherwise the inputs and the mFormVersion they came from are kept, even if the
        // version read now differs, so typed text survives a resume.
        if (mFormVersion == null || mInputs.isEmpty()) {
            mFormVersion = version;
            buildInputs();
        }
        // Called on every refresh, not only when the inputs were just built.
        mCallbacks.onFormVersionLoaded(mFormVersion);
        // The visibility pass is run with no completion callback; the event is still posted.
        determineAndToggleVisibility(null);
    }

    private void buildInputs() {
        String defaults = getArguments().getString(ARG_DEFAULT_VALUES);
        // Parsed with the shared Gson; for example {"weight":"12"} prefills the input whose field
        // code is weight with 12.
        JsonObject values = defaults == null ? new JsonObject() : TreeSync.getGson().fromJson(defaults, JsonObject.class);
        getActivity().setTitle(mFormVersion.getTitle());
        for (FormVersion.Field field : mFormVersion.getDefinition().fields) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            TextView label = new TextView(getContext());
            label.setText(field.label);
            EditText input = new EditText(getContext());
            // A missing or JSON null value leaves the input empty; a number such as 12 is shown as
            // the text 12 through getAsString.
            JsonElement value = values.get(field.code);
            if (value != null && !value.isJsonNull()) {
                input.setText(value.getAsString());
            }
            // The watcher is added after the default text is set, so prefilling starts no
            // visibility pass; refreshFormVersion runs one after the build.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit can change another row's condition, so every row is checked again
                    // on each keystroke.
                    determineAndToggleVisibility(null);
                }
            });
            row.addView(label);
            row.addView(input);
            mFieldContainer.addView(row);
            // This map is keyed by the Field object, while mInputs is keyed by its code; the other
            // methods reach a row's input through that code.
            mRows.put(field, row);
            mInputs.put(field.code, input);
        }
    }

    /**
     * The values of the shown fields, by field code.
     */
    public JsonElement getValues() {
        JsonObject values = new JsonObject();
        for (Map.Entry<FormVersion.Field, View> row : mRows.entrySet()) {
            // Hidden rows are left out entirely rather than sent as empty. With "a" typed in a
            // visible field x and a hidden field y, the result is {"x":"a"}; every value is a
            // string.
            if (row.getValue().getVisibility() == View.VISIBLE) {
                values.addProperty(row.getKey().code, mInputs.get(row.getKey().code).getText().toString());
            }
        }
        return values;
    }

    /**
     * Marks each shown required field that is empty; reports the outcome through the callbacks.
     */
    public void validate() {
        boolean valid = true;
        for (Map.Entry<FormVersion.Field, View> row : mRows.entrySet()) {
            EditText input = mInputs.get(row.getKey().code);
            // Required applies only to visible rows, and text of only spaces counts as empty: "  "
            // fails while " a " passes.
            boolean missing = row.getKey().required && row.getValue().getVisibility() == View.VISIBLE
                && input.getText().toString().trim().isEmpty();
            // The error is cleared on rows that pass, so a row fixed since the last call loses its
            // mark; scrollToFirstError reads these marks.
            input.setError(missing ? getString(R.string.message_field_required) : null);
            // Checking goes on after the first failure, so every missing row is marked before
            // onValidated(false).
            valid &= !missing;
        }
        mCallbacks.onValidated(valid);
    }

    /**
     * Scrolls to the first row, in field order, whose input still has an error from validate, and
     * focuses that input; nothing happens when no input has an error.
     */
    public void scrollToFirstError() {
        for (Map.Entry<FormVersion.Field, View> row : mRows.entrySet()) {
            EditText input = mInputs.get(row.getKey().code);
            if (input.getError() != null) {
                // getTop is the row's offset inside mFieldContainer, which is the ScrollView's
                // only child.
                mScrollView.scrollTo(0, row.getValue().getTop());
                input.requestFocus();
                return;
            }
        }
    }

    /**
     * Shows each field whose condition holds and hides the rest, then posts
     * FormVisibilityComputedEvent and calls back.
     */
    public void determineAndToggleVisibility(IVisibilityComputationCallbacks callbacks) {
        for (Map.Entry<FormVersion.Field, View> row : mRows.entrySet()) {
            FormVersion.Condition condition = row.getKey().condition;
            // Text is compared ignoring case: a condition on field type equal to Yes shows the row
            // while type reads yes or YES. A condition on a code with no input, or with a null
            // value, hides the row. A hidden row's text still counts, so rows that depend on a
            // hidden field can stay shown.
            boolean shown = condition == null || (mInputs.containsKey(condition.field)
                && mInputs.get(condition.field).getText().toString().equalsIgnoreCase(condition.equals));
            // GONE rather than INVISIBLE, so hidden rows take no space.
            row.getValue().setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        // Posted after every pass, including the pass from each keystroke.
        mEventBus.post(new FormVisibilityComputedEvent());
        if (callbacks != null) {
            callbacks.onComplete();
        }
    }
}
