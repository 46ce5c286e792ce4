/*
 * Hosts the game. It loads the native library and shows a progress dialog while a background
 * thread initializes the native-bridge managers. It then calls native startGame on the main thread
 * and dismisses the dialog. The GL view shares the touch Rect, key Point and Semaphore with
 * NdkInputManager, so input reaches native code on the render thread. Lifecycle callbacks forward
 * pause, resume and destroy to native code, the view and NdkSoundManager, and Back asks for
 * confirmation before finishing.
 */
package ch.zaltetix.world;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;

import ch.zaltetix.db.DBAdapter;
import ch.zaltetix.ndk.NdkFileManager;
import ch.zaltetix.ndk.NdkGraphicManager;
import ch.zaltetix.ndk.NdkIab;
import ch.zaltetix.ndk.NdkInputManager;
import ch.zaltetix.ndk.NdkLocale;
import ch.zaltetix.ndk.NdkResourceManager;
import ch.zaltetix.ndk.NdkSoundManager;
import ch.zaltetix.ndk.NdkVibManager;

import java.util.concurrent.Semaphore;

public class ZaltetixWorldActivity extends Activity {
    /**
     * Native entry points of ndk_zaltetix; startGame receives this activity.
     */
    private static native void startGame(ZaltetixWorldActivity _mClt);
    private static native void onResumeGame();
    private static native void onPauseGame();
    private static native void onDestroyGame();

    private DisplayInfo m_di;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    private Handler m_handler = new Handler();
    private ChGLSurfaceView m_glSurfaceView;

    static {
        // Runs when the class loads, so the library is present before any native method is called.
        System.loadLibrary("ndk_zaltetix");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        final Context context = getApplicationContext();
        // Screen ON
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final DBAdapter dba = DBAdapter.getInstance(getApplicationContext());

        final Resources res = getResources();
        final ProgressDialog pd = ProgressDialog.show(ZaltetixWorldActivity.this, res.getString(R.string.load_title), res.getString(R.string.load_content));
        final Rect touch = new Rect();
        // A key.x of -1 starts with no pending key, and the one-permit semaphore serves as a lock
        // for key and touch.
        final Point key = new Point(-1, 0);
        final Semaphore keySema = new Semaphore(1);
        NdkIab.init(this, new Handler());

        // Manager initialization runs off the main thread so the progress dialog can stay on
        // screen meanwhile.
        new Thread(new Runnable() {
            public void run() {
                NdkLocale.init();
                NdkInputManager.init(touch, key, keySema);
                NdkFileManager.init(dba);
                NdkGraphicManager.init(ZaltetixWorldActivity.this);
                NdkResourceManager.init(context);
                NdkVibManager.init(context);
                final String[] bgmNames = {"titleSnd", "clearSnd", "endSnd", "evtClearSnd", "failedSnd", "readygoSnd", "storySnd"};
                final String[] effectNames = {"warpSnd", "bombSnd", "dieSnd", "gate_activeSnd", "heroMoveSnd", "intoSnd", "lockSnd", "rankSnd", "recordSnd"};
                // With these arrays titleSnd gets bgm id 1 and storySnd 7, while warpSnd gets
                // effect id 50 and recordSnd 58.
                NdkSoundManager.init(context, bgmNames, effectNames);
                // Posts back so that startGame and the dialog dismissal run on the main thread,
                // and only after every manager above is initialized.
                m_handler.post(new Runnable() {
                    public void run() {
                        startGame();
                        pd.dismiss();
                    }
                });
            }
        }).start();

        // Filled on the main thread; onTouchEvent reads its width and height for every touch.
        m_di = DisplayInfo.getInstance(getWindowManager());

        m_glSurfaceView = new ChGLSurfaceView(context, m_di, touch, key, keySema);

        setContentView(m_glSurfaceView);
    }

    private void startGame() {
        startGame(this);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands the raw event and the screen size in pixels to NdkInputManager before the default
        // handling.
        NdkInputManager.input(event, m_di.widthPixels, m_di.heightPixels);
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {

        // Back pauses the game, rendering and bgm while the confirm dialog is up; OK finishes,
        // Cancel, or dismissing the dialog with Back or a tap outside, resumes all three.
        onPauseGame();
        if (m_glSurfaceView != null)
            m_glSurfaceView.onPause();
        NdkSoundManager.onPause();
        AlertDialog.Builder finishDialog = new AlertDialog.Builder(this);
        finishDialog.setMessage(R.string.finish_discription);
        finishDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ZaltetixWorldActivity.this.finish();
            }
        });
        final DialogInterface.OnClickListener resumeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onResumeGame();
                if (m_glSurfaceView != null)
                    m_glSurfaceView.onResume();
                NdkSoundManager.onResume();
            }
        };
        finishDialog.setNegativeButton(R.string.cancel, resumeListener);
        finishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                resumeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        finishDialog.show();
    }

    @Override
    protected void onPause() {
        // The view pauses before the native game and the sound, and onResume restores them in the
        // same order.
        super.onPause();
        if (m_glSurfaceView != null)
            m_glSurfaceView.onPause();

        onPauseGame();
        NdkSoundManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_glSurfaceView != null)
            m_glSurfaceView.onResume();

        onResumeGame();
        NdkSoundManager.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Native teardown runs after the framework's onDestroy.
        onDestroyGame();

        // Package ID To Kill
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
    }
}
