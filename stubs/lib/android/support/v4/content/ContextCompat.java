// Stand-in for support-v4's android.support.v4.content.ContextCompat: the served support-v4 19.1.0
// jar has no getDrawable(Context, int). This source class shadows the jar's class, so it carries
// every ContextCompat member the app calls (only getDrawable).
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        // Unlike support-v4, this never falls back below API 21, where Context.getDrawable does
        // not exist.
        return context.getDrawable(id);
    }
}
