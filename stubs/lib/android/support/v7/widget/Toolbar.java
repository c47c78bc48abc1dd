// Stand-in for appcompat-v7's android.support.v7.widget.Toolbar (appcompat is served only as an
// AAR that this build cannot use). It is the framework's android.widget.Toolbar under the support
// name; setNavigationIcon, setNavigationOnClickListener, inflateMenu, setOnMenuItemClickListener and
// the nested OnMenuItemClickListener are inherited from it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
