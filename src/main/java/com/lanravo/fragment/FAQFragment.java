/*
 * Inflates the FAQ layout and wires its contact entry to a listener that is set from outside. The
 * listener is held in a field rather than taken from the host activity.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;

/** Common questions and answers, with a contact entry at the end. */
public class FAQFragment extends BaseHomeFragment {

    private ContactLanraVoListener mListener;

    /**
     * May be called before or after the view is built, because the click reads the field only when
     * it happens.
     */
    public void setContactLanraVoListener(ContactLanraVoListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        byIdWithClick(view, R.id.faq_contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (mListener != null) {
                    mListener.onContactLanraVo();
                }
            }
        });
        return view;
    }
}
