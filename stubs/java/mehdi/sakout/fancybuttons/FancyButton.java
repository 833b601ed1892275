// Stand-in for the FancyButton library, which no registry here serves: a plain button that shows
// its text (android:text) and the theme's enabled and disabled looks.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class FancyButton extends AppCompatButton {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
