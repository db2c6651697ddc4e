package app.signup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class CloseWithErrorListener implements View.OnClickListener {
    public final Activity activity;

    public CloseWithErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View unused) {
        // Reuses the launching intent, so its original extras go back to the caller as well.
        Intent intent = this.activity.getIntent();
        // RESULT_OK carries a marker instead of a phone number in "tel_no". The caller must
        // test for this marker before using the value as a number.
        intent.putExtra("tel_no", "$$error_3time$$");
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
