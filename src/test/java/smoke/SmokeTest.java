package smoke;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.appcompat.app.AppCompatActivity;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void runs() {
    AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    assertNotNull(a.getString(org.calnodex.activit.R.string.app_name));
    assertEquals(1, app.util.ClickThrottle.instance.allowClick() ? 1 : 0);
  }
}
