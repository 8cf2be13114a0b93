/*
 * Robolectric tests for how the app hands text input and open commands to Android. A chat input
 * shown as a popup is edited through an AlertDialog that a canvas tap raises. InputTextActivity
 * returns its text through TextResult. A CODE_OPEN command either starts an ACTION_VIEW intent at
 * once or loads the address in a WebView, and the test plays that page's redirects until one of
 * them leaves for an intent. Each test starts from a fresh MainActivity, whose content frame holds
 * the C_Canvas as its first child, and reads ShadowLoadedWebView.loaded to reach the page's
 * WebView.
 */
package android.ident;

import Platform.Browser.C_Canvas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import app.chat.SingleLineInput;
import app.config.AppConstants;
import app.monitor.GameEngine;
import app.serial.Request;
import app.value.StringValue;

import com.advert.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import start.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentLauncherTest {
    private MainActivity activity;
    private ShadowActivity shadow;
    private C_Canvas canvas;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the view tree exists before findViewById is
        // called.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        canvas = (C_Canvas) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Gives the canvas an 800 by 480 screen before any frame is drawn; no real GL context
        // exists here, so the GL argument is null.
        canvas.onSurfaceChanged(null, 800, 480);
    }

    /** A tap on the canvas, each step a frame */
    private void tap(int x, int y) {
        // The frame before the touch lets a screen change made just before, such as a popup shown
        // by showPopup, take effect, so the down event reaches it.
        canvas.onDrawFrame(null);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Both events use down time and event time 0 and meta state 0; only the action differs
            // between the two.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            canvas.onTouchEvent(event);
            // The event goes back to the pool only after the canvas has handled it.
            event.recycle();
            canvas.onDrawFrame(null);
        }
    }

    /**
     * Types the text into the latest dialog's EditText and clicks the given button.
     */
    private static void answer(String typed, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the text has reached the input
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The field's text, asked as ChatPanel asks for it */
    private static String textOf(SingleLineInput input) {
        // The request starts with a null name; handleEvent puts a StringValue holding the field's
        // text there, and that value is read back.
        Request request = new Request(7, AppConstants.INPUT_VALUE, null);
        input.handleEvent(request);
        return ((StringValue) request.name).getText();
    }

    @Test
    public void textDialogAnswersTheChatInput() {
        // Id 7 is the id that textOf's request carries, so the input answers that request.
        SingleLineInput input = new SingleLineInput(7);
        input.setText("old");
        GameEngine.showPopup(input, 0, 0);
        try {
            // The popup was shown at 0,0, so a tap at 2,2 lands on it and opens the dialog
            // prefilled with the current text.
            tap(2, 2);
            assertEquals("old", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
            answer("typed", DialogInterface.BUTTON_POSITIVE);
            assertEquals("typed", textOf(input));
            tap(2, 2);
            // The negative button drops what was typed, so the input keeps "typed" from the
            // confirmed answer.
            answer("dropped", DialogInterface.BUTTON_NEGATIVE);
            assertEquals("typed", textOf(input));
        } finally {
            // Removes the popup even when an assertion fails, so GameEngine.current does not carry
            // it into later tests.
            GameEngine.current.removeScreen(input);
        }
    }

    @Test
    public void inputActivityReturnsItsText() {
        // EXT_TEXT gives the form's starting text and EXT_TYPE its input type, which the EditText
        // takes on.
        Intent ask = new Intent(activity, InputTextActivity.class).putExtra("EXT_TEXT", "given")
                .putExtra("EXT_TYPE", InputType.TYPE_CLASS_NUMBER);
        InputTextActivity form = Robolectric.buildActivity(InputTextActivity.class, ask).setup().get();
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) form.findViewById(R.id.editText)).getInputType());
        // OK with the field left unchanged returns "given" as a confirmed result.
        form.findViewById(R.id.btnOk).performClick();
        // "old" is the text TextResult holds before any result; a cancelled result keeps it.
        TextResult result = new TextResult("old");
        result.onResult(shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(result.isConfirmed());
        assertEquals("given", result.getText());
        form = Robolectric.buildActivity(InputTextActivity.class, ask).setup().get();
        form.findViewById(R.id.btnCancel).performClick();
        // A fresh TextResult is needed here, otherwise the confirmed text from the first round
        // would still be held.
        result = new TextResult("old");
        result.onResult(shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertFalse(result.isConfirmed());
        assertEquals("old", result.getText());
    }

    @Test
    public void openCommandGoesToTheBrowserTrustedOrAfterTheRedirect() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=com.example";
        // An address of the app store's web page is handed straight to the system as ACTION_VIEW.
        Request.dispatcher.dispatch(new Request(AppConstants.KIND_COMMAND, AppConstants.CODE_OPEN, new StringValue(store)));
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getDataString());

        String other = "http://ads.example.org/click?id=5";
        // Any other address is loaded in a WebView instead, and no activity is started yet.
        Request.dispatcher.dispatch(new Request(AppConstants.KIND_COMMAND, AppConstants.CODE_OPEN, new StringValue(other)));
        WebView page = ShadowLoadedWebView.loaded;
        assertEquals(other, shadowOf(page).getLastLoadedUrl());
        assertNull(shadow.getNextStartedActivity());
        String market = "market://details?id=com.example";
        // A redirect to another http page stays inside the WebView; only the market: address that
        // follows starts an ACTION_VIEW intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example.org/step2"); // the page redirects
        assertNull(shadow.getNextStartedActivity());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, market);
        view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(market, view.getDataString());
    }
}
