package com.lanravo.push;

import com.lanravo.Lanravo;
import com.lanravo.model.JsonParcelable;

/**
 * A push notification; navigation names the screen it opens (e.g. "trophies").
 */
public class PushMessage extends JsonParcelable {
    public static final Creator<PushMessage> CREATOR = creator(PushMessage.class);

    public String title;
    public String message;
    public String navigation;

    @Override
    public String toString() {
        return Lanravo.GSON.toJson(this);
    }
}
