package app.remote;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ConsentHelper {

    private static void runAfterTask(Runnable runnable, Task task) {
        // The outcome is not checked: the callback runs whether the consent flow succeeded or
        // failed.
        task.isSuccessful();
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * On failure the flow is skipped and the callback runs directly, so either path runs it once.
     */
    private static void onConsentInfoUpdated(ReviewManager consentInformation, Activity activity, Runnable runnable, Task task) {
        if (task.isSuccessful()) {
            consentInformation.launchReviewFlow(activity, (ReviewInfo) task.getResult())
                    .addOnCompleteListener((task2) -> runAfterTask(runnable, task2));
        } else {
            if (runnable != null) runnable.run();
        }
    }

    public static void requestConsent(Activity activity, Runnable runnable) {
        ReviewManager consentInformation = ReviewManagerFactory.create(activity);
        consentInformation.requestReviewFlow().addOnCompleteListener((task) -> onConsentInfoUpdated(consentInformation, activity, runnable, task));
    }
}
