/*
 * Tests the saved-remotes store and the screens around it: the save screen writes one row per
 * brand, skip writes none, the data access object lists, finds, deletes and prunes rows, and
 * AddToRecentTask opens the save screen only for a brand without a row. All database work runs
 * through onDb on AsyncTask's serial executor, off the main thread and after the jobs queued there
 * before it. resetStore, also used by other tests, closes the singleton database and clears it so
 * the next test starts empty.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddToRecentActivity;
import caltavo.universal.smart.tv.remote.control.R;
import dao.TaskDao;
import host.HostActivity;
import tasks.AddToRecentTask;

@RunWith(RobolectricTestRunner.class)
public class SavedRemotesTest {
    /**
     * Passed as the screen to reopen and checked back from the saved row.
     */
    private static final String IR_SCREEN = "caltavo.universal.smart.tv.remote.control.Acts.Berry_IR_Tabs_Activity";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs on AsyncTask's serial executor: off the main thread, after the tasks queued before. */
    public static <T> T onDb(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        // The serial executor runs jobs one after another, so this job starts only after earlier
        // queued work; get rethrows the job's exception and gives up after 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private TaskDao dao() {
        // Fetched through the singleton on every call, so after resetStore a fresh database is
        // opened.
        return AppDatabase.getInstance(app).getDatabase().remoteDao();
    }

    private void insert(String name) throws Exception {
        RemoteEntity r = new RemoteEntity();
        r.setBrandName(name);
        r.setRemoteName(name);
        r.setType("IR");
        onDb(() -> { dao().insert(r); return null; });
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (RemoteEntity r : onDb(() -> dao().getAll())) names.add(r.getBrandName());
        return names;
    }

    /** Closes the store and drops the singleton, so the next test opens a fresh one. */
    @After
    public void closeStore() throws Exception {
        resetStore();
    }

    public static void resetStore() throws Exception {
        // The singleton sits in a private static field named instance, which the test reaches only
        // through reflection.
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase store = (AppDatabase) field.get(null);
        // When no test opened the store the field is null and it is only cleared; otherwise the
        // open database is closed first.
        if (store != null) store.getDatabase().close();
        field.set(null, null);
    }

    private Berry_AddToRecentActivity openSaveScreen(String brand) {
        Intent intent = new Intent(app, Berry_AddToRecentActivity.class)
                .putExtra("brand_name", brand).putExtra("act_name", IR_SCREEN).putExtra("tv_type", "IR");
        return Robolectric.buildActivity(Berry_AddToRecentActivity.class, intent).setup().get();
    }

    @Test
    public void saveScreenStoresNameIconTypeAndScreenOnce() throws Exception {
        Berry_AddToRecentActivity screen = openSaveScreen("Sony");
        EditText name = screen.findViewById(R.id.etRemoteName);
        // The name field starts out holding the brand from the intent.
        assertEquals("Sony", name.getText().toString());
        // The room button sets the name to Bedroom and icon 3 sets icon index 3, as the saved row
        // shows below.
        screen.findViewById(R.id.bedroomlo).performClick();
        screen.findViewById(R.id.sl_icon_3).performClick();
        screen.findViewById(R.id.save_tv).performClick();
        assertTrue(screen.isFinishing());

        // The row holds the chosen name and icon, the type from the intent and the screen to
        // reopen.
        RemoteEntity saved = onDb(() -> dao().findByBrandName("Sony"));
        assertEquals("Bedroom", saved.getRemoteName());
        assertEquals(3, saved.getIconIndex());
        assertEquals("IR", saved.getType());
        assertEquals(IR_SCREEN, saved.getActivityName());

        // A name saved already keeps its row.
        Berry_AddToRecentActivity again = openSaveScreen("Sony");
        again.findViewById(R.id.officelo).performClick();
        // This save uses save_btn rather than save_tv; the Sony row must stay the only one and
        // keep Bedroom.
        again.findViewById(R.id.save_btn).performClick();
        List<RemoteEntity> all = onDb(() -> dao().getAll());
        assertEquals(1, all.size());
        assertEquals("Bedroom", all.get(0).getRemoteName());
    }

    @Test
    public void skipSavesNothing() throws Exception {
        Berry_AddToRecentActivity screen = openSaveScreen("Sony");
        screen.findViewById(R.id.skip_tv).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(List.of(), names());
    }

    @Test
    public void daoListsInSavedOrderFindsAndDeletes() throws Exception {
        insert("A");
        insert("B");
        insert("C");
        // getAll returns the rows in the order they were inserted.
        assertEquals(List.of("A", "B", "C"), names());
        RemoteEntity b = onDb(() -> dao().findByBrandName("B"));
        assertEquals("B", b.getRemoteName());
        // A brand with no row gives null, not an exception.
        assertNull(onDb(() -> dao().findByBrandName("D")));
        onDb(() -> { dao().delete(b); return null; });
        assertEquals(List.of("A", "C"), names());
    }

    @Test
    public void pruneKeepsTheNewestLeavingRoomForOneMore() throws Exception {
        List<String> expected = new ArrayList<>();
        // With MAX_REMOTES + 1 rows named R0 onward, the condition i >= 2 expects only the newest
        // MAX_REMOTES - 1 to remain. If MAX_REMOTES were 10, eleven rows go in and R2 to R10 stay,
        // nine rows, so one more insert still fits within the limit.
        for (int i = 0; i < TaskDao.MAX_REMOTES + 1; i++) {
            insert("R" + i);
            if (i >= TaskDao.MAX_REMOTES + 1 - (TaskDao.MAX_REMOTES - 1)) expected.add("R" + i);
        }
        onDb(() -> { dao().prune(); return null; });
        assertEquals(expected, names());
    }

    @Test
    public void taskOpensSaveScreenOnlyForAnUnsavedName() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        new AddToRecentTask(host, "LG", "WIFI").execute();
        // An empty job on the serial executor queues behind the work execute() started there;
        // idling the main looper then runs the step that starts the save screen.
        onDb(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Berry_AddToRecentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("LG", opened.getStringExtra("brand_name"));
        // act_name carries the calling screen's class, the screen a saved row later reopens.
        assertEquals(HostActivity.class.getName(), opened.getStringExtra("act_name"));
        assertEquals("WIFI", opened.getStringExtra("tv_type"));

        insert("LG");
        new AddToRecentTask(host, "LG", "WIFI").execute();
        onDb(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        // With LG already saved, the task starts no screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
