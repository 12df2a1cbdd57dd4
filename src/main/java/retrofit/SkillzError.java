package retrofit;

import com.lanravo.Lanravo;

import retrofit.converter.GsonConverter;

/**
 * The API error handed to LanravoCallback.failure. It lives in package retrofit because the
 * RetrofitError constructor is package-private.
 */
public class SkillzError extends RetrofitError {

    public SkillzError(RetrofitError e) {
        super(e.getMessage(), e.getUrl(), e.getResponse(), new GsonConverter(Lanravo.GSON),
                e.getSuccessType(), e.getKind(), e.getCause());
    }

    /** The HTTP status line or the cause's message, else the kind of error. */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message != null ? message : getKind().toString();
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
