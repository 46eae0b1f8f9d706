// Stand-in for the media-share module (a screen outside this tree that FCMModule.openMediaShare and
// openMediaShareOnBack start through IntentActions.MEDIA_SHARE_ACTION): opens a plain screen.
package mediashare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MediaShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Media share");
        setContentView(text);
    }
}
