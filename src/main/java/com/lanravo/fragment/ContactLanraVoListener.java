package com.lanravo.fragment;

/** Told when the user asks to contact support from the FAQ. */
public interface ContactLanraVoListener {
    void onContactLanraVo();
}
