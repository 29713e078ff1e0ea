/*
 * Runs the Play in-app review: requestReview asks for review info, onReviewInfoRequested launches
 * the review flow if that succeeded, and the optional runnable runs once, after the flow ends or
 * after the request fails.
 */
package app.remote;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewHelper {

    private static void runAfterTask(Runnable runnable, Task task) {
        // The outcome is not checked: the callback runs whether the review flow succeeded or
        // failed.
        task.isSuccessful();
        if (runnable != null) {
            runnable.run();
        }
    }

    private static void onReviewInfoRequested(ReviewManager reviewManager, Activity activity, Runnable runnable, Task task) {
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(activity, (ReviewInfo) task.getResult())
                    .addOnCompleteListener((task2) -> runAfterTask(runnable, task2));
        } else {
            // A failed request skips the flow but still runs the callback, so callers continue
            // either way.
            if (runnable != null) runnable.run();
        }
    }

    public static void requestReview(Activity activity, Runnable runnable) {
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        // Both steps complete asynchronously; each listener gets its task whether it succeeded or
        // not.
        reviewManager.requestReviewFlow().addOnCompleteListener((task) -> onReviewInfoRequested(reviewManager, activity, runnable, task));
    }
}
