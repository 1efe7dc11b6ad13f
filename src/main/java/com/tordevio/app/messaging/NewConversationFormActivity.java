/*
 * Hosts a FormFragment where the user fills in and sends a new conversation form, chosen by
 * version id or by form code from the launching Intent. Sending goes in steps: the send item is
 * disabled, the fragment computes field visibility and then validates. onValidated then either
 * returns the form values to the caller as a workflow action or hands the fragment to
 * ConversationManager to save. The save's NewTransactionSavedEvent closes the activity with the
 * transaction id. In auto-submit mode the same validation starts from a
 * FormVisibilityComputedEvent without user input, behind an overlay, and sync results from the
 * event bus make the fragment reload its form version.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.FormVisibilityComputedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class NewConversationFormActivity extends InjectingActionBarMotionActivity implements FormFragment.Callbacks {
  public static final String RESULT_TRANSACTION_ID = "RESULT_TRANSACTION_ID";
  public static final String RESULT_WORKFLOW_ACTION_UUID = "RESULT_WORKFLOW_ACTION_UUID";
  public static final String RESULT_WORKFLOW_ACTION_DATA = "RESULT_WORKFLOW_ACTION_DATA";

  public static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
  public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
  public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
  public static final String ARG_AUTO_SUBMIT = "ARG_AUTO_SUBMIT";
  public static final String ARG_WORKFLOW_ACTION = "ARG_WORKFLOW_ACTION";
  public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
  public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";

  protected final static String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";
  private static final String LOG_TAG = NewConversationFormActivity.class.getCanonicalName();

  /**
   * Stays null unless ARG_LOAD_ORDER_NUMBER is in the Intent, and is passed to saveNewConversation
   * as it is.
   */
  protected String mLoadOrderNumber = null;
  protected String mLoadDisplayId;
  protected String mFormCode;
  /**
   * -1 means no version id was given, in which case the fragment is built from mFormCode instead.
   */
  protected long mFormVersionId;
  protected boolean mAutoSubmit;
  protected boolean mWorkflowAction;
  /**
   * Null until onCreateOptionsMenu runs, hence the null checks before it is re-enabled.
   */
  protected MenuItem mSendMenuItem;
  protected FrameLayout mOverlay;

  @Inject
  protected ConversationManager mConversationManager;
  @Inject
  protected EventBus mEventBus;
  @Inject
  protected IConfig mConfig;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_new_conversation_form);

    mOverlay = (FrameLayout) findViewById(R.id.frame_overlay);

    // The form's extras are read only on first creation. On a recreation the fragment manager
    // restores the fragment by tag, and mFormVersionId and mFormCode keep their defaults.
    if (savedInstanceState == null) {
      mFormVersionId = getIntent().getLongExtra(ARG_FORM_VERSION_ID, -1L);
      mFormCode = getIntent().getStringExtra(ARG_FORM_CODE);

      // With neither extra present, no fragment is added.
      if (mFormVersionId != -1L || mFormCode != null) {
        JsonObject defaultValues = null;
        if (getIntent().hasExtra(ARG_FIELD_JSON)) {
          String json = getIntent().getStringExtra(ARG_FIELD_JSON);
          // Gson parses the extra into a JsonObject that the fragment receives as default field
          // values.
          defaultValues = new Gson().fromJson(json, JsonObject.class);
        }

        FormFragment fragment;
        // A version id wins over a form code: with id 7 and a code both given, the fragment is
        // built from version 7.
        if (mFormVersionId != -1L) {
          fragment = FormFragment.newInstance(mFormVersionId, defaultValues);
        } else {
          fragment = FormFragment.newInstance(mFormCode, defaultValues);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment, TAG_FORM_FRAGMENT)
                .commit();
      }
    }

    // The display id is read only when the order number extra is present.
    if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
      mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
      mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
    }

    // The action bar is hidden whenever this extra is present, even when its value is false; the
    // overlay appears only for true.
    if (getIntent().hasExtra(ARG_AUTO_SUBMIT)) {
      mAutoSubmit = getIntent().getBooleanExtra(ARG_AUTO_SUBMIT, false);

      if (mAutoSubmit) {
        mOverlay.setVisibility(View.VISIBLE);
      }

      getSupportActionBar().hide();
    }

    if (getIntent().hasExtra(ARG_WORKFLOW_ACTION)) {
      mWorkflowAction = getIntent().getBooleanExtra(ARG_WORKFLOW_ACTION, false);
    }

    // The progress spinner starts hidden and is shown only while a send is being checked.
    setSupportProgressBarIndeterminateVisibility(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.new_conversation_form, menu);

    mSendMenuItem = menu.findItem(R.id.action_send);

    // Send stays disabled until the fragment has a loaded FormVersion; onFormVersionLoaded enables
    // it again.
    if (getFormFragment().getFormVersion() == null) {
      mSendMenuItem.setEnabled(false);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_send) {
      // prevent multiple sends
      item.setEnabled(false);

      // Held in a final local so the callback validates this same fragment once visibility is
      // known.
      final FormFragment fragment = getFormFragment();
      fragment.determineAndToggleVisibility(new FormFragment.IVisibilityComputationCallbacks() {
        @Override
        public void onComplete() {
          fragment.validate();
        }
      });
      // Cleared again in onValidated, which also re-enables the send item whatever the result.
      setSupportProgressBarIndeterminateVisibility(true);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Plays the slide-out animation after the default back handling has run.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  private FormFragment getFormFragment() {
    return (FormFragment) getSupportFragmentManager().findFragmentByTag(TAG_FORM_FRAGMENT);
  }

  @Override
  public void onValidated(boolean result) {
    if (mSendMenuItem != null) {
      mSendMenuItem.setEnabled(true);
    }
    setSupportProgressBarIndeterminateVisibility(false);
    // On success, mWorkflowAction chooses between returning the values to the caller and saving a
    // new conversation; the save reports back through NewTransactionSavedEvent.
    if (result) {
      if (mWorkflowAction) {
        // This is a workflow action
        Log.d(LOG_TAG, "This is a workflow action!");
        finishWorkflowAction();
      } else {
        // This is a regular form action
        Log.d(LOG_TAG, "This is a regular form action!");
        mConversationManager.saveNewConversation(getFormFragment(), mLoadOrderNumber);
      }
    } else {
      // In auto-submit mode the overlay is removed on failure so the user can see and correct the
      // marked fields.
      if (mAutoSubmit) {
        mOverlay.setVisibility(View.GONE);
      }

      getFormFragment().scrollToFirstError();
      Toast.makeText(this, getString(R.string.message_fix_invalid_items),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onNoSuchFormVersion() {
    // A form is being composed but no such FormVersion exists.  If we've synced
    //  with the server before, this form is "old" and is closed.
    if (mConversationManager.hasEverSynced()) {
      Log.d(LOG_TAG, "Last synced: " + mConversationManager.getLastSynced());
      finish();
    }
  }

  @Override
  public void onFormVersionLoaded(FormVersion formVersion) {
    if (mSendMenuItem != null) {
      mSendMenuItem.setEnabled(true);
    }
  }

  /**
   * Both sync outcomes reload the form version, so a form opened before its version arrived can
   * pick it up after a sync.
   */
  public void onEventMainThread(SynchronizeSucceededEvent event) {
    Log.d(LOG_TAG, "Synchronize succeeded event");
    getFormFragment().refreshFormVersion();
  }

  public void onEventMainThread(SynchronizeFailedEvent event) {
    Log.d(LOG_TAG, "Synchronize failed event");
    getFormFragment().refreshFormVersion();
  }

  /**
   * Delivered on the posting thread; in auto-submit mode each visibility result starts a
   * validation, whose outcome reaches onValidated.
   */
  public void onEvent(FormVisibilityComputedEvent event) {
    Log.d(mConfig.getTag(), "FormVisibilityEvent: ");
    if (mAutoSubmit) {
      FormFragment formFragment = getFormFragment();
      Log.d(mConfig.getTag(), "Autosubmit: " + mAutoSubmit);
      formFragment.validate();
    }
  }

  public void onEvent(NewTransactionSavedEvent event) {
    Intent data = new Intent();
    data.putExtra(RESULT_TRANSACTION_ID, event.getTransaction().getId());

    String todoHandle = getIntent().getStringExtra("ARG_TODO_HANDLE");
    if (todoHandle != null) {
      data.putExtra("ARG_TODO_HANDLE", todoHandle);
    }
    // Result code 1 is used for a saved transaction, while finishWorkflowAction uses 5523, so the
    // caller can tell the two apart.
    setResult(1, data);
    finish();
  }

  public void finishWorkflowAction() {
    Intent data = new Intent();
    JsonElement formData = getFormFragment().getValues();

    String uuid = getFormFragment().getFormVersion().getUuid();
    data.putExtra(RESULT_WORKFLOW_ACTION_UUID, uuid);
    // If the values are not a JSON object, the result carries the uuid but no data extra, and the
    // activity still finishes.
    if (formData.isJsonObject()) {
      data.putExtra(RESULT_WORKFLOW_ACTION_DATA, formData.getAsJsonObject().toString());
    } else {
      Log.i(LOG_TAG, "Expected JsonObject, but got: " + formData.getClass().getCanonicalName());
    }
    setResult(5523, data);
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only logs the request code; handling is left to the superclass.
    Log.d(LOG_TAG, "onActivityResult(): " + requestCode);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Each fragment the manager returns also receives the permission result, and a null list is
    // skipped.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  /**
   * Returns null here; the form's version is read from the fragment through
   * getFormFragment().getFormVersion().
   */
  @Override
  public FormVersion getFormVersion() {
    return null;
  }
}
