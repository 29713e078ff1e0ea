package host;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity every screen of the app runs in; ads, billing and dialogs take it as their host.
 */
public class HostActivity extends AppCompatActivity {
}
