package app.remote;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import consent.ConsentInfo;
import consent.ConsentManager;
import consent.ConsentManagerFactory;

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
    private static void onConsentInfoUpdated(ConsentManager consentInformation, Activity activity, Runnable runnable, Task task) {
        if (task.isSuccessful()) {
            consentInformation.launchFlow(activity, (ConsentInfo) task.getResult())
                    .addOnCompleteListener((task2) -> runAfterTask(runnable, task2));
        } else {
            if (runnable != null) runnable.run();
        }
    }

    public static void requestConsent(Activity activity, Runnable runnable) {
        ConsentManager consentInformation = ConsentManagerFactory.create(activity);
        consentInformation.requestInfo().addOnCompleteListener((task) -> onConsentInfoUpdated(consentInformation, activity, runnable, task));
    }
}
