/**
 * Stand-in for SwipeBackLayout's SwipeBackActivity (no registry serves it): a plain
 * AppCompatActivity, without the swipe-to-close edge; its subclasses call none of its members.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
