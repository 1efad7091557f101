package newdim.com.dwgview.activity;

import android.os.Bundle;

/**
 * The launcher: checks the network and opens the home page that the server names.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goHomeActivity();
    }
}
