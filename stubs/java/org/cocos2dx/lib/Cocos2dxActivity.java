// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): realstart()
// puts up a plain view standing for the game's GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

    public void realstart() {
        TextView gameView = new TextView(this);
        gameView.setText("Cocos2d-x game view (stand-in)");
        gameView.setGravity(Gravity.CENTER);
        gameView.setBackgroundColor(Color.BLACK);
        gameView.setTextColor(Color.WHITE);
        setContentView(gameView);
    }
}
