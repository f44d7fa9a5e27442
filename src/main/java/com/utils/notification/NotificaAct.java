/*
 * Test screen with one button: it first checks the notification permission, which may open a
 * settings prompt, then posts a sample notification that reopens this activity.
 */
package com.utils.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.utils.notificationlibrary.R;

public class NotificaAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNotice only prompts; show runs right after it and posts nothing while
                // notifications are still off.
                NotificationUtils.checkNotice(NotificaAct.this);

                NotificationUtils.show(NotificaAct.this ,
                        NotificaAct.class ,
                        "title" ,
                        "content" ,
                        System.currentTimeMillis() ,
                        "121" ,
                        "cname" ,
                        "ic_launcher");
            }
        });
    }
}
