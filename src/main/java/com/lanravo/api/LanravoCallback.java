package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.SkillzError;
import retrofit.client.Response;

/**
 * Retrofit callback for the SDK's calls: success(T) gets the body; failure gets the error as the
 * SDK's error class, after it is logged and, when asked, shown in a toast.
 */
public abstract class LanravoCallback<T> implements Callback<T> {

    private final Context mContext;
    private final boolean mToast;
    private final boolean mLog;

    public LanravoCallback(Context context) {
        this(context, true);
    }

    /** @param toast show the error message in a toast on failure */
    public LanravoCallback(Context context, boolean toast) {
        this(context, null, toast, true);
    }

    /**
     * @param fragmentManager the caller's screen; not needed by this class
     * @param toast show the error message in a toast on failure
     * @param log log the failure
     */
    public LanravoCallback(Context context, FragmentManager fragmentManager, boolean toast, boolean log) {
        mContext = context;
        mToast = toast;
        mLog = log;
    }

    public abstract void success(T result);

    public abstract void failure(SkillzError error);

    @Override
    public void success(T result, Response response) {
        success(result);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        SkillzError error = new SkillzError(retrofitError);
        if (mLog) {
            Timber.e("API failure %s %s", error.getUrl(), error);
        }
        if (mToast) {
            placeholderToast(error.getMessage());
        }
        failure(error);
    }

    public void placeholderToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
