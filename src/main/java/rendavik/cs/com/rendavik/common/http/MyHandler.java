/*
 * Handler base that keeps its owner only through a WeakReference, so queued messages don't keep
 * the owner reachable.
 */
package rendavik.cs.com.rendavik.common.http;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class MyHandler<T> extends Handler {
    protected final WeakReference<T> mActivity;

    public MyHandler(T activity) {
        mActivity = new WeakReference<T>(activity);
    }
}
