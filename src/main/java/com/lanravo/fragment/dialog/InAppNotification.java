/*
 * Shows a push message as a fragment over a container view and removes it after a delay or on a
 * tap. show puts the push into the arguments and adds the fragment. onCreateView shows the title
 * and message, or only the message when there is no title, and posts itself to run after
 * SHOW_MILLIS. A tap hands the push to the host, which must implement NotificationCallback, and
 * removes the fragment at once. The delayed run that follows a tap then finds the fragment removed
 * and does nothing.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.push.PushMessage;

/**
 * A push shown over the current screen; it hides itself after a few seconds, and a tap routes it.
 */
public class InAppNotification extends Fragment implements View.OnClickListener, Runnable {
    /**
     * 4000 ms, so the notice stays for 4 seconds unless tapped.
     */
    private static final long SHOW_MILLIS = 4000;

    public interface NotificationCallback {
        void navigatePushMessage(PushMessage push);
    }

    public static void show(FragmentManager fm, int containerViewId, PushMessage push) {
        InAppNotification notification = new InAppNotification();
        Bundle args = new Bundle();
        args.putParcelable("push", push);
        notification.setArguments(args);
        // a missed notice is no loss, so it may be added after the state is saved
        fm.beginTransaction().add(containerViewId, notification).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.in_app_notification, container, false);
        PushMessage push = getArguments().getParcelable("push");
        // With a null title only the message shows; otherwise the title sits on the first line and
        // the message on the second.
        view.setText(push.title == null ? push.message : push.title + "\n" + push.message);
        view.setOnClickListener(this);
        // Posted on the view, so the removal runs on the UI thread after the delay.
        view.postDelayed(this, SHOW_MILLIS);
        return view;
    }

    @Override
    public void onClick(View v) {
        ((NotificationCallback) getActivity()).navigatePushMessage(getArguments().getParcelable("push"));
        run();
    }

    @Override
    public void run() {
        // Guards against a second removal, such as the delayed call arriving after a tap has
        // already removed the fragment.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
