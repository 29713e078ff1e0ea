package base;

import host.HostActivity;

/**
 * Base class of the app's screens.
 */
public class BaseActivity extends HostActivity {
}
