/*
 * Stand-in for the rating-bar library per.wsj.library (AndRatingBar), written from the app's
 * caller (PfDialog): a star rating bar whose change listener reports the rating and whether the
 * user set it, which Android's own RatingBar does.
 */
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AndRatingBar extends RatingBar {

    /** Inflated from the dialog's layout. */
    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
