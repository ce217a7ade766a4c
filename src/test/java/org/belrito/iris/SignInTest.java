/*
 * Checks the home screen's sign-in gate through the activity launch and sign-in helpers inherited
 * from AppTest. With a stored account the server accepts, the activity stays open with a filled
 * drawer menu and a fragment in menu_frame. With no account, or with a refused password, the
 * sign-in screen is requested once and the activity finishes.
 */
package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.common.launch.LoginLauncher;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.PreferenceStore;
import org.junit.Test;

/** H1 start and fast login, H2 the sign-in gate. */
public class SignInTest extends AppTest {

    @Test
    public void storedAccountSignsInAndShowsHome() {
        HomeScreenActivity activity = signIn();
        // The default of -1 keeps a missing key apart from any stored status.
        assertEquals(100, PreferenceStore.getInt("LOGIN_STATUS", -1));
        assertTrue(server.isSignedIn("alice"));
        RecyclerView menu = activity.findViewById(R.id.RecyclerView);
        assertNotNull(menu);
        assertTrue(menu.getAdapter().getItemCount() > 1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame));
    }

    @Test
    public void noStoredAccountAsksForSignIn() {
        // The launch count lives in a process-wide singleton, so the test compares it with the
        // value read before launch rather than with zero.
        int before = LoginLauncher.getInstance().getLaunchCount();
        HomeScreenActivity activity = launch().get();
        assertEquals(before + 1, LoginLauncher.getInstance().getLaunchCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPasswordAsksForSignIn() {
        int before = LoginLauncher.getInstance().getLaunchCount();
        storeAccount("alice", "wrong");
        HomeScreenActivity activity = launch().get();
        // Finishing here is waited for rather than asserted at once, because the server first has
        // to refuse the stored password.
        waitFor(activity::isFinishing);
        assertTrue(!server.isSignedIn("alice"));
        assertEquals(before + 1, LoginLauncher.getInstance().getLaunchCount());
    }
}
