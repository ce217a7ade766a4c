package org.belrito.iris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.manager.ModuleRouter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's activities: layout set-up, work deferred until the activity is ready, the
 * cache-refresh timer and the dialogs every screen shows.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> pendingWork = new ArrayList<>();
    private final HomeScreenHelper helper = new HomeScreenHelper(this);
    private final SyncState syncState = new SyncState();

    /** Creates the activity with the given layout; subclasses call it instead of super.onCreate. */
    protected void createWithLayout(int layoutRes, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }

    public abstract void getUiControls(View view);

    public abstract void onInitialize();

    /** True between onResume and onPause. */
    public boolean isReady() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !isFinishing();
    }

    /** Runs the task now when the activity is resumed, else on the next resume. */
    public void runWhenReady(Runnable task) {
        if (isReady()) {
            task.run();
        } else {
            pendingWork.add(task);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        syncState.resumed();
        ArrayList<Runnable> work = new ArrayList<>(pendingWork);
        pendingWork.clear();
        for (Runnable task : work) {
            task.run();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        syncState.stopped();
    }

    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void setStatusBarColor(int colorResId) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorResId));
    }

    public void postCacheRefresh(Runnable task, long delayMs) {
        mainHandler.removeCallbacks(task);
        mainHandler.postDelayed(task, delayMs);
    }

    public void cancelCacheRefresh(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public HomeScreenHelper getNavigator() {
        return helper;
    }

    public HomeScreenHelper getDialogHelper() {
        return helper;
    }

    public HomeScreenHelper fragmentManager() {
        return helper;
    }

    public void showErrorDialog(String title, String message) {
        showInfoDialog(title, message);
    }

    public void showInfoDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    /** Shows the main content again after an overlay screen was closed. */
    public void restoreMainView(boolean animate) {
        View content = findViewById(R.id.content_frame);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
            content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    /** Closes the screen on top of the back stack, or all of them for the root. */
    public void closeCurrentView(boolean root) {
        if (root) {
            getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** Joins again the room the user joined last and shows its conversation. */
    public void openRecentRoom() {
        String roomId = ModuleRouter.getInstance().getRecentRoomId();
        if (roomId != null) {
            ModuleRouter.getInstance().openRoom(this, new Intent().putExtra("roomId", roomId));
        }
    }

    /** Whether the data shown has aged while the activity was in the background. */
    public static class SyncState {
        static final long STALE_AFTER_MS = TimeUnit.MINUTES.toMillis(30);
        private long stoppedAt;
        private boolean stale;

        void stopped() {
            stoppedAt = System.currentTimeMillis();
        }

        void resumed() {
            stale = stoppedAt > 0 && System.currentTimeMillis() - stoppedAt > STALE_AFTER_MS;
            stoppedAt = 0;
        }

        public boolean isStale() {
            return stale;
        }
    }
}
