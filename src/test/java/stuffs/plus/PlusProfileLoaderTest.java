package stuffs.plus;

import android.os.Looper;
import android.widget.Button;

import com.advert.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ProfileService;
import start.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlusProfileLoaderTest {

    private static String shownAfter(Button button, String token) throws InterruptedException {
        String before = button.getText().toString();
        new PlusProfileLoader().startLoad(token);
        for (int i = 0; i < 250 && button.getText().toString().equals(before); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return button.getText().toString();
    }

    @Test
    public void profileNameOrErrorIsWrittenOnTheButton() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.valButton);
        try (ProfileService service = new ProfileService(activity.getString(R.string.plus_profile_url))) {
            assertEquals("AnnExample", shownAfter(button, service.issueToken("AnnExample", true)));
            String error = shownAfter(button, service.issueToken("Bob", false));
            assertTrue(error, error.startsWith("Index 1 out of bounds"));
        }
    }
}
