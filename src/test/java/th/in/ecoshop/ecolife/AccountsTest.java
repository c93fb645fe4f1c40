package th.in.ecoshop.ecolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solrovik.ppplibrary.FileUtil;

import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;

public class AccountsTest extends AppTestBase {

	@Test
	public void startWithoutRememberedUserStaysOnWelcome() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		waitFor(() -> !welcome.isFinishing());
		Thread.sleep(300);
		ShadowLooper_idle();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.findViewById(R.id.signup).isShown());
	}

	private static void ShadowLooper_idle() throws Exception {
		waitFor(() -> true);
	}
}
