package app.base;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens that show no web page. */
public class BaseActivity extends AppCompatActivity {
}
