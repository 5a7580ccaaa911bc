package company.librate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Stand-in for the rating-dialog library (not served by a registry here): five stars and a rate
 * button. Rating remembers that the user rated, then opens the store page for 4 or 5 stars or an
 * email to the support address for fewer; with setFinish(true) closing the dialog finishes the
 * calling activity.
 */
public class DialogFiveStars extends Dialog {
    private static final String PREFS = "DialogFiveStars";
    private static final String KEY_RATED = "rated";
    private final Activity activity;
    private final SharedPreferences preferences;
    private boolean finish;

    public DialogFiveStars(final Activity activity, final String email) {
        super(activity);
        this.activity = activity;
        preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        Button rate = new Button(activity);
        rate.setText("Rate");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putBoolean(KEY_RATED, true).apply();
                Intent intent = ratingBar.getRating() >= 4
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))
                        : new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                activity.startActivity(intent);
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(rate);
        setTitle("Rate this app");
        setContentView(layout);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finish) {
                    activity.finish();
                }
            }
        });
    }

    public boolean isRate() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
